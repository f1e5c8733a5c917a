/*
 * Shows a list of product categories in a dialog, bound to a ClassifyPopupAdapter over the list
 * given to the constructor. Item clicks go straight to the caller's listener, so the caller
 * decides what a click does and whether to dismiss; the adapter field is public so the caller can
 * reach it after creation.
 */
package com.solvetra.o2o.users.uictrl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.adapter.ClassifyPopupAdapter;
import com.solvetra.o2o.users.bean.ProductClassifyBean;

import java.util.List;

public class ShopProductClassifyDialog extends Dialog {

	private View view;
	private Context activity;
	public ClassifyPopupAdapter adapter;
	private ListView listView;
	private List<ProductClassifyBean> list;
	private AdapterView.OnItemClickListener listener;
	private ImageView img;
	
	public ShopProductClassifyDialog(Context activity,List<ProductClassifyBean> list,
			AdapterView.OnItemClickListener listener) {
		super(activity);
		this.activity = activity;
		this.list = list;
		this.listener = listener;
	}
	public ShopProductClassifyDialog(Context activity,int theme,List<ProductClassifyBean> list,
			AdapterView.OnItemClickListener listener) {
		super(activity, theme);
		this.activity = activity;
		this.list = list;
		this.listener = listener;
	}
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.classify_popup);  
        init();
    }  
	
	/**
	 * Runs from onCreate after the layout is set, so the list view exists when it is looked up.
	 */
	private void init(){
		listView=(ListView) this.findViewById(R.id.classify_list);
		adapter = new ClassifyPopupAdapter(activity, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);
		
	}
}
