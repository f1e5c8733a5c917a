/*
 * Serializable holder of an integer type and a TcpDataBean payload.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class TcpNotifyBean implements Serializable {
	public int type;
	public TcpDataBean data;
}
