/*
 * Carries a single long orderId.
 */
package com.solvetra.o2o.users.bean;

import com.solvetra.o2o.users.interfaces.StatisticsInterface;

import java.io.Serializable;

public class NoticeDataBean implements Serializable, StatisticsInterface {

	public long orderId;
}
