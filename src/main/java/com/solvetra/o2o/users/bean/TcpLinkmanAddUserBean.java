/*
 * Serializable user holder; unlike TcpUserBean, its _id is a String.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class TcpLinkmanAddUserBean implements Serializable {
	public String nick;
	public String imgUrl;
	public String _id;
	public String onOffLine;
}
