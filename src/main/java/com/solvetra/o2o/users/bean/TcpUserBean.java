/*
 * Serializable holder of an integer _id, a nick and an imgUrl.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class TcpUserBean implements Serializable {
	public int _id;
	public String nick;
	public String imgUrl;
}
