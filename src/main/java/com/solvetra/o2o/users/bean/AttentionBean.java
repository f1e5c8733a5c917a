/*
 * Entry of its own _id, an integer _shopId, image URL, nick, a double distance and an onOffLine
 * string.
 */
package com.solvetra.o2o.users.bean;

import java.io.Serializable;

public class AttentionBean implements Serializable {

	public int _id;

	public int _shopId;

	public String imgUrl;

	public String nick;

	public double distance;

	public String onOffLine;
}
