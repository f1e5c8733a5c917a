/*
 * Address record of addrId, address, mobile and name; it has the same text fields as AddrBean,
 * with addrId in place of _id.
 */
package com.solvetra.o2o.users.bean;

import com.solvetra.o2o.users.interfaces.StatisticsInterface;

import java.io.Serializable;

public class ShopCartokLocBean implements Serializable,StatisticsInterface{

	public int addrId;
	
	public String address;
	
	public String mobile;
	
	public String name;

}
