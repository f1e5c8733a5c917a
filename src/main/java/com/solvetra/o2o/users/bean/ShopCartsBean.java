/*
 * Shop reference made of an _id and a name, extending OK.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class ShopCartsBean extends OK implements Serializable {

	public int _id;

	public String name;
}
