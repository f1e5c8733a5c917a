/*
 * Persists cookies across requests and restarts in the "cookies" preferences: storeCookies saves
 * the name/value of each Set-Cookie header from a response, and setCookies joins every saved pair
 * into one Cookie header before a request. Attributes such as path and expiry are dropped, and a
 * new value replaces the old one under the same name.
 */
package com.solvetra.o2o.users.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvetra.o2o.users.core.MyApplication;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * Keeps the cookies the server sets (name=value) in SharedPreferences, so the session outlives a
 * restart, and sends them all back on every request.
 */
public class CookieManager {

	private SharedPreferences prefs() {
		// Reached through the application instance, so MyApplication.onCreate must already have
		// run.
		return MyApplication.getInstance().getSharedPreferences("cookies", Context.MODE_PRIVATE);
	}

	public void storeCookies(HttpURLConnection conn) {
		SharedPreferences.Editor editor = prefs().edit();
		for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
			if (!"Set-Cookie".equalsIgnoreCase(header.getKey()))
				continue;
			for (String cookie : header.getValue()) {
				// Only the part before the first ';' is kept, e.g. "sid=abc; Path=/" stores sid
				// with the value abc.
				String pair = cookie.split(";", 2)[0];
				int eq = pair.indexOf('=');
				// A pair with no '=' or with an empty name is skipped.
				if (eq > 0)
					editor.putString(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
		editor.commit();
	}

	public void setCookies(HttpURLConnection conn) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, ?> cookie : prefs().getAll().entrySet()) {
			if (sb.length() > 0)
				sb.append("; ");
			// E.g. saved a=1 and b=2 give "a=1; b=2", in whatever order the map returns them.
			sb.append(cookie.getKey()).append('=').append(cookie.getValue());
		}
		// No header is set when nothing is saved.
		if (sb.length() > 0)
			conn.setRequestProperty("Cookie", sb.toString());
	}
}
