// Stand-in for the Baidu map SDK: nothing to initialize.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	/**
	 * Empty here, but the SDK's initialize must run before any MapView is created.
	 */
	public static void initialize(Context context) {}
}
