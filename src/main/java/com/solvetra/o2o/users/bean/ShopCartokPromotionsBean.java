/*
 * Promotion made of an _id, a double price and a boxed Double man, which stays null when unset
 * instead of defaulting to 0.0.
 */
package com.solvetra.o2o.users.bean;

import com.solvetra.o2o.users.interfaces.StatisticsInterface;

import java.io.Serializable;

public class ShopCartokPromotionsBean implements Serializable,StatisticsInterface { 

	public int _id;
	
	public double price;
	
	public Double man;
}
