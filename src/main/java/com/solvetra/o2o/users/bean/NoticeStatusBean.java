/*
 * Status as an integer _id with a reason string, nested in NoticeOrderBean.status.
 */
package com.solvetra.o2o.users.bean;

import com.solvetra.o2o.users.interfaces.StatisticsInterface;

import java.io.Serializable;

public class NoticeStatusBean implements Serializable, StatisticsInterface{

	public int _id;
	
	public String reason;
}
