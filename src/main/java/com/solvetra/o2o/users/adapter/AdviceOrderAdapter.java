/*
 * Backs a list of order notices, where each row shows a product image, a shop logo, a status
 * label, a time, the shop name and a product summary built from one notice. Rows reuse their views
 * through ViewHolder. Each image is set straight from the listener's bitmap map when its full URL
 * is already a key there, and is otherwise requested from ImageLoader. Tapping a row opens order
 * tracking for that order and starts LayoutTask, which deletes the notice from the notice database
 * in the background and then drops it from the list. When that leaves the list empty, it also
 * finishes the host activity.
 */
package com.solvetra.o2o.users.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.NoticeBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.database.LinkmanManager;
import com.solvetra.o2o.users.database.NoticeManager;
import com.solvetra.o2o.users.ui.OrderTrackNewActivity;
import com.solvetra.o2o.users.util.AnimateFirstDisplayListener;
import com.solvetra.o2o.users.util.MathUtil;
import com.solvetra.o2o.users.util.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AdviceOrderAdapter extends BaseAdapter {
	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	Context context;
	/**
	 * Starts as an empty list. SetList and the two-argument constructor replace it with the
	 * caller's own list object, not a copy, so changes made through either reference are seen by
	 * the other.
	 */
	List<NoticeBean> list = new ArrayList<NoticeBean>();
	/**
	 * Reassigned on every getView call, so it only refers to the row currently being bound.
	 */
	ViewHolder holder;
	public List<String> displayedImages = Collections
	        .synchronizedList(new LinkedList<String>());

	public Map<String, Bitmap> map = new HashMap<String, Bitmap>();

	public AdviceOrderAdapter(Context context) {
		this.context = context;
	}

	public AdviceOrderAdapter(Context context, List<NoticeBean> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Takes the list by reference and redraws.
	 */
	public void SetList(List<NoticeBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * A null or empty argument adds nothing but still triggers a redraw.
	 */
	public void addList(List<NoticeBean> list) {
		if (list != null && list.size() > 0) {
			this.list.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * Inserts the whole batch at the front in its own order; for example, [C] plus [A, B] gives
	 * [A, B, C].
	 */
	public void addTopList(List<NoticeBean> list) {
		if (list != null && list.size() > 0) {
			this.list.addAll(0, list);
		}
		notifyDataSetChanged();
	}

	public void addBean(NoticeBean bean) {
		list.add(bean);
		notifyDataSetChanged();
	}

	/**
	 * Puts the new notice first, then removes the last other entry with the same orderId. Example:
	 * [A(7), B(5)] plus D(5) becomes [D, A, B], the loop leaves boo at 2, and B is removed, giving
	 * [D, A]. When no other entry matches, boo stays 0, which is the new notice's own index, so
	 * nothing is removed.
	 */
	public void addTopBean(NoticeBean bean) {
		list.add(0, bean);
		int boo = 0;

		// drop an older entry for the same order
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).data.orderId == bean.data.orderId) {
				boo = i;
			}
		}
		if (boo != 0) {
			list.remove(boo);
		}
		notifyDataSetChanged();
	}

	public List<NoticeBean> getList() {
		return list;
	}

	@Override
	public int getCount() {
		// A null list, which SetList(null) can leave, counts as zero rows.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they shift whenever entries are inserted at the top.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
			        R.layout.advice_order_adapter, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NoticeBean bean = new NoticeBean();
		bean = list.get(position);
		// The URL is Config.ImgServer + imgUrl + Config.ImgLast, and the same string is the key
		// checked in the listener's map, so a hit sets the stored bitmap without a load.
		if (bean.data.product.imgUrl != null
		        && bean.data.product.imgUrl.length() > 0) {
			if (!animateFirstListener.map
			        .containsKey(Config.ImgServer + bean.data.product.imgUrl
			                + Config.ImgLast)) {
				ImageLoader.getInstance().displayImage(
				        Config.ImgServer + bean.data.product.imgUrl
				                + Config.ImgLast, holder.productimg,
				        OptionsUtil.getOptions(), animateFirstListener);
			} else {
				// A load still pending for this recycled view is cancelled, so it can't land
				// later.
				ImageLoader.getInstance().cancelDisplayTask(holder.productimg);
				holder.productimg
				        .setImageBitmap(animateFirstListener.map
				                .get(Config.ImgServer
				                        + bean.data.product.imgUrl
				                        + Config.ImgLast));
			}
		} else {
			// With no image path, an empty URI is still handed to the loader with the same options
			// and listener, so the loader decides what this recycled view shows rather than the
			// previous row.
			ImageLoader.getInstance().displayImage("", holder.productimg,
			        OptionsUtil.getOptions(), animateFirstListener);
		}

		// The status id is an index into both status tables; ids whose entry is an empty string
		// leave the label blank.
		holder.type.setText(typey[bean.data.status._id]);

		// Zero is treated as "no timestamp" and clears the text, so a recycled row does not keep
		// an older time.
		if (bean.data.createTime != 0L) {
			holder.time.setText(MathUtil.getOrderDate(bean.data.createTime));
		} else {
			holder.time.setText("");
		}

		// Same cache-or-load pattern as the product image, but with the oval options for the logo.
		if (bean.data.shop.logo != null && bean.data.shop.logo.length() > 0) {
			if (!animateFirstListener.map.containsKey(Config.ImgServer
			        + bean.data.shop.logo + Config.ImgLast)) {
				ImageLoader.getInstance().displayImage(
				        Config.ImgServer + bean.data.shop.logo
				                + Config.ImgLast, holder.shopimg,
				        OptionsUtil.getOptionsAdviceOval(), animateFirstListener);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.shopimg);
				holder.shopimg
				        .setImageBitmap(animateFirstListener.map
				                .get(Config.ImgServer + bean.data.shop.logo
				                        + Config.ImgLast));
			}
		} else {
			ImageLoader.getInstance().displayImage("", holder.shopimg,
			        OptionsUtil.getOptionsAdviceOval(), animateFirstListener);
		}

		if (bean.data != null && bean.data.shop != null
		        && bean.data.shop.name != null) {
			holder.shopname.setText("" + bean.data.shop.name);
		}

		// Trace: name "Tea", num 3, status id 5 and reason "late" give 所购买的Tea...，共3件商品， followed
		// by types[5] and 【late】. With num 1 the ellipsis is replaced by a plain comma, and any
		// other id adds no reason.
		holder.productname.setText("所购买的"
		        + bean.data.product.name
		        + ""
		        + ((bean.data.product.num > 1) ? "...，" : ",")
		        + "共"
		        + bean.data.product.num
		        + "件商品，"
		        + types[bean.data.status._id]
		        + (bean.data.status._id == 5 && bean.data.status.reason != null ? "【"
		                + bean.data.status.reason + "】"
		                : ""));

		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The order id is narrowed to int for the "track" extra.
				Intent intent = new Intent(context, OrderTrackNewActivity.class);
				intent.putExtra("track",
				        (int) list.get(position).data.orderId);
				context.startActivity(intent);
				// pos hands the clicked position to LayoutTask, which keeps that notice.
				pos = position;
				// Runs on the shared thread pool rather than the serial default executor, so the
				// delete does not queue behind other AsyncTasks.
				new LayoutTask().executeOnExecutor(
				        AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		return convertView;
	}

	private int pos;

	/**
	 * Removes the clicked notice from the database on a worker thread, then from the list on the
	 * main thread, and invalidates the view.
	 */
	class LayoutTask extends AsyncTask<Void, Void, Void> {
		NoticeBean bean = list.get(pos);

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Removal is by object, so it still finds the notice if rows were inserted above it
			// while the task ran.
			list.remove(bean);
			// An emptied list also clears the stored order through LinkmanManager and closes the
			// screen. The context must be an Activity here because it is cast.
			if (list.size() == 0) {
				LinkmanManager dbmanager = new LinkmanManager(context);
				dbmanager.removeOrder();
				Activity mActivity = (Activity) context;
				mActivity.finish();
			}
			notifyDataSetInvalidated();
		}

		@Override
		protected Void doInBackground(Void... params) {
			NoticeManager db = new NoticeManager(context);
			db.delete(bean.data.orderId, bean.type);

			return null;
		}
	}

	/**
	 * Indexed by status._id; positions holding an empty string have no wording.
	 */
	public static String[] types = new String[] { "", "", "商家已发货", "交易完成", "",
	        "已被商家取消订单", "因超时未处理被关闭", "订单完成", "", "", };

	/**
	 * Short label for the type view, indexed the same way as types.
	 */
	public static String[] typey = new String[] { "", "", "发货", "交易完成", "", "取消",
	        "关闭", "完成", "", };

	/**
	 * Looks up each row's views once at inflation; getView reads the holder back from the row's
	 * tag.
	 */
	class ViewHolder {
		ImageView shopimg;
		TextView type;
		TextView time;
		ImageView productimg;
		TextView productname;
		TextView shopname;

		RelativeLayout layout;

		ViewHolder(View view) {
			shopimg = (ImageView) view.findViewById(R.id.order_shopimg);
			type = (TextView) view.findViewById(R.id.order_type);
			time = (TextView) view.findViewById(R.id.order_time);
			productimg = (ImageView) view.findViewById(R.id.order_productimg);
			productname = (TextView) view.findViewById(R.id.order_productname);
			shopname = (TextView) view.findViewById(R.id.order_shopname);
			layout = (RelativeLayout) view.findViewById(R.id.order_layout);
		}
	}
}
