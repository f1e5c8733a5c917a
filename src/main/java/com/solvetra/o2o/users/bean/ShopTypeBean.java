/*
 * Holder extending OK with a name and an integer _id.
 */
package com.solvetra.o2o.users.bean;

public class ShopTypeBean extends OK {
	public String name;
	public int _id;
}
