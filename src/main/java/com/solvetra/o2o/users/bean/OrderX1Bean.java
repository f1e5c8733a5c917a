/*
 * Order list row with id, shop name, one product, image URLs, a double price, a status and a
 * delivery time, plus a hurry counter that starts at 0. time is a String here, while deliveryTime
 * is a long.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;
import java.util.List;

public class OrderX1Bean extends OK implements Serializable {

	public int _id;

	public String shopName;

	public OrderProductBean product;

	public List<String> imgUrls;

	public double price;

	public OrderStatusBean status;

	public long deliveryTime;

	public int hurry = 0;

	public String time;
}
