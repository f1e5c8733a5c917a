/*
 * Pairs an integer _id with a mobile string, and OrderTrackX1Bean nests it as shopUser.
 */
package com.solvetra.o2o.users.bean;

import com.solvetra.o2o.users.interfaces.StatisticsInterface;

import java.io.Serializable;

public class OrderTrackShopUserX1Bean implements Serializable,StatisticsInterface{
	
	public int _id;
	
	public String mobile;

}
