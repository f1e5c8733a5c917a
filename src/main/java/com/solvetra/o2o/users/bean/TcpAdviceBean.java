/*
 * Plain holder of nick, onOffLine, an integer _id and imgUrl.
 */
package com.solvetra.o2o.users.bean;

public class TcpAdviceBean {
	public String nick;
	public String onOffLine;
	public int _id;
	public String imgUrl;
}
