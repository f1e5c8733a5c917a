/*
 * Category of an integer _id and a name, with the same fields as ProductClassifyBean plus
 * StatisticsInterface.
 */
package com.solvetra.o2o.users.bean;

import com.solvetra.o2o.users.interfaces.StatisticsInterface;

import java.io.Serializable;

public class ShopClassifyBean implements Serializable,StatisticsInterface {

	public int _id;
	public String name;
}
