/*
 * Serializable group of TcpOffMsgsBean messages between from and to, with lastSendDate kept as a
 * long.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;
import java.util.List;

public class TcpOffMsgBean implements Serializable {
	public String from;
	public String to;
	public List<TcpOffMsgsBean> msgs;
	public long lastSendDate;
}
