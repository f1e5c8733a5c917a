/*
 * Plain pair of userId and userTypeId strings, named like the two Config fields.
 */
package com.solvetra.o2o.users.bean;

public class TcpOnlineBean {
	public String userId;
	public String userTypeId;
}
