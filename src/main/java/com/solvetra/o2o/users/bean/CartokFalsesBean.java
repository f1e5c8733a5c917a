/*
 * Pairs a productId with a reason string, and CartokFalseBean nests one as reasons.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class CartokFalsesBean extends OK implements Serializable{
	
	public int productId;
	
	public String reason;

}
