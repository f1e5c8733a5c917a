/*
 * Serializable pair of from and status strings, with the same fields as TcpOffOnLineBean.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class TcpOnOffLineBean implements Serializable {
	public String from;
	public String status;
}
