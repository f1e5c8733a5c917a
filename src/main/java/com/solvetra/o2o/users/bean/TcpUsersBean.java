/*
 * Serializable wrapper of a TcpUserIdBean with chatDate, distance and isFollow, plus a page that
 * starts at 1.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class TcpUsersBean implements Serializable {
	public TcpUserIdBean _shopUserId;
	public long chatDate;
	public double distance;
	public int page = 1;
	public String isFollow;
}
