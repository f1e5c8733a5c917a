/*
 * Plain data holder for one shop item that nests category, type, attribute, price-combination,
 * parameter and cart beans, and has no methods.
 */
package com.solvetra.o2o.users.bean;

import java.util.List;

public class ShopDetailBean extends OK {
	public String name;
	public ShopClassifyBean _cateId;
	public String desc;
	public List<String> imgUrls;
	public String status;
	public List<ShopAttributeBean> props;
	public List<ShopPriceBean> combProps;
	public ShopTypeBean _cateTypeId;
	public double rate;
	public int __v;
	public int _id;
	public int _shopId;
	public String parameterId;
	public int deleteFlg;
	public int numberCart;
	public String actName;
	public String[] value;
	public List<ShopParameterBean> mulitiProps;
	/**
	 * key starts at 0 and okStr at 1, and every other field keeps the Java default of zero or
	 * null.
	 */
	public int key = 0;
	public SqlCartBean cart;
	public double price;
	public int okStr = 1;
}
