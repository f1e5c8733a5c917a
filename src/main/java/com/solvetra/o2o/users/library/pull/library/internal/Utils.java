/*
 * Holds a package-visible log tag and a static warnDeprecation method.
 */
package com.solvetra.o2o.users.library.pull.library.internal;

public class Utils {

	static final String LOG_TAG = "PullToRefresh";

	public static void warnDeprecation(String depreacted, String replacement) {
	}

}
