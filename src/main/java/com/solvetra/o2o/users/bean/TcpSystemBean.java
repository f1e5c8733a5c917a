/*
 * Serializable list of SystemBean messages with a status string, marked as a StatisticsInterface
 * like SystemBean.
 */
package com.solvetra.o2o.users.bean;

import com.solvetra.o2o.users.interfaces.StatisticsInterface;

import java.io.Serializable;
import java.util.List;

public class TcpSystemBean implements Serializable, StatisticsInterface {

	public String status;
	public List<SystemBean> msgs;
}
