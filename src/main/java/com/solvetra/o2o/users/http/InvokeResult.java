/*
 * Response envelope: msg and result strings, typed data, and extaFlg.
 */
package com.solvetra.o2o.users.http;

import com.solvetra.o2o.users.bean.OK;

public class InvokeResult<T> extends OK {

	public String msg;

	public String result;

	public T data;

	public String extaFlg;
}
