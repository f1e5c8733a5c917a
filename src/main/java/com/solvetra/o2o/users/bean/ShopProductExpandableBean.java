/*
 * Groups one ShopProductCateBean with its list of ShopProductBean entries.
 */
package com.solvetra.o2o.users.bean;

import java.util.List;

public class ShopProductExpandableBean {
	public ShopProductCateBean cate;
	public List<ShopProductBean> products;
}
