/*
 * Serializable holder extending OK with beginTime, endTime and status strings.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class ShopTrafficBean extends OK implements Serializable {
	public String beginTime;
	public String endTime;
	public String status;
}
