/*
 * Address made of name, mobile and address text, which OrderTrackBean nests as _addrId.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class OrderAddrBean extends OK implements Serializable {

	public String name;

	public String mobile;

	public String address;
}
