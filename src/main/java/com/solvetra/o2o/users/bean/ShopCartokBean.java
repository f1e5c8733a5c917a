/*
 * Holds an Integer list in succProdIds and a ShopCartokFailBean list in failShops.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;
import java.util.List;

public class ShopCartokBean extends OK implements Serializable{

	public List<Integer> succProdIds;
	
	public List<ShopCartokFailBean> failShops;
}
