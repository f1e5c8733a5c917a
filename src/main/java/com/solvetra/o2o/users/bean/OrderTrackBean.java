/*
 * Tracking view with a status list, an integer shop id, an address, a shop user and a double
 * distance; _addrId holds a whole OrderAddrBean, not an id.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;
import java.util.List;

public class OrderTrackBean extends OK implements Serializable{
	
	public List<OrderStatuBean> status;
	
	public int _shopId;
	
	public OrderAddrBean _addrId;
	
	public OrderUserBean shopUser;
	
	public double distance;

}
