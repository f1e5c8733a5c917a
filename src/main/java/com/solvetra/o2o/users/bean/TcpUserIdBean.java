/*
 * Serializable contact holder whose counters number and offnumber start at 0.
 */
package com.solvetra.o2o.users.bean;

import com.solvetra.o2o.users.core.Config;

import java.io.Serializable;

public class TcpUserIdBean implements Serializable {
	public String _id;
	public String signature;
	public String nick;
	public String imgUrl;
	public int number = 0;
	public String onOffLine;
	/**
	 * Takes Config.userId when the object is created, so later changes to Config.userId leave this
	 * value unchanged.
	 */
	public String to = Config.userId;
	public int offnumber = 0;
	public int _shopId;
}
