/*
 * Shop listing with id, image URL, name, double distance, traStatus string, base price and a list
 * of activities.
 */
package com.solvetra.o2o.users.bean;

import java.util.List;

public class ShopBean {
	public int _id;

	public String imgUrl;

	public String name;

	public double dis;

	public String traStatus;

	public double basePrice;

	public List<ShopActivitiesBean> activities;

}
