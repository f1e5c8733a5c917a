/*
 * Plain holder of two int fields, man and song.
 */
package com.solvetra.o2o.users.bean;

public class ShopRuleBean {
	public int man;
	public int song;
}
