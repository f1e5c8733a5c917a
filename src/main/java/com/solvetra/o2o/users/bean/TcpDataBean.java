/*
 * Serializable holder that carries a single integer orderId.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class TcpDataBean implements Serializable {
	public int orderId;
}
