/*
 * Time window of a long beginTime and endTime with a long interval, the same three fields
 * ShopCartBean carries.
 */
package com.solvetra.o2o.users.bean;

import com.solvetra.o2o.users.interfaces.StatisticsInterface;

import java.io.Serializable;

public class ShopCartokTimeBean implements Serializable, StatisticsInterface{
	
	public long beginTime;
	
	public long endTime;
	
	public long interval;

}
