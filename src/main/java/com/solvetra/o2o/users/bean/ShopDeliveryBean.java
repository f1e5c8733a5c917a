/*
 * Delivery settings with isCity, basePrice, status and begin and end times as strings, and
 * maxRadius as a double.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class ShopDeliveryBean extends OK implements Serializable {

	public String isCity;

	public String basePrice;

	public double maxRadius;

	public String status;

	public String beginTime;

	public String endTime;

}
