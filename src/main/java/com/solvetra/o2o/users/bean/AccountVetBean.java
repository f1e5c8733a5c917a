/*
 * One vet entry with an id, a reason, a money amount held as a string, and a long time value.
 */
package com.solvetra.o2o.users.bean;

import com.solvetra.o2o.users.interfaces.StatisticsInterface;

import java.io.Serializable;

public class AccountVetBean implements Serializable, StatisticsInterface {

	public int _id;

	public String reason;

	public String money;

	public long time;

}
