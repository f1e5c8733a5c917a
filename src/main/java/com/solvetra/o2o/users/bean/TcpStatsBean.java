/*
 * Serializable pair of long values, respDate and msgId.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class TcpStatsBean implements Serializable {
	public long respDate;
	public long msgId;
}
