/*
 * Address of name, mobile and address strings, which OrderTrackX1Bean nests as _addrId.
 */
package com.solvetra.o2o.users.bean;

import com.solvetra.o2o.users.interfaces.StatisticsInterface;

import java.io.Serializable;

public class OrderTrackAddrX1Bean implements Serializable,StatisticsInterface{
	
	public String name;
	
	public String mobile;
	
	public String address;
}
