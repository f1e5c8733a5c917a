/*
 * Status entry of _id, a long time, reason text and a long deliveryTime.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class OrderStatusBean implements Serializable {

	public int _id;

	public long time;

	public String reason;

	public long deliveryTime;
}
