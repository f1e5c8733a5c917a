/*
 * Product option data made of a double price, a status string, a ShopPriceBean list in combProps
 * and a ShopParameterBean list in mulitiProps.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;
import java.util.List;

public class ShopAddBean extends OK implements Serializable {

	public double price;

	public String status;

	public List<ShopPriceBean> combProps;

	public List<ShopParameterBean> mulitiProps;
}
