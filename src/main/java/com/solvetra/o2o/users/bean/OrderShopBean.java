/*
 * Shop reference made of an integer _id and a name, extending OK.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class OrderShopBean extends OK implements Serializable {

	public int _id;

	public String name;
}
