/*
 * Wraps a single list of TcpUsersBean entries in users.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;
import java.util.List;

public class CopyOfTcpLinkmanBean implements Serializable{
	
    public List<TcpUsersBean> users;
	
}
