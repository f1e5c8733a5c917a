/*
 * Has the same four fields as CartLocBean but is declared separately, so the two types cannot be
 * used in place of each other.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class CartLocsBean extends OK implements Serializable {

	public int _id;

	public String name;

	public String mobile;

	public String address;
}
