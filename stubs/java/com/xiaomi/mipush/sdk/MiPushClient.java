// Stand-in for the Xiaomi push SDK: keeps the alias it is given; registering does nothing.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
	/**
	 * Public only in this stub; the SDK has no such field.
	 */
	public static String alias;

	public static void registerPush(Context context, String appId, String appKey) {}

	public static void setAlias(Context context, String alias, String category) {
		MiPushClient.alias = alias;
	}
}
