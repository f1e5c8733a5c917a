/*
 * Serializable holder of one prop name, its value and an _id.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class ShopPropsBean implements Serializable {
	public String prop;
	public String _id;
	public String value;
}
