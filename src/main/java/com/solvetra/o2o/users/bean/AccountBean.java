/*
 * Account record of id, numeric status, image URL, mobile and nick, plus the b flag inherited from
 * OK.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class AccountBean extends OK implements Serializable {
	public int id;

	public int status;

	public String imgUrl;

	public String mobile;

	public String nick;
}
