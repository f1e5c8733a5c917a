/*
 * Groups CartokProBean product lines under one shopId inside CartokBean.products.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;
import java.util.List;

public class CartokCarBean implements Serializable {

	public int shopId;

	public List<CartokProBean> products;
}
