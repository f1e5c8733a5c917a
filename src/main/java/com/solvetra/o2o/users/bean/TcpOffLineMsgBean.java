/*
 * Serializable status string with a list of TcpOffMsgBean entries.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;
import java.util.List;

public class TcpOffLineMsgBean implements Serializable {

	public List<TcpOffMsgBean> msgs;
	public String status;
}
