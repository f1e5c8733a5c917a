/*
 * Converts dp to pixels and reads the system navigation bar height.
 */
package com.solvetra.o2o.users.util;

import android.content.Context;
import android.content.res.Resources;

public class SizeUtil {
	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before truncating rounds positive results: 10 dp at density 2.75 is 27.5,
		// which gives 28.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Height in pixels of the system navigation bar, 0 where the system defines none.
	 */
	public static int getNavigationBarHeight(Context context) {
		Resources res = context.getResources();
		// Looked up by name among the framework's resources; an id of 0 means there is no such
		// resource.
		int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}
}
