/*
 * Product line with id, name, double price, quantity, a ShopPriceBean in combProp and an image
 * URL; price is a double here but a string in OrderProductBean.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class OrderTrackProductX1Bean implements Serializable{
	
	public int _id;
	
	public String name;
	
	public double price;
	
	public int num;
	
	public ShopPriceBean combProp;
	
	public String imgUrl;

}
