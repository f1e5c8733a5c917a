/*
 * Backs the followed-shops grid: SetList installs the rows and getView binds each AttentionBean to
 * a recycled advice_two_adapter cell with three click targets. The left icon packs the bean into a
 * TcpUsersBean marked as followed and opens the chat screen, while the cell opens the shop's
 * product screen with the user's stored location. The right icon records its row in pos and opens
 * AttentionDialog with this adapter. onDialogOk starts CancelTask off the main thread, which asks
 * the server to unfollow the shop at pos, marks the local contact unfollowed on success, and then
 * drops the row.
 */
package com.solvetra.o2o.users.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.AttentionBean;
import com.solvetra.o2o.users.bean.TcpUserIdBean;
import com.solvetra.o2o.users.bean.TcpUsersBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.database.LinkmanManager;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.ui.AdviceSocketActivity;
import com.solvetra.o2o.users.ui.ShopProductX1Activity;
import com.solvetra.o2o.users.uictrl.AttentionDialog;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MyToast;
import com.solvetra.o2o.users.util.AnimateFirstDisplayListener;
import com.solvetra.o2o.users.util.MathUtil;
import com.solvetra.o2o.users.util.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Followed-shop grid (AdviceTwoAdapter's rows for AttentionBean): the left icon opens the chat,
 * the right icon asks through AttentionDialog and unfollows, the cell opens the shop.
 */
public class AttentionAdapter extends BaseAdapter {
	Context context;
	/**
	 * Never null: it starts empty and SetList swaps a null argument for an empty list, so getCount
	 * needs no null check.
	 */
	List<AttentionBean> list = new ArrayList<AttentionBean>();
	/**
	 * Shared with the right-icon handler, which reads its map with the URL imgUrl builds, so the
	 * dialog gets the image already loaded for that shop, or null if none is stored.
	 */
	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Row of the last right-icon tap; CancelTask reads this index both in doInBackground and in
	 * onPostExecute.
	 */
	private int pos;
	/**
	 * Holder of the cell being bound; getView reassigns it on every call.
	 */
	ViewHolder holder;

	public AttentionAdapter(Context context) {
		this.context = context;
	}

	public void SetList(List<AttentionBean> list) {
		this.list = list != null ? list : new ArrayList<AttentionBean>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so ids shift after SetList or a removal.
		return position;
	}

	private String imgUrl(AttentionBean bean) {
		// Full image URL: server prefix, the bean's relative path, then the ImgLast_Two suffix;
		// the same string is the key for the animateFirstListener.map lookup.
		return Config.ImgServer + bean.imgUrl + Config.ImgLast_Two;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates only when the list has no view to recycle; otherwise the ViewHolder stored as
		// the tag saves the findViewById calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.advice_two_adapter, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AttentionBean bean = list.get(position);
		// A missing or empty imgUrl gives the loader an empty URI, not a URL made of only the
		// server prefix and suffix.
		ImageLoader.getInstance().displayImage(bean.imgUrl != null && bean.imgUrl.length() > 0 ? imgUrl(bean) : "",
				holder.img, OptionsUtil.getOptionAttention(), animateFirstListener);
		holder.name.setText(bean.nick);
		holder.distance.setText(MathUtil.getDistance(bean.distance));
		// Listeners are set again on every bind because a recycled cell still carries the
		// listeners of its earlier row; each one closes over this call's final bean and position.
		holder.left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TcpUsersBean user = new TcpUsersBean();
				TcpUserIdBean idBean = new TcpUserIdBean();
				// Concatenation turns _id into a String, whatever its type on AttentionBean.
				idBean._id = bean._id + "";
				idBean._shopId = bean._shopId;
				idBean.nick = bean.nick;
				idBean.imgUrl = bean.imgUrl;
				idBean.onOffLine = bean.onOffLine;
				user._shopUserId = idBean;
				user.distance = bean.distance;
				// Every row in this grid is a followed shop, so the chat opens with the follow
				// flag on.
				user.isFollow = "on";
				Intent intent = new Intent(context, AdviceSocketActivity.class);
				intent.putExtra("socket", user);
				intent.putExtra("socketpage", 0);
				context.startActivity(intent);
			}
		});
		holder.right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saved before the dialog opens, because onDialogOk takes no argument and pos is
				// how it knows the row.
				pos = position;
				new AttentionDialog(context, R.style.cart_dialog, AttentionAdapter.this,
						animateFirstListener.map.get(imgUrl(bean))).show();
			}
		});
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShopProductX1Activity.class);
				intent.putExtra("product", bean._shopId);
				intent.putExtra("productname", bean.nick);
				// Passes the user's current location and address from Config, not the shop's.
				intent.putExtra("lat", Config.LAT);
				intent.putExtra("lng", Config.LNG);
				intent.putExtra("addr", Config.ADDR);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Views of one cell, looked up once when the cell is inflated.
	 */
	class ViewHolder {
		ImageView img, left, right;
		TextView name, distance;
		View layout;

		ViewHolder(View view) {
			img = (ImageView) view.findViewById(R.id.advice_two_img);
			name = (TextView) view.findViewById(R.id.advice_two_name);
			distance = (TextView) view.findViewById(R.id.advice_two_distance);
			left = (ImageView) view.findViewById(R.id.advice_two_left);
			right = (ImageView) view.findViewById(R.id.advice_two_right);
			layout = view.findViewById(R.id.advice_two_layout);
		}
	}

	/** Unfollows the shop whose right icon was tapped last. */
	public void onDialogOk() {
		// The loading dialog stays up until onPostExecute cancels it, whatever the outcome.
		LoadDialog.getInstance().showDialog(context);
		// THREAD_POOL_EXECUTOR lets the request run alongside other AsyncTasks instead of queuing
		// behind them on the serial executor.
		new CancelTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	class CancelTask extends AsyncTask<Void, Void, InvokeResult<String>> {
		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			// pos and list are read on the background thread; the row itself is removed later, on
			// the main thread.
			InvokeResult<String> result = HttpPara.HttpShopAdviceX1(list.get(pos)._id + "");
			if (result != null && "SUCCESS".equals(result.result)) {
				// The local follow flag is set to off only after the server answers SUCCESS, so
				// the contact table follows the server's state.
				new LinkmanManager(context).updateIsfollow(list.get(pos)._id + "", Config.userId, "off");
			}
			return result;
		}

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			// Three outcomes: null shows msg0, SUCCESS removes the row, and any other result shows
			// msg2 and keeps the row.
			if (result == null) {
				MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG).show();
			} else if ("SUCCESS".equals(result.result)) {
				// Removing at pos moves later rows up by one; notifyDataSetChanged rebinds them so
				// their listeners capture their new positions.
				list.remove(pos);
				notifyDataSetChanged();
			} else {
				MyToast.makeText(context, R.string.msg2, Toast.LENGTH_LONG).show();
			}
		}
	}
}
