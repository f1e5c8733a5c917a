/*
 * Holds a locId and ShopCartBean shops, the same shape as ShopCartGroupBean but without OK.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;
import java.util.List;

public class ShopCartResultBean implements Serializable {

	public int locId;

	public List<ShopCartBean> shops;
}
