/*
 * One product line in a shop cart: a selection flag that starts true, a quantity that starts at 0,
 * price and rate as doubles, and ShopPriceBean options. Its display strings start empty rather
 * than null, and its BigDecimal price fields start null.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class ShopCartProBean extends OK implements Serializable {

	public boolean check = true;

	public int number = 0;

	public int _id;

	public String name;

	public double price;

	public double rate;

	public String imgUrl;

	public List<ShopPriceBean> comProps;

	public String priceStr = "";// 各种（算各种参数的钱）

	public String paramaterStr = "";

	public String paramaterSlidStr = "";// 隐藏title显示用的slid

	public int delFlg;

	public String message;

	public String status;

	public BigDecimal priceTotalBig;// 单个商品价格

	public BigDecimal priceBig;

}
