/*
 * Holds an integer isFirst, a string isFollow and a nested ShopUserBean.
 */
package com.solvetra.o2o.users.bean;

public class ShopAdviceBean{

	public int isFirst;

	public String isFollow;
	
	public ShopUserBean shopUser;
}
