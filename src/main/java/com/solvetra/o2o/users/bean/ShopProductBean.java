/*
 * Plain holder of a product's name, image URLs, rate, price and integer _id.
 */
package com.solvetra.o2o.users.bean;

import java.util.List;

public class ShopProductBean {
	public String name;
	public List<String> imgUrls;
	public double rate;
	public double price;
	public int _id;
}
