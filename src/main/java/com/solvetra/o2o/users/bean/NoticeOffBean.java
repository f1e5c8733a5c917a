/*
 * Pairs a string status with a list of NoticeOrderBean entries held in msgs.
 */
package com.solvetra.o2o.users.bean;

import com.solvetra.o2o.users.interfaces.StatisticsInterface;

import java.io.Serializable;
import java.util.List;

public class NoticeOffBean implements Serializable, StatisticsInterface {

	public String status;

	public List<NoticeOrderBean> msgs;
}
