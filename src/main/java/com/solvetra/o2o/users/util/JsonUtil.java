/*
 * Wraps one shared Gson instance, which is thread-safe, for reading and writing JSON.
 */
package com.solvetra.o2o.users.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtil {
	private static final Gson gson = new Gson();

	/**
	 * Both parse methods behave the same way. T is fixed by the caller's assignment, so a mismatch
	 * with type fails at the caller with a ClassCastException.
	 */
	public static <T> T paraseList(String json, Type type) {
		return gson.fromJson(json, type);
	}

	public static <T> T paraseObject(String json, Type type) {
		return gson.fromJson(json, type);
	}

	public static String toJSON(Object obj) {
		return gson.toJson(obj);
	}
}
