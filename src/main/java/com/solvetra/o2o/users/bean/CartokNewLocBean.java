/*
 * Location as abbreviated text plus lat and lng doubles, without the locId that CartokAddrBean
 * has.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class CartokNewLocBean extends OK implements Serializable {

	public String abbr;

	public double lat;

	public double lng;
}
