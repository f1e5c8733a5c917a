/*
 * Serializable holder that pairs a prop name with its list of values and an _id.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;
import java.util.List;

public class ShopParameterBean implements Serializable {
	public List<String> values;
	public String prop;
	public String _id;
}
