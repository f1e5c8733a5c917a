/*
 * Notice row of an integer _id and _orderId, a long createTime and an integer type.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class OrderNoticeBean implements Serializable {

	public int _id;

	public int _orderId;

	public long createTime;

	public int type;
}
