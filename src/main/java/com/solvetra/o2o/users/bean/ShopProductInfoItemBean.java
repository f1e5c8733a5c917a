/*
 * Serializable key-value pair made of two strings.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class ShopProductInfoItemBean implements Serializable {
	public String key;
	public String value;
}
