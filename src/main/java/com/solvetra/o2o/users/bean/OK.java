/*
 * Abstract base class that gives each subclass a public boolean b, which is false on every new
 * instance.
 */
package com.solvetra.o2o.users.bean;

public abstract class OK {
	public boolean b = false;
}
