/*
 * Address with _id, abbreviated text and lat/lng doubles; it extends OK but is not Serializable.
 */
package com.solvetra.o2o.users.bean;

public class ShopAddrBean extends OK {
    
	public int _id;
	
	public String abbr;

	public double lat;

	public double lng;
}
