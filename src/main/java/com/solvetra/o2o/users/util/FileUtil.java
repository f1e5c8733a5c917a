/*
 * Resolves and creates a cache subfolder and returns its path.
 */
package com.solvetra.o2o.users.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtil {
	/**
	 * A cache folder named dir (on external storage when mounted), created if missing; the path
	 * ends with "/".
	 */
	public static String GetCachePath(Context context, String dir) {
		// Falls back to the internal cache when external storage is not mounted or has no cache
		// folder.
		File base = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		File file = new File(base, dir);
		file.mkdirs();
		// The result of mkdirs is not checked; for example, dir "img" gives ".../cache/img/".
		return file.getAbsolutePath() + "/";
	}
}
