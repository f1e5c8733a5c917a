/*
 * Spinner adapter over a string array: the item layout and text id go to ArrayAdapter, while
 * getView inflates a new row on every call, ignoring convertView, and sets the string at that
 * position. Dropdown rows come from ArrayAdapter's own handling of the same layout.
 */
package com.solvetra.o2o.users.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solvetra.o2o.users.R;

public class SpinnectAdapter extends ArrayAdapter<String> {
	/**
	 * The same array given to the superclass, so getView and ArrayAdapter read the same items.
	 */
	String mStrings[];

	LayoutInflater mInflater;
	public SpinnectAdapter(Context context, String[] strings) {
		super(context, R.layout.shop_cartok_new_spinner_item, R.id.spinnect_item, strings);
		this.mStrings = strings;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); // 从通过当前上下文，获取输入布局管理器
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.shop_cartok_new_spinner_item,null,false);
		TextView textView = (TextView) view.findViewById(R.id.spinnect_item);
		textView.setText(mStrings[position]);
		return view;
	}
	
}
