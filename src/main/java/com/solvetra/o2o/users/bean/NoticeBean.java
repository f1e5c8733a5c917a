/*
 * Wraps an integer type together with a NoticeOrderBean held in data.
 */
package com.solvetra.o2o.users.bean;

import com.solvetra.o2o.users.interfaces.StatisticsInterface;

import java.io.Serializable;

public class NoticeBean implements Serializable, StatisticsInterface {

	public int type;

	public NoticeOrderBean data;
}
