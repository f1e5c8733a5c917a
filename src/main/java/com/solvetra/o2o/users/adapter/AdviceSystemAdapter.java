/*
 * Shows system messages as a list, one row per message with its formatted time and text, reusing
 * row views through ViewHolder. The last row hides its bottom view and every other row shows it.
 * An inner image-loading listener fades an image in the first time its URI completes and stores
 * the loaded bitmap in the adapter's public map under a prefixed key.
 */
package com.solvetra.o2o.users.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.SystemBean;
import com.solvetra.o2o.users.util.MathUtil;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AdviceSystemAdapter extends BaseAdapter {
	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	Context context;
	/**
	 * Replaced by the caller's own list, not a copy, in SetList and the two-argument constructor.
	 */
	List<SystemBean> list = new ArrayList<SystemBean>();;
	ViewHolder holder;
	public List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());

	public Map<String, Bitmap> map = new HashMap<String, Bitmap>();

	public AdviceSystemAdapter(Context context) {
		this.context = context;
	}

	public AdviceSystemAdapter(Context context, List<SystemBean> list) {
		this.context = context;
		this.list = list;
	}

	public void SetList(List<SystemBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void addList(List<SystemBean> list) {
		if (list != null && list.size() > 0) {
			this.list.addAll(list);
		}
		notifyDataSetChanged();
	}
	
	public void addTopList(List<SystemBean> list) {
		if (list != null && list.size() > 0) {
			this.list.addAll(0, list);
		}
		notifyDataSetChanged();
	}

	public void addBean(SystemBean bean) {
		list.add(bean);
		notifyDataSetChanged();
	}

	/**
	 * Unlike addBean, this puts the message at the front, so it shows as the first row.
	 */
	public void addTopBean(SystemBean bean) {
		list.add(0, bean);
		notifyDataSetChanged();
	}

	public List<SystemBean> getList() {
		return list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.advice_system_adapter, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SystemBean bean = new SystemBean();
		bean = list.get(position);
		// INVISIBLE hides the view but keeps its space in the layout. Both branches are needed
		// because a recycled row may come from either case.
		if (position == list.size() - 1) {
			holder.bottom.setVisibility(View.INVISIBLE);
		} else {
			holder.bottom.setVisibility(View.VISIBLE);
		}
		
		holder.time.setText(MathUtil.getSystemDate(bean.createTime));
		holder.text.setText(bean.msg);

		return convertView;
	}

	class ViewHolder {
		TextView top;
		TextView time;
		TextView bottom;
		TextView text;

		ViewHolder(View view) {
			top = (TextView) view.findViewById(R.id.system_top);
			time = (TextView) view.findViewById(R.id.system_time);
			bottom = (TextView) view.findViewById(R.id.system_bottom);
			text = (TextView) view.findViewById(R.id.system_text);
		}
	}

	/**
	 * displayedImages and map belong to the enclosing adapter, so every load this listener handles
	 * feeds the same two collections.
	 */
	class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The 500 ms fade-in plays only the first time a URI completes; later loads of
				// that URI appear without it.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
				// Keys carry the "AdviceOrderActivity" prefix. The first bitmap stored for a URI
				// is kept, so repeat loads do not replace it.
				if (!map.containsKey("AdviceOrderActivity" + imageUri)) {
					map.put("AdviceOrderActivity" + imageUri, loadedImage);
				}
			}
		}
	}
}
