/*
 * Category entry made of an integer _id and a name.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class ProductClassifyBean implements Serializable {

	public int _id;

	public String name;

}
