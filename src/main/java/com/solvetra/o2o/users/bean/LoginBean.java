/*
 * Pairs an _id with a _typeId, and unlike most beans here it is neither Serializable nor an OK
 * subtype.
 */
package com.solvetra.o2o.users.bean;

public class LoginBean {
	public int _id;

	public int _typeId;
}
