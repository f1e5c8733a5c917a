package com.solvetra.o2o.users.interfaces;

/**
 * Callback that receives the id of the tapped button, whose meaning is set by the caller.
 */
public interface NullInterface{
	public abstract void onClickHandle(int buttonId);
}
