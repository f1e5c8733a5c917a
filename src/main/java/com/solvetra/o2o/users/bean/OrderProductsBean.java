/*
 * Wraps a list of OrderProductBean entries in products.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;
import java.util.List;

public class OrderProductsBean extends OK implements Serializable{

	public List<OrderProductBean> products;
}
