/*
 * Plain holder of a user's integer _id, onOffLine, nicke and imgUrl.
 */
package com.solvetra.o2o.users.bean;

public class ShopUserBean {
	public int _id;
	public String onOffLine;
	public String nicke;
	public String imgUrl;
}
