/*
 * Location made of an integer locId, abbreviated text and a lat/lng pair of doubles, which
 * CartokBean nests as loc.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class CartokAddrBean implements Serializable {

	public int locId;

	public String abbr;

	public double lat;

	public double lng;
}
