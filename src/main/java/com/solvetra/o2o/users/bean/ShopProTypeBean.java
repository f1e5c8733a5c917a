/*
 * Named entry with an integer _id and a color flag that starts false.
 */
package com.solvetra.o2o.users.bean;

public class ShopProTypeBean extends OK {
	public String name;
	public int _id;
	public boolean color = false;
}
