/*
 * Groups an integer _id with a nested AccountShopIdBean in _shopId and a list of AccountVetBean
 * entries in vet.
 */
package com.solvetra.o2o.users.bean;

import com.solvetra.o2o.users.interfaces.StatisticsInterface;

import java.io.Serializable;
import java.util.List;

// 审核中
public class AccountAuditBean implements Serializable, StatisticsInterface {
	public int _id;

	public AccountShopIdBean _shopId;

	public List<AccountVetBean> vet;
}
