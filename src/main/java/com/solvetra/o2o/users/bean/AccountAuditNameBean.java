/*
 * Pairs an integer id with a free-text reason string.
 */
package com.solvetra.o2o.users.bean;

import com.solvetra.o2o.users.interfaces.StatisticsInterface;

import java.io.Serializable;

public class AccountAuditNameBean implements Serializable, StatisticsInterface {

	public int id;

	public String reason;
}
