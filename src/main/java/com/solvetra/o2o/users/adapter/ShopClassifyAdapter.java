/*
 * Shows a shop's product categories as a single-choice list and reports the chosen category to the
 * hosting screen. The row whose position equals pos gets a visible check mark and blue text; all
 * other rows get grey text and a hidden check. Tapping a name stores that position, hides the show
 * layout, redraws the rows and passes the category's _id to ShopProductActivity.setItem, so
 * context must be that activity. The nested ProductTask turns a product-list result into toasts
 * and into the list of the ShopProductAdapter passed in.
 */
package com.solvetra.o2o.users.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.ShopProTypeBean;
import com.solvetra.o2o.users.bean.ShopProductBean;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.ui.ShopProductActivity;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MyToast;

import java.util.ArrayList;
import java.util.List;

public class ShopClassifyAdapter extends BaseAdapter {

	Context context;
	ShopProductAdapter adapter;
	int shopId = 0;
	List<ShopProTypeBean> list = new ArrayList<ShopProTypeBean>();
	/**
	 * Position of the highlighted row; it starts at 0, so the first category is marked until
	 * another is tapped.
	 */
	int pos = 0;
	/**
	 * Shared by all rows and reassigned on every getView call, so it only refers to the row
	 * currently being bound.
	 */
	ViewHolder holder;

	ListView listview;
	LinearLayout show;

	public ShopClassifyAdapter(Context context, ShopProductAdapter adapter,
			int shopId, ListView listview, LinearLayout show) {
		this.context = context;
		this.adapter = adapter;
		this.shopId = shopId;
		this.listview = listview;
		this.show = show;
	}

	public ShopClassifyAdapter(Context context, List<ShopProTypeBean> list,
			ShopProductAdapter adapter, int shopId, ListView listview,
			LinearLayout show) {
		this.context = context;
		this.list = list;
		this.adapter = adapter;
		this.shopId = shopId;
		this.listview = listview;
		this.show = show;
	}

	/**
	 * The old list object is emptied before the swap, so a caller still holding it, such as one
	 * given to the second constructor, sees it empty.
	 */
	public void SetList(List<ShopProTypeBean> list) {
		this.list.clear();
		this.list = list;
		this.notifyDataSetChanged();
	}

	public void addBean(ShopProTypeBean bean) {
		list.add(bean);
		this.notifyDataSetChanged();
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
					R.layout.shop_classify_adapter, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ShopProTypeBean bean = new ShopProTypeBean();
		bean = list.get(position);

		holder.name.setText(bean.name);
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		// Both branches set check visibility and text colour, because a recycled row keeps
		// whatever state its previous position left.
		if (pos == position) {
			holder.check.setVisibility(View.VISIBLE);
			holder.name.setTextColor(Color.parseColor("#007aff"));
		} else {
			holder.check.setVisibility(View.INVISIBLE);
			holder.name.setTextColor(Color.parseColor("#555555"));
		}

		holder.name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position is captured per row, so tapping row 2 sets pos to 2, and
				// notifyDataSetChanged moves the highlight there.
				pos = position;
				show.setVisibility(View.GONE);
				notifyDataSetChanged();
				((ShopProductActivity) context)
						.setItem(list.get(position)._id);
			}
		});

		return convertView;
	}

	class ViewHolder {
		LinearLayout layout;
		TextView name;
		ImageView check;

		ViewHolder(View view) {
			name = (TextView) view.findViewById(R.id.classify_name);
			layout = (LinearLayout) view.findViewById(R.id.classify_layout);
			check = (ImageView) view.findViewById(R.id.classify_check);
		}
	}

	class ProductTask extends
			AsyncTask<String, Void, InvokeResult<List<ShopProductBean>>> {

		@Override
		protected InvokeResult<List<ShopProductBean>> doInBackground(
				String... params) {
			return null;
		}

		@Override
		protected void onPostExecute(InvokeResult<List<ShopProductBean>> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (result == null) {
				MyToast.makeText(context, "网络连接失败", Toast.LENGTH_LONG).show();
				return;
			}

			if (result.b) {
				MyToast.makeText(context, "暂无产品!", Toast.LENGTH_LONG).show();
				adapter.SetList(null);
				return;
			}

			if ("SUCCESS".equals(result.result)) {
				adapter.SetList(result.data);
			} else {
				MyToast.makeText(context, R.string.msg2, Toast.LENGTH_LONG)
						.show();
			}
		}
	}
}
