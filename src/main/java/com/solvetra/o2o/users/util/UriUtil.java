/*
 * Turns an image Uri from a picker into a file path by querying the media store's DATA column.
 */
package com.solvetra.o2o.users.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class UriUtil {
	/**
	 * The file path behind a picked image: a file Uri, a media content Uri, or a media document.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		String selection = null;
		String[] args = null;
		// DocumentsContract exists only from KitKat on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			String id = DocumentsContract.getDocumentId(uri);
			if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				// Media document ids have the form type:number, for example "image:42"; the number
				// after the colon is looked up as _id in the images table. Other document Uris are
				// queried as they are.
				uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				selection = "_id=?";
				args = new String[] { id.split(":")[1] };
			}
		}
		// Reads only the DATA column, at index 0.
		Cursor c = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, selection, args, null);
		String path = null;
		// Returns null when the query gives no cursor or no row.
		if (c != null) {
			if (c.moveToFirst())
				path = c.getString(0);
			c.close();
		}
		return path;
	}
}
