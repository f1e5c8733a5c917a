/*
 * Pairs a shopId with a single CartokFalsesBean, not a list, held in reasons.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class CartokFalseBean extends OK implements Serializable{
	
	public int shopId;
	
	public CartokFalsesBean reasons;

}
