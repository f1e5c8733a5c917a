/*
 * Shop reference of _id and name, nested in OrderTrackX1Bean as _shopId.
 */
package com.solvetra.o2o.users.bean;

import com.solvetra.o2o.users.interfaces.StatisticsInterface;

import java.io.Serializable;

public class OrderTrackShopX1Bean implements Serializable,StatisticsInterface{

	public int _id;
	
	public String name;
}
