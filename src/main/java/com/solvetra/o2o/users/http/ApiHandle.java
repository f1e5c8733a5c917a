/*
 * Static request helpers that get the RestTemplate instance for ApiServer, send a GET, POST,
 * DELETE or PUT through it and turn the JSON reply into the given Type. ApiServer and the GET,
 * POST, DELETE and PUT values come from the inherited Config. Any exception from sending or
 * parsing is printed and turned into a null return, so callers must treat null as failure. Each
 * overload without a token flag calls its full form with token false.
 */
package com.solvetra.o2o.users.http;

import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.util.JsonUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ApiHandle extends Config {
	public static String TAG = "ApiHandle";

	/**
	 * A null params is replaced by an empty map, and the reply is parsed with paraseList, while
	 * every other helper uses paraseObject.
	 */
	public static <T> T DoGet(String method, Map<String, Object> params, boolean token, Type type) {
		if (params == null )
			params = new HashMap<String, Object>();
		RestTemplate rest;
		T result = null;
		try {
			// The instance is fetched again for each call, keyed by the shared ApiServer value.
			rest = RestTemplate.getInstance(ApiServer);
			String json = rest.send(GET, method, params, token);
			result = JsonUtil.paraseList(json, type);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	public static <T> T DoGet(String method, Map<String, Object> params, Type type) {
		return DoGet(method, params, false, type);
	}

	/**
	 * Unlike DoGet, params is passed on as given, with no null substitution.
	 */
	public static <T> T DoPost(String method, Map<String, Object> params, boolean token, Type type) {
		RestTemplate rest;
		T result = null;
		try {
			rest = RestTemplate.getInstance(ApiServer);
			String json = rest.send(POST, method, params, token);
			result = JsonUtil.paraseObject(json, type);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	public static <T> T DoPost(String method, Map<String, Object> params, Type type) {
		return DoPost(method, params, false, type);
	}

	/**
	 * Sends files alongside params, with each file keyed by a field name.
	 */
	public static <T> T DoPost(String method, Map<String, Object> params,Map<String, File> files, boolean token, Type type) {
		RestTemplate rest;
		String json;
		T result = null;
		try {
			rest = RestTemplate.getInstance(ApiServer);
			json = rest.send(POST, method, params,files, token);
			result = JsonUtil.paraseObject(json, type);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	public static <T> T DoPost(String method, Map<String, Object> params,Map<String, File> files, Type type) {
		return DoPost(method, params, files, false, type);
	}

	/**
	 * Forwards sign ahead of token to send, in the order send(POST, method, params, sign, token).
	 */
	public static <T> T DoPost(String method, Map<String, Object> params, boolean token, Type type, boolean sign) {
		RestTemplate rest;
		T result = null;
		try {
			rest = RestTemplate.getInstance(ApiServer);
			String json = rest.send(POST, method, params, sign, token);
			result = JsonUtil.paraseObject(json, type);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Here type comes before sign, which separates this overload from the three-argument DoPost
	 * that takes only a Type.
	 */
	public static <T> T DoPost(String method, Map<String, Object> params, Type type, boolean sign) {
		return DoPost(method, params, false, type, sign);
	}

	/**
	 * DELETE with params, parsed as a single object.
	 */
	public static <T> T DoDelete(String method, Map<String, Object> params, boolean token, Type type) {
		RestTemplate rest;
		T result = null;
		try {
			rest = RestTemplate.getInstance(ApiServer);
			String json = rest.send(DELETE, method, params, token);
			result = JsonUtil.paraseObject(json, type);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	public static <T> T DoDelete(String method, Map<String, Object> params, Type type) {
		return DoDelete(method, params, false, type);
	}

	/**
	 * PUT with params only and no file parts.
	 */
	public static <T> T DoPut(String method, Map<String, Object> params, boolean token, Type type) {
		RestTemplate rest;
		T result = null;
		try {
			rest = RestTemplate.getInstance(ApiServer);
			String json = rest.send(PUT, method, params, token);
			result = JsonUtil.paraseObject(json, type);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	public static <T> T DoPut(String method, Map<String, Object> params, Type type) {
		return DoPut(method, params, false, type);
	}

	/**
	 * PUT with file parts, mirroring the multipart DoPost.
	 */
	public static <T> T DoPut(String method, Map<String, Object> params,Map<String, File> files, boolean token, Type type) {
		RestTemplate rest;
		T result = null;
		try {
			rest = RestTemplate.getInstance(ApiServer);
			String json = rest.send(PUT, method, params, files, token);
			result = JsonUtil.paraseObject(json, type);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	public static <T> T DoPut(String method, Map<String, Object> params,Map<String, File> files, Type type) {
		return DoPut(method, params, files, false, type);
	}
}
