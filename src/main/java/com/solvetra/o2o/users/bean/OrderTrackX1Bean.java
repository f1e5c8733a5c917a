/*
 * Order detail record holding a user id, a nested shop user, shop, address, product lines, status
 * list and promotions, plus delivery time, an integer payment, double price and delivery price,
 * and comments. _shopId and _addrId hold nested beans, not plain ids.
 */
package com.solvetra.o2o.users.bean;

import com.solvetra.o2o.users.interfaces.StatisticsInterface;

import java.io.Serializable;
import java.util.List;

public class OrderTrackX1Bean implements Serializable,StatisticsInterface{
	
	public int _userId;
	
	public OrderTrackShopUserX1Bean shopUser;
	
	public OrderTrackShopX1Bean _shopId;
	
	public List<OrderTrackProductX1Bean> products;
	
	public long deliveryTime;
	
	public int payment;
	
	public double price;
	
	public double deliPrice;
	
	public OrderTrackAddrX1Bean _addrId;
	
	public String comments;

	public List<OrderStatuBean> status;

	public List<ShopCartokPromotionsBean> promotions;
}
