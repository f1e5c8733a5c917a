/*
 * Pulls a numeric code out of SMS text with one precompiled pattern.
 */
package com.solvetra.o2o.users.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	/**
	 * The lookarounds stop a match inside a longer run of digits: "1234567, code 8823" gives
	 * "8823", not "12345".
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

	/**
	 * The first run of 4 to 6 digits in the SMS text (the verification code), or "" if none.
	 */
	public static String getNumber(String sms) {
		if (sms == null)
			return "";
		Matcher m = CODE.matcher(sms);
		return m.find() ? m.group() : "";
	}
}
