/*
 * Shows a product's attributes as key/value rows: setList replaces the rows and getView writes
 * prop and value into recycled shop_product_info_adapter rows.
 */
package com.solvetra.o2o.users.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.ShopAttributeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Product attribute rows (prop: value), in the row layout of ShopProductInfoAdapter.
 */
public class ShopAttributeAdapter extends BaseAdapter {
	Context context;
	List<ShopAttributeBean> list = new ArrayList<ShopAttributeBean>();
	ViewHolder holder;

	public ShopAttributeAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<ShopAttributeBean> list) {
		// A null list is kept as it is, unlike in the other adapters here; getCount then reports
		// 0.
		this.list = list;
		notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the layout params of the XML root are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.shop_product_info_adapter, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShopAttributeBean bean = list.get(position);
		holder.key.setText(bean.prop);
		holder.value.setText(bean.value);
		return convertView;
	}

	class ViewHolder {
		TextView key, value;

		ViewHolder(View view) {
			key = (TextView) view.findViewById(R.id.info_key);
			value = (TextView) view.findViewById(R.id.info_value);
		}
	}
}
