/*
 * Gallery adapter that builds one 1500×1500 ImageView per bitmap up front in createReflectedImages
 * and returns those views from getView. Each view holds a new ARGB_8888 bitmap of the source size,
 * with a copy of the source drawn at its origin. createReflectedImages must run before the gallery
 * asks for views; until then every slot is empty.
 */
package com.solvetra.o2o.users.uictrl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.solvetra.o2o.users.bean.ShopDetailBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.http.HttpPara;

import java.util.List;

public class ImageAdapter extends BaseAdapter {

	private Context mContext;
	private List<Bitmap> bitmaps;
	private ImageView[] mImages;
	int mGalleryItemBackground;

	public ImageAdapter(Context c, List<Bitmap> images) {
		mContext = c;
		bitmaps = images;
		// The array has one slot per bitmap, and slots that are never filled stay null.
		mImages = new ImageView[images.size()];
	}

	public boolean createReflectedImages() {

		int index = 0;
		for (Bitmap originalImage : bitmaps) {
			// A null entry is replaced by the first bitmap. For example, [A, null, B] fills the
			// slots with A, A and B, while [null, B] skips the first entry, puts B in slot 0 and
			// leaves slot 1 null.
			if (originalImage == null) {
				originalImage = bitmaps.get(0);
			}
			if (originalImage != null) {
				int width = originalImage.getWidth();
				int height = originalImage.getHeight();
				Matrix matrix = new Matrix();

				Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0,
						0, width, height, null, true);

				Bitmap bitmapWithReflection = Bitmap.createBitmap(width,
						height, Bitmap.Config.ARGB_8888);

				Canvas canvas = new Canvas(bitmapWithReflection);
				canvas.drawBitmap(reflectionImage, 0, 0, null);

				ImageView ig = new ImageView(mContext);
				ig.setImageBitmap(bitmapWithReflection);
				ig.setLayoutParams(new Gallery.LayoutParams(1500, 1500));
				// index advances only when a view is made, so each skipped entry shifts the later
				// images down one slot.
				mImages[index++] = ig;
			}
		}
		return true;
	}

	private Resources getResources() {
		return null;
	}

	public int getCount() {
		return bitmaps.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the bitmap.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
	
		// Returns the same prebuilt view every time, or an empty one for a slot left unfilled;
		// convertView is not used.
		return mImages[position] != null ? mImages[position] : new ImageView(mContext);
	}

	/**
	 * Always returns 0.
	 */
	public float getScale(boolean focused, int offset) {

		return Math.max(0, 0);
	}


	/**
	 * Fetches shop details for params[0] and Config.SHOPID on a background thread. The result is
	 * not used after it returns.
	 */
	class DetailTask extends AsyncTask<String, Void, ShopDetailBean> {

		@Override
		protected void onPostExecute(final ShopDetailBean result) {
			super.onPostExecute(result);
		}

		@Override
		protected ShopDetailBean doInBackground(String... params) {
			return HttpPara.HttpShopDetail(params[0],
					Config.SHOPID + "");

		}

	}

}
