/*
 * Builds ImageLoader display options. builder sets what all of them share, and each public method
 * chooses the placeholder and, for the round variants, a circle displayer. Every call returns a
 * new options object.
 */
package com.solvetra.o2o.users.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.solvetra.o2o.users.R;

/**
 * Display options for ImageLoader: product pictures, avatars, and their round variants.
 */
public class OptionsUtil {
	private static DisplayImageOptions.Builder builder(int placeholder) {
		// The same placeholder shows while loading, for an empty URI and on failure; caching is on
		// in memory and on disk, and EXIF orientation is applied. RGB_565 uses two bytes per
		// pixel, half of ARGB_8888, and has no alpha.
		return new DisplayImageOptions.Builder().showImageOnLoading(placeholder).showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565);
	}

	public static DisplayImageOptions getOptions() {
		return builder(R.drawable.icon_product).build();
	}

	public static DisplayImageOptions getOptionsShopOval() {
		return builder(R.drawable.icon_product).displayer(new CircleBitmapDisplayer()).build();
	}

	public static DisplayImageOptions getOptionsAdvice() {
		return builder(R.drawable.icon_moren).build();
	}

	public static DisplayImageOptions getOptionsAdviceOval() {
		return builder(R.drawable.icon_moren).displayer(new CircleBitmapDisplayer()).build();
	}

	public static DisplayImageOptions getOptionAttention() {
		// The same settings as getOptionsAdviceOval.
		return builder(R.drawable.icon_moren).displayer(new CircleBitmapDisplayer()).build();
	}
}
