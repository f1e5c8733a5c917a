/*
 * Serializable holder of a shop's name, imgUrl, basePrice, dis, mobile and isFollow, plus a nested
 * activity list, traffic bean and address bean.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;
import java.util.List;

public class ShopInfoBean implements Serializable {
	public String name;
	public List<ShopActivitiesBean> activities;
	public String imgUrl;
	public double basePrice;
	public double dis;
	public String mobile;
	public ShopTrafficBean traffic;
	public ShopAddressBean address;
	public String isFollow;
}
