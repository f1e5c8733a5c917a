/*
 * Pairs a shopId with an integer status.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class ShopCartokFailBean extends OK implements Serializable {

	public int shopId;
	
	public int status;
}
