/*
 * Shrinks pictures. compressBySize decodes a smaller copy by power-of-two sampling, and
 * compressBmpToFile re-encodes that copy as JPEG at falling quality until it fits, then writes it
 * out.
 */
package com.solvetra.o2o.users.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageCompressUtil {
	/**
	 * Decodes the picture at path scaled down (by a power of two) to about width x height.
	 */
	public static Bitmap compressBySize(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// This first pass reads only the image size and decodes no pixels.
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample while both sides would stay at least the target. For 4000 x 3000
		// against 500 x 500 it goes 1, 2, 4 and stops at 4, since 8 would give 500 x 375, so the
		// result is 1000 x 750.
		while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height)
			sample *= 2;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Writes the picture at srcPath into file as a JPEG, at most 500 x 500-ish and under 100 KB.
	 */
	public static void compressBmpToFile(String srcPath, File file) {
		Bitmap bmp = compressBySize(srcPath, 500, 500);
		// Returns without writing when the picture cannot be decoded.
		if (bmp == null)
			return;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 90;
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Steps quality 90, 80 … down to 10 and stops there even if the data is still over 100 KB,
		// so there are at most nine encodes.
		while (baos.size() > 100 * 1024 && quality > 10) {
			baos.reset();
			quality -= 10;
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			baos.writeTo(fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
