/*
 * Keeps a map of bitmaps that evicts by order of use.
 */
package com.solvetra.o2o.users.util;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmaps kept by image URI for the 20 URIs used last; adding a 21st drops the one used longest ago,
 * which a list then loads again.
 */
public class RecentBitmaps extends LinkedHashMap<String, Bitmap> {
	public RecentBitmaps() {
		// true orders entries by access, so a get as well as a put makes an entry the newest.
		super(16, 0.75f, true);
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
		// Checked after each put, so the 21st entry removes the least recently used one.
		return size() > 20;
	}
}
