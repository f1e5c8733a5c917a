/*
 * Serializable holder extending OK with nick, integer id and status, mobile and imgUrl.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class TimeBean extends OK implements Serializable {
	public String nick;
	public int id;
	public int status;
	public String mobile;
	public String imgUrl;
}
