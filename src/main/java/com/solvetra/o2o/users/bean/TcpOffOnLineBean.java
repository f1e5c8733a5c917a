/*
 * Serializable pair of from and status strings, with the same fields as TcpOnOffLineBean.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class TcpOffOnLineBean implements Serializable {
	public String from;
	public String status;
}
