/*
 * Plain holder of one product's full record: name, desc, images, rate, price, status, two ids,
 * category strings, attribute list and parameter list.
 */
package com.solvetra.o2o.users.bean;

import java.util.List;

public class ShopProductInfoBean {
	public List<ShopAttributeBean> props;
	public List<String> cates;
	public String name;
	public List<String> imgUrls;
	public String desc;
	public double rate;
	public double price;
	public String status;
	public int _id;
	public int _shopId;
	public List<ShopParameterBean> mulitiProps;
}
