/*
 * Status entry with the same fields as OrderStatusBean, plus OK's b flag and a boo flag that
 * starts true.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class OrderStatuBean extends OK implements Serializable {

	public int _id;

	public long time;

	public String reason;

	public boolean boo = true;

	public long deliveryTime;
}
