/*
 * Binds a list of shops, each row showing a logo, name, distance, a closed overlay and two summary
 * lines built from the shop's activities. Type 1 activities are discounts, and type 2 activities
 * carry spend-and-reduce rules. SetList sorts each shop's activities by rebate and their rules by
 * threshold, and builds a FlowLayout of discount tags per position in viewMap. getView caches the
 * summary strings per shop id and reuses bitmaps held by AnimateFirstDisplayListener. A row tap
 * opens ShopProductX1Activity using data from the hosting ShopFindActivity, so context must be
 * that activity.
 */
package com.solvetra.o2o.users.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iiseeuu.asyncimage.widget.AsyncImageView;
import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.ShopActivitiesBean;
import com.solvetra.o2o.users.bean.ShopBean;
import com.solvetra.o2o.users.bean.ShopRuleBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.ui.ShopFindActivity;
import com.solvetra.o2o.users.ui.ShopProductX1Activity;
import com.solvetra.o2o.users.uictrl.FlowLayout;
import com.solvetra.o2o.users.util.MathUtil;
import com.solvetra.o2o.users.util.OptionsUtil;
import com.solvetra.o2o.users.util.RecentBitmaps;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ShopFindAdapter extends BaseAdapter {
	/**
	 * One listener serves every row, so its bitmap cache covers the whole adapter.
	 */
	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();

	Context context;
	List<ShopBean> list = new ArrayList<ShopBean>();
	ViewHolder holder;

	/**
	 * Maps a position to the image URL last requested for it, so a rebind with the same URL skips
	 * a new load while the listener still holds its bitmap.
	 */
	private Map<Integer, Object> map = new HashMap<Integer, Object>();
	/**
	 * Keys are a shop _id followed by "man" or "rule". Entries are never removed, so a shop id
	 * already seen keeps its first summary text across SetList and addList.
	 */
	private Map<String, String> activitiesMap = new HashMap<String, String>();
	/**
	 * Position-keyed discount tag containers; SetList clears it and fills it again.
	 */
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();
	DisplayImageOptions options;

	public ShopFindAdapter(Context context) {
		this.context = context;
	}

	public ShopFindAdapter(Context context, List<ShopBean> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Returns the _id of the last shop, or 0 when the list is empty.
	 */
	public int getBottomId() {
		return getCount() > 0 ? list.get(getCount() - 1)._id : 0;
	}

	public void SetList(List<ShopBean> list) {
		viewMap.clear();

		// A null argument becomes an empty list, so getCount and getItem keep working.
		if (list == null) {
			list = new ArrayList<ShopBean>();
		}
		for (int i = 0; i < list.size(); i++) {
			ShopBean bean = list.get(i);
			if (bean == null || bean.activities == null
					|| bean.activities.size() < 1) {
				continue;
			}

			View FlowView = null;
			FlowLayout flowLayout = null;
			// True until the first type 1 activity inflates the container, so each shop gets at
			// most one FlowLayout, holding all of its discount tags.
			boolean boo = true;

			// Sorts by rebate in ascending order: rebates 9.5 and 8 give 8 first, so the lowest
			// rebate becomes the first tag and the first entry in the summary text.
			Collections.sort(bean.activities, new ActivitiesValues());

			for (ShopActivitiesBean shopBean : bean.activities) {
				if (shopBean._activityTypeId == 1) {
					if (boo) {
						FlowView = (FlowLayout) LayoutInflater.from(context)
								.inflate(R.layout.flowlayout, null);
						flowLayout = (FlowLayout) FlowView
								.findViewById(R.id.flowlayout);
						boo = false;
					}

					View rateLayout = LayoutInflater.from(context).inflate(
							R.layout.shop_item_rate_layout, null);
					TextView rateNum = (TextView) rateLayout
							.findViewById(R.id.rate_num);
					TextView rateName = (TextView) rateLayout
							.findViewById(R.id.rate_name);

					// A rebate of 8 shows as "8折".
					rateNum.setText(shopBean.rebate + "折");
					rateName.setText(shopBean.name);
					flowLayout.addView(rateLayout);

				} else if (shopBean._activityTypeId == 2) {
					if (shopBean.rule != null && shopBean.rule.size() > 0) {
						Collections.sort(shopBean.rule, new ShopRuleValues());
					}
				}
			}

			// Only shops with at least one type 1 activity get an entry, and the key is the shop's
			// index in the new list.
			if (FlowView != null && flowLayout != null) {
				viewMap.put(i, FlowView);
			}
		}

		this.list = list;
		notifyDataSetChanged();
		this.list = list == null ? new ArrayList<ShopBean>() : list;
		notifyDataSetChanged();
	}

	/**
	 * A null or empty list only triggers a refresh. Appended shops are not sorted and get no
	 * viewMap entry, unlike shops passed to SetList.
	 */
	public void addList(List<ShopBean> list) {
		if (list != null && list.size() > 0) {
			this.list.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void addBean(ShopBean bean) {
		list.add(bean);
		notifyDataSetChanged();
	}

	/**
	 * Returns the adapter's own list object, so changes made through it show after the next
	 * notify.
	 */
	public List<ShopBean> getList() {
		return this.list;
	}

	@Override
	public int getCount() {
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
					R.layout.shop_adapter, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ShopBean bean = new ShopBean();
		bean = list.get(position);

		if (bean.imgUrl != null && bean.imgUrl.length() > 0) {
			// The image is reloaded when this position last showed a different URL or the listener
			// holds no bitmap for it (not loaded yet, failed or dropped). Otherwise the kept bitmap
			// is reused.
			if (!bean.imgUrl.equals(map.get(position))
					|| !animateFirstListener.map.containsKey(Config.ImgServer
							+ bean.imgUrl + Config.ImgLast)) {
				ImageLoader.getInstance().displayImage(
						Config.ImgServer + bean.imgUrl + Config.ImgLast,
						holder.img, OptionsUtil.getOptionsShopOval(),
						animateFirstListener);
				map.put(position, bean.imgUrl);
			} else {
				// A load still pending on this recycled view would later show another shop's image.
				ImageLoader.getInstance().cancelDisplayTask(holder.img);
				holder.img
						.setImageBitmap(animateFirstListener.map.get(Config.ImgServer
								+ bean.imgUrl + Config.ImgLast));
			}

		} else {
			ImageLoader.getInstance().displayImage("", holder.img,
					OptionsUtil.getOptionsShopOval(), animateFirstListener);
		}

		// Only the exact value "on" hides the overlay; null or any other status shows it.
		if ("on".equals(bean.traStatus)) {
			holder.black.setVisibility(View.GONE);
		} else {
			holder.black.setVisibility(View.VISIBLE);
		}
		holder.distance.setText(MathUtil.getShopDistance(bean.dis));
		holder.name.setText(bean.name);

		// The listener reads list at click time by position, so it uses whatever shop holds that
		// index when tapped.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShopFindActivity activity = (ShopFindActivity) context;
				Intent intent = new Intent(context, ShopProductX1Activity.class);
				intent.putExtra("product", list.get(position)._id);
				intent.putExtra("productname", list.get(position).name);
				intent.putExtra("productdis", list.get(position).dis);
				intent.putExtra("addr", activity.addr);
				intent.putExtra("lat", activity.lat);
				intent.putExtra("lng", activity.lng);
				context.startActivity(intent);
			}
		});

		String rateStr = "";
		String manStr = "";

		if (bean.activities != null && bean.activities.size() > 0) {
			// Builds both strings only the first time a shop id is bound, then reuses them from
			// activitiesMap.
			if (!activitiesMap.containsKey(bean._id+"man")) {
				for (ShopActivitiesBean shopBean : bean.activities) {
					if (shopBean._activityTypeId == 1) {
						// Rebate 8 with name "A" appends "[8折]A ", leaving a trailing space after
						// each entry.
						rateStr = rateStr + "[" + shopBean.rebate + "折]" + shopBean.name + " "; 
					} else if (shopBean._activityTypeId == 2 && shopBean.rule != null) {

						for (ShopRuleBean ruleBean : shopBean.rule) {
							// Rules with man 100, song 20 and man 200, song 50 give "满100减20,
							// 满200减50". A separator is added only after the first rule.
							manStr = manStr
									+ (manStr.length() > 0 ? ", " : "") + "满"
									+ ruleBean.man + "减" + ruleBean.song;
						}
					}
				}
				
				// Empty strings are cached as well, so a shop with no type 2 rules is not scanned
				// again.
				activitiesMap.put(bean._id+"man", manStr);
				activitiesMap.put(bean._id+"rule", rateStr);
				
			} else {
				rateStr = activitiesMap.get(bean._id+"rule");
				manStr = activitiesMap.get(bean._id+"man");
			}
		}

		// Shops without activities leave both strings empty, which hides both summary layouts.
		if (manStr.length() < 1) {
			holder.manLayout.setVisibility(View.GONE);
		} else {
			holder.manLayout.setVisibility(View.VISIBLE);
		}

		if (rateStr.length() < 1) {
			holder.rateLayout.setVisibility(View.GONE);
		} else {
			holder.rateLayout.setVisibility(View.VISIBLE);
		}
		
		holder.man.setText(manStr);
		holder.rate.setText(rateStr);
		
		return convertView;
	}

	/**
	 * Orders rules by their man value in ascending order, compared as doubles; equal values return
	 * 0.
	 */
	public final class ShopRuleValues implements Comparator<ShopRuleBean> {

		@Override
		public int compare(ShopRuleBean o1, ShopRuleBean o2) {
			double man1 = o1.man;
			double man2 = o2.man;
			if (man2 < man1)
				return 1;
			if (man2 > man1)
				return -1;
			return 0;
		}
	}

	/**
	 * Orders activities by rebate in ascending order, compared as doubles.
	 */
	public final class ActivitiesValues implements Comparator<ShopActivitiesBean> {

		@Override
		public int compare(ShopActivitiesBean o1, ShopActivitiesBean o2) {
			double rebate1 = o1.rebate;
			double rebate2 = o2.rebate;
			if (rebate2 < rebate1)
				return 1;
			if (rebate2 > rebate1)
				return -1;
			return 0;
		}
	}

	class ViewHolder {
		TextView name;
		TextView distance;
		TextView rate;
		TextView starting;
		TextView man;
		AsyncImageView img;
		LinearLayout black;
		FrameLayout layout;
		LinearLayout rateLayout;
		LinearLayout manLayout;

		ViewHolder(View view) {
			img = (AsyncImageView) view.findViewById(R.id.shop_img);
			name = (TextView) view.findViewById(R.id.shop_name);
			distance = (TextView) view.findViewById(R.id.shop_distance);
			starting = (TextView) view.findViewById(R.id.shop_starting);
			layout = (FrameLayout) view.findViewById(R.id.shop_layout);
			black = (LinearLayout) view.findViewById(R.id.shop_black);
			man = (TextView) view.findViewById(R.id.shop_man);
			rate = (TextView) view.findViewById(R.id.shop_rate);
			rateLayout = (LinearLayout) view.findViewById(R.id.shop_rate_layout);
			manLayout = (LinearLayout) view.findViewById(R.id.shop_man_layout);
		}

	}

	/**
	 * Fades an image in over 500 ms the first time its URI loads. It also keeps the first loaded
	 * bitmap per URI, for the 20 URIs used last, so getView can reuse it; older ones are loaded
	 * again.
	 */
	class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		public Map<String, Bitmap> map = new RecentBitmaps();
		/**
		 * Every distinct URI that has been shown is added and never removed; only its first
		 * appearance triggers the fade.
		 */
		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap is ignored, so no fade runs and nothing is cached.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}

				// The first bitmap stored for a URI is kept, and later loads of the same URI do
				// not replace it.
				if (!map.containsKey(imageUri)) {
					map.put(imageUri, loadedImage);
				}
			}
		}
	}
}
