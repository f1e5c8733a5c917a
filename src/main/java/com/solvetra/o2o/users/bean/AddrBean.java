/*
 * Address record of _id, address text, name and mobile, with OK's b flag.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class AddrBean extends OK implements Serializable {

	public int _id;

	public String address;

	public String name;

	public String mobile;
}
