/*
 * Address with full and abbreviated text and a loc list of Double values.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;
import java.util.List;

public class ShopAddressBean extends OK implements Serializable {
	public String full;

	public String abbr;

	public List<Double> loc;
}
