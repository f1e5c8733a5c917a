/*
 * Location record of _id, name, mobile and address, extending OK.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class CartLocBean extends OK implements Serializable {

	public int _id;

	public String name;

	public String mobile;

	public String address;
}
