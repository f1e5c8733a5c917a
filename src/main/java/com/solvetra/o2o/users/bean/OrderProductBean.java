/*
 * Ordered product with id, name, price kept as a string, quantity, a ShopPriceBean in combProp,
 * and an image URL.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class OrderProductBean extends OK implements Serializable {

	public int _id;

	public String name;

	public String price;// 售价

	public int num;// 购买数量

	public ShopPriceBean combProp;

	public String imgUrl;
}
