/*
 * Static helpers for formatting a Date and for reading the wall clock.
 */
package com.solvetra.o2o.users.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtil {
	public static String dateFormat(Date date, String pattern) {
		// A new SimpleDateFormat is created on each call, since that class is not thread-safe; it
		// uses the default locale and time zone.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Current time in milliseconds, used as a chat message id.
	 */
	public static long getCurrentMillis() {
		return System.currentTimeMillis();
	}
}
