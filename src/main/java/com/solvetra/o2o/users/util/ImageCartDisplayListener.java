/*
 * Image-loader listener that fades a loaded bitmap in over 500 ms only the first time each image
 * URI completes, and keeps the first bitmap for each URI in the public map. getInstance hands out
 * one shared instance; the list of shown URIs is static and only grows here, so a URI is not faded
 * again for the rest of the process.
 */
package com.solvetra.o2o.users.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ImageCartDisplayListener extends SimpleImageLoadingListener {
	public static ImageCartDisplayListener mImageCartDisplayListener;
	static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	private ImageCartDisplayListener(){
		
	}
	public static ImageCartDisplayListener getInstance(){
		if (mImageCartDisplayListener == null) {
			mImageCartDisplayListener = new ImageCartDisplayListener();
		}
		return mImageCartDisplayListener;
	}
	public Map<String , Bitmap > map = new HashMap<String, Bitmap>();
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null) {
			// The loader must have been given an ImageView; any other view fails this cast with
			// ClassCastException.
			ImageView imageView = (ImageView) view;
			boolean firstDisplay = !displayedImages.contains(imageUri);
			if (firstDisplay) {
				FadeInBitmapDisplayer.animate(imageView, 500);
				displayedImages.add(imageUri);
			}
			if (!map.containsKey(imageUri)) {
				map.put(imageUri, loadedImage);
			}
		}
	}
}
