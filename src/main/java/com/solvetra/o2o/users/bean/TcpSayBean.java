/*
 * Plain Serializable holder of a chat message's fields; ChatMsgViewAdapter reads msg, isComMeg,
 * load, respDate and msgId from it.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

/**
 * One chat message, as the socket's "say" event sends it and as the usersay table stores it.
 */
public class TcpSayBean implements Serializable {
	public String _id;
	public String from;
	public String to;
	public String msg;
	public String userTypeId;
	public String onOffLine;
	public long msgId;
	/**
	 * Shown as the message time when above 0; otherwise msgId is shown instead.
	 */
	public long respDate;
	/**
	 * true for a message this user sent.
	 */
	public boolean isComMeg;
	public String imgUrl;
	/**
	 * true while a sent message waits for its say_stats reply.
	 */
	public boolean load;
}
