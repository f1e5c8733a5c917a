/*
 * Bundles one promotions bean (not a list), a list of traffic entries, an AddrBean address, an
 * integer isControl and a ShopCartokTimeBean of delivery times.
 */
package com.solvetra.o2o.users.bean;

import com.solvetra.o2o.users.interfaces.StatisticsInterface;

import java.io.Serializable;
import java.util.List;

public class ShopCartokInitBean implements Serializable,StatisticsInterface{  

	public ShopCartokPromotionsBean promotions;
	
	public List<ShopCartokTrafficsBean> traffics;
	
	public AddrBean address;
	
	public int isControl;
	
	public ShopCartokTimeBean deliveryTimes;
}
