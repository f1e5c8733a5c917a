/*
 * One notice made of a long notifyId, orderId and createTime plus nested status, product and shop
 * beans, each of which is itself Serializable.
 */
package com.solvetra.o2o.users.bean;

import com.solvetra.o2o.users.interfaces.StatisticsInterface;

import java.io.Serializable;

public class NoticeOrderBean implements Serializable, StatisticsInterface{
	
	public long notifyId;
	
	public long orderId;
	
	public long createTime;
	
	public NoticeStatusBean status;
	
	public NoticeProductBean product;
	
	public NoticeShopBean shop;

}
