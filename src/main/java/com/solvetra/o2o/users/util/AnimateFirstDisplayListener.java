/*
 * ImageLoader calls onLoadingComplete after each image load. The listener records each URI in
 * displayedImages so the fade runs only the first time, and it stores the first bitmap loaded for
 * each URI in map. Both collections last as long as the listener instance.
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

/**
 * Fades each URI in only on its first display and keeps the first bitmap loaded for each URI.
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	public Map<String, Bitmap> map = new HashMap<String, Bitmap>();

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null) {
			// The cast requires the target view to be an ImageView.
			ImageView imageView = (ImageView) view;
			if (!displayedImages.contains(imageUri)) {
				// A 500 ms fade, run only when the URI is not in the list yet.
				FadeInBitmapDisplayer.animate(imageView, 500);
				displayedImages.add(imageUri);
			}
			// Later loads of the same URI leave the stored bitmap in place. This map is a plain
			// HashMap, unlike the synchronized list.
			if (!map.containsKey(imageUri)) {
				map.put(imageUri, loadedImage);
			}
		}
	}
}
