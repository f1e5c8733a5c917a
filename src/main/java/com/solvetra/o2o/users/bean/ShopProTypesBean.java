/*
 * Holder of basePrice, isFollow and delivery as strings, plus a list of ShopProTypeBean entries.
 */
package com.solvetra.o2o.users.bean;

import java.util.List;

public class ShopProTypesBean extends OK {
	public String basePrice;
	public String isFollow;
	public String delivery;
	public List<ShopProTypeBean> cates;
}
