/*
 * Serializable holder of one price for a list of props; status starts as "on".
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;
import java.util.List;

public class ShopPriceBean implements Serializable {
	public List<ShopPropsBean> props;
	public float price;
	public String status = "on";
	public String _id;
}
