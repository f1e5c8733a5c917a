/*
 * Lists the user's saved delivery addresses and hands the chosen one back to ShopCartokNewActivity
 * through its static fields. The list is refetched on every onStart, so it refreshes after
 * returning from AddrAddActivity. When the reply has addresses, the adapter receives them along
 * with the _id of the previously chosen address. Leaving by the back arrow or the back key stores
 * the adapter's current bean in ShopCartokNewActivity.addBean and sets
 * ShopCartokNewActivity.onstart to true.
 */
package com.solvetra.o2o.users.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.adapter.AddrAdapter;
import com.solvetra.o2o.users.bean.AddrBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.uictrl.MyToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家收件地址
 */
public class AddrActivity extends MyActivity implements View.OnClickListener {
	private ImageView left;

	private LinearLayout add;
	private ListView list;
	AddrAdapter adapter;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addr_main);
		// context is assigned after init; the toast on a failed fetch uses AddrActivity.this.
		init();
		context = this;
	}

	private void init() {
		left = (ImageView) findViewById(R.id.addr_left);
		left.setOnClickListener(this);
		list = (ListView) findViewById(R.id.addr_list);
		add = (LinearLayout) findViewById(R.id.addr_add);
		add.setOnClickListener(this);
		adapter = new AddrAdapter(this);
		list.setAdapter(adapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Config.CART = false;
		// Running the fetch here rather than in onCreate keeps the list current after an address
		// is added.
		new AddressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	class AddressTask extends AsyncTask<Void, Void, List<AddrBean>> {
		@Override
		protected void onPostExecute(List<AddrBean> result) {
			super.onPostExecute(result);
			if (result == null) {
				MyToast.makeText(AddrActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
			} else {
				// The first element's b decides the branch. When it is set, the toast says there
				// are no addresses, and the adapter gets an empty list with 0 as its second
				// argument.
				if (result.get(0).b) {
					MyToast.makeText(context, "暂无地址", Toast.LENGTH_LONG).show();
					List<AddrBean> list = new ArrayList<AddrBean>();
					adapter.SetList(list, 0);
				} else {
					// Second argument to SetList: the _id of the address chosen earlier in
					// ShopCartokNewActivity, or 0 when none has been chosen.
					int selector = 0;
					if (ShopCartokNewActivity.addBean != null) {
						selector = ShopCartokNewActivity.addBean._id;
					}
					adapter.SetList(result, selector);
				}
			}
		}

		@Override
		protected List<AddrBean> doInBackground(Void... params) {
			return HttpPara.HttpAddr();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addr_left:
			// The adapter's bean is handed back through static fields before closing; the back key
			// does the same in onKeyDown.
			ShopCartokNewActivity.onstart = true;
			ShopCartokNewActivity.addBean = adapter.getBean();
			finish();
			finish();
			break;
		case R.id.addr_add:
			Intent intent = new Intent(this, AddrAddActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a press is handled, so holding the key does not repeat the
		// hand-back. Returning true consumes the event, and finish() closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ShopCartokNewActivity.onstart = true;
			ShopCartokNewActivity.addBean = adapter.getBean();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
