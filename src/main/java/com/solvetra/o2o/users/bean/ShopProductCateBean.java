/*
 * Plain holder of a category name and a double rebate value.
 */
package com.solvetra.o2o.users.bean;

public class ShopProductCateBean {
	public String name;
	public double rebate;
}
