/*
 * Per-shop cart entry that joins shop data (id, name, base and delivery price, activity, rule,
 * status strings and a time window), its ShopCartProBean lines, an attached SqlCartBean and radius
 * price tiers. It also holds several UI flags that start true or at 1 on each new instance.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class ShopCartBean extends OK implements Serializable {
	public boolean check = true;// 商铺的选中

	public boolean manzu = true;

	public int editor = 1;// 编辑

	public int shopId;

	public double basePrice;// 起步价

	public boolean basePriceboo = false;// 起步价没有达到

	public String shopName;

	public double deliPrice;

	public ShopActivitiesBean activity;

	public ShopRuleBean rule;

	public String traStatus;

	public long beginTime;

	public long endTime;

	/**
	 * Left null by default, unlike the primitive fields, so it must be assigned before any
	 * arithmetic on it.
	 */
	public BigDecimal priceBig;

	public BigDecimal numBig;

	public String message;//店铺追加信息
	
	public int fail = 0;//0默认或者全不是失效商品 1是部分都是失效商品 2是全都是失效商品

	public boolean open = true;// 展开ListView

	public long interval;

	public List<ShopCartProBean> products;

	public List<Double> loc;

	public SqlCartBean cart;

	public String deliStatus;

	/**
	 * Each entry pairs an integer radius with a double price, as defined in ShopCartRadiusBean.
	 */
	public List<ShopCartRadiusBean> radiusPrices;

}
