/*
 * Flat record of the string fields from, to, msgId, msg, userTypeId and onOffLine, plus OK's b
 * flag.
 */
package com.solvetra.o2o.users.bean;

public class AdviceHttpBean extends OK {
	public String from;

	public String to;

	public String msgId;

	public String msg;

	public String userTypeId;

	public String onOffLine;

}
