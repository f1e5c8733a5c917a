/*
 * Serializable pair of an isFollow string and a nested TcpLinkmanAddUserBean.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class TcpLinkmanAddBean implements Serializable {
	public String isFollow;
	public TcpLinkmanAddUserBean _userId;
}
