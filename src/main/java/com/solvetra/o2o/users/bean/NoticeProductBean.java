/*
 * Product summary of name, image URL and an integer num, nested in NoticeOrderBean.product.
 */
package com.solvetra.o2o.users.bean;

import com.solvetra.o2o.users.interfaces.StatisticsInterface;

import java.io.Serializable;

public class NoticeProductBean implements Serializable, StatisticsInterface {

	public String name;

	public String imgUrl;
	
	public int num;
}
