/*
 * Shop summary of a name and a logo string, nested in NoticeOrderBean.shop.
 */
package com.solvetra.o2o.users.bean;

import com.solvetra.o2o.users.interfaces.StatisticsInterface;

import java.io.Serializable;

public class NoticeShopBean implements Serializable, StatisticsInterface{

	public String name;
	
	public String logo;
}
