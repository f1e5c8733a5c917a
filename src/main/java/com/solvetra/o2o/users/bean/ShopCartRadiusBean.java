/*
 * Pairs an integer radius with a double price, and ShopCartBean lists these in radiusPrices.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class ShopCartRadiusBean implements Serializable {

	public int radius;

	public double price;
}
