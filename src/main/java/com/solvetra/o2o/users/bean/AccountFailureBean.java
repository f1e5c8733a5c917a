/*
 * Declares no fields of its own and only carries the Serializable and StatisticsInterface types.
 */
package com.solvetra.o2o.users.bean;

import com.solvetra.o2o.users.interfaces.StatisticsInterface;

import java.io.Serializable;

public class AccountFailureBean implements Serializable, StatisticsInterface {

}
