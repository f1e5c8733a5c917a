/*
 * Serializable status string with a list of NoticeOrderBean messages.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;
import java.util.List;

public class TcpNoticeBean implements Serializable {
	public List<NoticeOrderBean> msgs;
	public String status;
}
