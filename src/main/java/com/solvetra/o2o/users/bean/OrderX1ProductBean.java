/*
 * Product summary of a name and an image URL.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class OrderX1ProductBean implements Serializable{

	public String name;

	public String imgUrl;
}
