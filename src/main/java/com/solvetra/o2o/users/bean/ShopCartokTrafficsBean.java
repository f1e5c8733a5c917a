/*
 * Per-shop entry of _shopId, begin and end times, and a ShopActivitiesBean activity; the times are
 * strings here but longs in ShopCartokTimeBean.
 */
package com.solvetra.o2o.users.bean;

import com.solvetra.o2o.users.interfaces.StatisticsInterface;

import java.io.Serializable;

public class ShopCartokTrafficsBean implements Serializable,StatisticsInterface{
	
	public int _shopId;
	
	public String beginTime;
	
	public String endTime;
	
	public ShopActivitiesBean activity;
	
}
