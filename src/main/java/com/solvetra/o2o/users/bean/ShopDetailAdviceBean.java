/*
 * Entry of _id, nick, image URL and an onOffLine string.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class ShopDetailAdviceBean implements Serializable {

	public int _id;

	public String nick;

	public String imgUrl;
	
	public String onOffLine;
}
