/*
 * Serializable single message made of text, a long date and a string _id.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class TcpOffMsgsBean implements Serializable {
	public String msg;
	public long date;
	public String _id;
}
