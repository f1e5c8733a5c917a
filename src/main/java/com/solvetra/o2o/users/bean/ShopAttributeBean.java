/*
 * One attribute stored as a prop name and value string pair.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class ShopAttributeBean implements Serializable{

	public String prop;
	
	public String value;
}
