package com.solvetra.o2o.users.interfaces;

/**
 * Callback that receives one int, num, whose meaning is set by the caller.
 */
public interface NullInterface{
	public abstract void onClickHandle(int num);
}
