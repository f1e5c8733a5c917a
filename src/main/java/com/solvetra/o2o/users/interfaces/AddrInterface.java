/*
 * Callback through which an implementer receives an AddrBean via setAddr.
 */
package com.solvetra.o2o.users.interfaces;

import com.solvetra.o2o.users.bean.AddrBean;

public interface AddrInterface{
	public abstract void setAddr(AddrBean bean);
}
