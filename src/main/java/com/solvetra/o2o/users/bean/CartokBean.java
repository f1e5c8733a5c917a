/*
 * Top of a nested payload: an address id, an integer payment, a CartokAddrBean location, and
 * per-shop CartokCarBean groups in products.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;
import java.util.List;

public class CartokBean extends OK implements Serializable {

	public int addrId;

	public int payment;

	public CartokAddrBean loc;

	public List<CartokCarBean> products;
}
