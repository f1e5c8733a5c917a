/*
 * Keeps the running Application in a static field and, at process start, initialises the image
 * loader with default settings and registers the push client.
 */
package com.solvetra.o2o.users.core;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MyApplication extends Application {
	private static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so getInstance is already non-null when CookieManager reads its preferences.
		instance = this;
		// Must run once before any displayImage call in the adapters.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// setAlias at login needs the push client registered first
		MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
	}
}
