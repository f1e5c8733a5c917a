/*
 * Pairs an integer _id with a name, and AccountAuditBean nests it as _shopId.
 */
package com.solvetra.o2o.users.bean;

import com.solvetra.o2o.users.interfaces.StatisticsInterface;

import java.io.Serializable;

public class AccountShopIdBean implements Serializable, StatisticsInterface {
	public int _id;
	public String name;
}
