/*
 * Pairs a long _orderId with a long createTime.
 */
package com.solvetra.o2o.users.bean;

import com.solvetra.o2o.users.interfaces.StatisticsInterface;

import java.io.Serializable;

public class NotifyOrderConfirmBean implements Serializable, StatisticsInterface{

	public long _orderId;
	
	public long createTime;
}
