/*
 * Produces a cheap blur by averaging pixels on a much smaller copy of the bitmap.
 */
package com.solvetra.o2o.users.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

public class ImageFuzzyUtil {
	/**
	 * A blurred copy of bitmap sized to the view: scaled down 8 times, box-blurred, scaled back up.
	 */
	public static Bitmap blur2(Context context, Bitmap bitmap, View view) {
		// Each side is at least 1 px, so a view that has not been laid out yet still gives a
		// bitmap; a 400 x 240 view is blurred at 50 x 30.
		int w = Math.max(1, view.getWidth() / 8), h = Math.max(1, view.getHeight() / 8);
		Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
		int[] px = new int[w * h], out = new int[w * h];
		small.getPixels(px, 0, w, 0, 0, w, h);
		int r = 3;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = 0, rd = 0, g = 0, b = 0, n = 0;
				// The window is up to 7 x 7 pixels, clipped at the edges; n counts only the pixels
				// inside, so a corner pixel averages 4 x 4 = 16 pixels.
				for (int dy = Math.max(0, y - r); dy <= Math.min(h - 1, y + r); dy++) {
					for (int dx = Math.max(0, x - r); dx <= Math.min(w - 1, x + r); dx++) {
						int p = px[dy * w + dx];
						// An unsigned shift reads alpha, so a value of 255 is not sign-extended to
						// a negative number.
						a += p >>> 24; rd += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff; n++;
					}
				}
				out[y * w + x] = (a / n) << 24 | (rd / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
		Bitmap blurred = Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
		// Filtered scaling back to the view size softens the block edges left by the small copy.
		return Bitmap.createScaledBitmap(blurred, Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), true);
	}
}
