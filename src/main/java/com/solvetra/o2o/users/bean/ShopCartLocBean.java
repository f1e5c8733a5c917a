/*
 * A lat/lng pair of doubles.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class ShopCartLocBean implements Serializable {

	public double lat;

	public double lng;
}
