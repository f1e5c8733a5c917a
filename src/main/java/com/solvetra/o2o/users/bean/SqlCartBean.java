/*
 * Serializable holder extending OK with shopId, number, parameter, addr, lng, lat, loc, an _id and
 * a distance kept as a string.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class SqlCartBean extends OK implements Serializable {
	public String parameter;
	public String distance;
	public int shopId;
	public double lng;
	public double lat;
	public int loc;
	public int number;
	public String addr;
	public int _id;
}
