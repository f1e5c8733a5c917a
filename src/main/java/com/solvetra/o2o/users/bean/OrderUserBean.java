/*
 * User reference of an integer _id and a mobile, nested in OrderTrackBean as shopUser.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class OrderUserBean extends OK implements Serializable {

	public int _id;

	public String mobile;
}
