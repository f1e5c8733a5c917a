/*
 * Summary dialog shown after cart orders are placed. onCreate counts entries in the list with
 * status 5 as placed and all others as failed, then picks the message and button labels from those
 * counts. The buttons and the back key set static flags in Config (CARTOK, CARTPAGE, FAIL), may
 * open MainActivity, and finish the host, so the context must be an Activity.
 */
package com.solvetra.o2o.users.uictrl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.ShopCartokFailBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.fragment.MainActivity;

import java.util.List;

public class CartDialog extends Dialog implements View.OnClickListener{

	Context context;
	Button left,right;
	TextView text,line;
    List<ShopCartokFailBean>  list;
	public CartDialog(Context context,int theme) {
		super(context, theme);
		this.context = context;
	}
	
	public CartDialog(Context context,int theme, List<ShopCartokFailBean>  list) {
		super(context, theme);
		this.context = context;
		this.list = list;
		
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.shop_cartok_dialog);
		left = (Button) findViewById(R.id.cartok_left);
		left.setOnClickListener(this);
		right = (Button) findViewById(R.id.cartok_right);
		right.setOnClickListener(this);
		text = (TextView) findViewById(R.id.cartok_name);
		line = (TextView) findViewById(R.id.cartok_line);
		boolean boo = false;
		int number = 0;
		int numberok = 0;//下单成功
		// Worked example: statuses 5, 3, 5 give numberok 2 and number 1, so boo is true and the
		// text reports one failed order. A null or empty list leaves boo false and shows the
		// success text.
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).status == 5) {
					numberok++;
					continue;
				 }
				number++;
				boo = true;
			}
		}
		if (boo) {//有失败的
			text.setText("您有" + number + "个订单下单失败，是否到购物车查看！");
			left.setText("查看订单");
			// With no placed order there is nothing to view, so the left button and its divider
			// are hidden.
			if (numberok == 0) {
				left.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
			} else {
				left.setVisibility(View.VISIBLE);
				line.setVisibility(View.VISIBLE);
			}
			right.setText("回到购物车");
		} else {
			text.setText("下单成功！");
			left.setText("查看订单");
			right.setText("继续购物");
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cartok_left:  //查看订单
			 Intent intent = new Intent(context, MainActivity.class);
			 context.startActivity(intent);
			 Config.CARTOK = true;
			 Config.CARTPAGE = 2;
			cancel();
			   Activity activity = (Activity) context;
			    if (activity != null) {
				 activity.finish();
			   }
			break;
		case R.id.cartok_right:  //回到购物车
			// The label doubles as state: "继续购物" is set only in the all-success branch, which is
			// how this check tells the two cases apart. Otherwise the list is stored in
			// Config.FAIL and no activity is started.
			if ("继续购物".equals(right.getText().toString())) {
				Intent in = new Intent(context, MainActivity.class);
				context.startActivity(in);
				Config.CARTOK = true;
				Config.CARTPAGE = 1;
			} else {
				Config.FAIL = list;
			}
			cancel();
			Activity activit = (Activity) context;
			if (activit != null) {
				activit.finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stores the list for the cart screen the same way the right button does in the failure
		// case, then finishes the host.
		Config.FAIL = list;
		cancel();
		   Activity activity = (Activity) context;
		   activity.finish();
	}
}
