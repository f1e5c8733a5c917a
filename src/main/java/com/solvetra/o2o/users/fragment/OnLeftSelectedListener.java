/*
 * Callback for the menu button; MainActivity implements it to open or close its sliding menu.
 */
package com.solvetra.o2o.users.fragment;

public interface OnLeftSelectedListener {
	/** 按钮事件回调 */
	public void onLeftSelected();
}
