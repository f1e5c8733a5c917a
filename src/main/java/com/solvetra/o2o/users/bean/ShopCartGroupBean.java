/*
 * Groups ShopCartBean shops under one integer locId.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;
import java.util.List;

public class ShopCartGroupBean extends OK implements Serializable {

	public int locId;

	public List<ShopCartBean> shops;// 按照区域的商铺

}
