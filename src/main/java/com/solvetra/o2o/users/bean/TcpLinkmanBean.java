/*
 * Serializable wrapper around a list of TcpUsersBean entries.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;
import java.util.List;

public class TcpLinkmanBean implements Serializable {
	public List<TcpUsersBean> users;
}
