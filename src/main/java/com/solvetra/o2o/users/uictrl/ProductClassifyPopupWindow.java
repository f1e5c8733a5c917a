/*
 * Builds a focusable popup that lists product classifies in a ListView and passes each item tap to
 * the caller's listener. The constructor does all the setup: it inflates the popup layout, binds a
 * ClassifyPopupAdapter over the given list, and sizes the window to two thirds of the display
 * width with a height that wraps its content. The adapter field is public, so callers can reach it
 * after construction.
 */
package com.solvetra.o2o.users.uictrl;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.adapter.ClassifyPopupAdapter;
import com.solvetra.o2o.users.bean.ProductClassifyBean;
import com.solvetra.o2o.users.util.SizeUtil;

import java.util.List;

public class ProductClassifyPopupWindow extends PopupWindow{

	private ListView listView;
	private View view;
	private ImageView img;
	public ClassifyPopupAdapter adapter;
	
	public ProductClassifyPopupWindow(Activity activity,List<ProductClassifyBean> classifies,AdapterView.OnItemClickListener onItemClickListener){
		super(activity);
		view = LayoutInflater.from(activity).inflate(R.layout.classify_popup, null);
		listView = (ListView) view.findViewById(R.id.classify_list);
		img = (ImageView) view.findViewById(R.id.classify_img);
		img.setVisibility(View.VISIBLE);
		adapter = new ClassifyPopupAdapter(activity, classifies);
		listView.setAdapter(adapter);
		setContentView(view);
		// Focusable so the popup takes input focus and the list inside receives key events.
		setFocusable(true);
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();

		// Integer math truncates. For example, a display 1080 pixels wide gives 1080*2/3 = 720
		// pixels.
		setWidth(width*2/3);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// A transparent background, so only the inflated layout shows.
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(cd);
		// The indicator image is fixed at 15dp square and pinned right with a 20dp right margin,
		// converted to pixels for this device.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(SizeUtil.dip2px(activity, 15), SizeUtil.dip2px(activity, 15));
		lp.setMargins(0, 0, SizeUtil.dip2px(activity, 20), 0);
		lp.gravity = Gravity.RIGHT;
		img.setLayoutParams(lp);
		img.setScaleType(ImageView.ScaleType.FIT_END);
		listView.setOnItemClickListener(onItemClickListener);
		
	}
}
