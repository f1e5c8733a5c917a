/*
 * Holder extending OK with a filename, an integer _id and a vname.
 */
package com.solvetra.o2o.users.bean;

public class SystemVersionBean extends OK {
	public String filename;
	public int _id;
	public String vname;
}
