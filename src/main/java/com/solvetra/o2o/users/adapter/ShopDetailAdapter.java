/*
 * Backs the product gallery. SetList stores image paths, and getCount reports Integer.MAX_VALUE
 * when there are any, so the Gallery can scroll without end. getItem and getView map each position
 * back to a path modulo the image count, and ImageViews are built in code and reused from
 * convertView.
 */
package com.solvetra.o2o.users.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.util.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Product images for the detail gallery. With images the gallery loops (positions are taken
 * modulo the image count, as ShopDetailActivity does for its dots); without, one default picture.
 */
public class ShopDetailAdapter extends BaseAdapter {
	Context context;
	List<String> list = new ArrayList<String>();

	public ShopDetailAdapter(Context context) {
		this.context = context;
	}

	public void SetList(List<String> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Null-safe count of real images; every other method branches on it.
	 */
	private int size() {
		return list != null ? list.size() : 0;
	}

	@Override
	public int getCount() {
		// E.g. 3 images give MAX_VALUE positions, and 0 images give one slot for the default
		// picture.
		return size() > 0 ? Integer.MAX_VALUE : 1;
	}

	@Override
	public Object getItem(int position) {
		// E.g. position 7 with 3 images gives list.get(1).
		return size() > 0 ? list.get(position % size()) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the ImageView the gallery hands back; only the first call for a slot builds one
		// and sets its scale and size.
		ImageView img = (ImageView) convertView;
		if (img == null) {
			img = new ImageView(context);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			img.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
					Gallery.LayoutParams.MATCH_PARENT));
		}
		if (size() > 0) {
			// getItem already wraps the position, so the URL is prefix + path + ImgLast5.
			ImageLoader.getInstance().displayImage(Config.ImgServer + getItem(position) + Config.ImgLast5,
					img, OptionsUtil.getOptions());
		} else {
			img.setImageResource(R.drawable.icon_product);
		}
		return img;
	}
}
