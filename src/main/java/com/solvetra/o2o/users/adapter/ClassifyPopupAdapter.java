/*
 * Lists a shop's product categories by name from a list fixed at construction; getClassify gives
 * the host a bounds-checked row lookup.
 */
package com.solvetra.o2o.users.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.ProductClassifyBean;

import java.util.List;

/**
 * Product categories of a shop in the category dialog; the host's item listener reads the row
 * through getClassify.
 */
public class ClassifyPopupAdapter extends BaseAdapter {
	Context context;
	/**
	 * May be null; getCount then reports 0, so getView and getItem are never asked for a row.
	 */
	List<ProductClassifyBean> list;
	ViewHolder holder;

	public ClassifyPopupAdapter(Context context, List<ProductClassifyBean> list) {
		this.context = context;
		this.list = list;
	}

	public ProductClassifyBean getClassify(int position) {
		// Returns null instead of throwing for any position outside the list, e.g. -1, or 5 when
		// there are 5 rows.
		return position >= 0 && position < getCount() ? list.get(position) : null;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.classify_popup_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the name is shown; the rest of the bean reaches the host through getClassify.
		holder.name.setText(list.get(position).name);
		return convertView;
	}

	class ViewHolder {
		TextView name;

		ViewHolder(View view) {
			name = (TextView) view.findViewById(R.id.classify_popup_name);
		}
	}
}
