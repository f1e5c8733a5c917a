/*
 * Serializable message holding text and a boxed createTime that is null until set, marked as a
 * StatisticsInterface.
 */
package com.solvetra.o2o.users.bean;

import com.solvetra.o2o.users.interfaces.StatisticsInterface;

import java.io.Serializable;

public class SystemBean implements Serializable, StatisticsInterface {
	public String msg;
	public Long createTime;
}
