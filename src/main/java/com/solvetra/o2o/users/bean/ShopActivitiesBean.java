/*
 * Activity with a type id, a name, a double rebate and a list of ShopRuleBean rules.
 */
package com.solvetra.o2o.users.bean;

import java.util.List;

public class ShopActivitiesBean {

	public int _activityTypeId;
		
	public String name;
	
	public double rebate;
	
	public List<ShopRuleBean> rule;
}
