/*
 * Runs a product search for the shop in Config.SHOPID. A keyword sent by the Enter key, the ok
 * button or a pull from the top starts a ProductTask, which calls HttpPara.HttpShopProductFind off
 * the main thread and fills the ShopProductAdapter. Scrolling onto the list footer asks for the
 * next page with flag "1" and the adapter's bottom id, and that page is appended to the list. The
 * fields topBottom and pullStr tell onPostExecute whether to replace or append, and listboo, set
 * through SetFoot, decides whether another page may be requested. Each onStart reads the cart
 * count into Config.NUMBER and shows it on the cart badge, which opens ShopCartTabActivity.
 */
package com.solvetra.o2o.users.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.adapter.ShopProductAdapter;
import com.solvetra.o2o.users.bean.ShopProductBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.database.CartManager;
import com.solvetra.o2o.users.fragment.ShopCartTabActivity;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.interfaces.ParameterDialogInterface;
import com.solvetra.o2o.users.library.pull.library.PullToRefreshBase;
import com.solvetra.o2o.users.library.pull.library.PullToRefreshListView;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MyToast;

import java.math.BigDecimal;
import java.util.List;

public class ShopProductFindActivity extends MyActivity implements
		View.OnClickListener, ParameterDialogInterface, AbsListView.OnScrollListener {
	private Context context;
	private Context activity;
	private PullToRefreshListView pull;
	private ListView list;
	private ShopProductAdapter adapter;

	private ImageView ok;
	private EditText find;

	private ImageView exit;
	private boolean top = true;
	// 产品的顶部还是底部
	private boolean shopTop = true;
	private RelativeLayout cartLayout;
	private TextView cartText;
	/**
	 * Set to PULL_FROM_START by a pull refresh and PULL_FROM_START_END by a footer load;
	 * onPostExecute replaces the list only for PULL_FROM_START or when pullStr is set.
	 */
	private String topBottom = "";
	private String findStr = "";
	private TextView foottext;
	private ProgressBar progressbar;
	private String delivery;
	/**
	 * True while a search started from the keyboard or the ok button is running, so its result
	 * replaces the list whatever topBottom holds; every result resets it.
	 */
	private boolean pullStr = false;
	// true可以
	private boolean listboo = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_product_find);
		context = this;
		activity = this;
		init();

	}

	
	@Override
	protected void onStart() {
		super.onStart();
		Config.CART = true;
		System.out.println("onstart");
		// The count is read again each time the screen comes to the front, on a pool thread so the
		// database read stays off the main thread.
		new NumberTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void init() {
		exit = (ImageView) findViewById(R.id.find_exit);
		exit.setOnClickListener(this);

		find = (EditText) findViewById(R.id.find_find);
		find.requestFocus();

		find.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter sends a key-down and a key-up; only the key-down searches.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					findStr = find.getText().toString();
					if (findStr != null && findStr.length() > 0) {
						// Pull refresh stays off after a typed search; only an appended page that
						// comes back full turns it on again.
						pull.setPullToRefreshEnabled(false);
						pullStr = true;
						LoadDialog.getInstance().showDialog(context);
						// Parameters are shop id, keyword, page flag "0" and id "0", which asks
						// for the first page.
						new ProductTask().executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, "" + Config.SHOPID, ""
										+ findStr, "0", "0");
					}
				}
				// Returning false lets the EditText still handle the key itself.
				return false;
			}
		});
		cartLayout = (RelativeLayout) findViewById(R.id.cart_top);
		cartLayout.setOnClickListener(this);
		cartText = (TextView) findViewById(R.id.cart_text);

		ok = (ImageView) findViewById(R.id.find_ok);
		ok.setOnClickListener(this);

		pull = (PullToRefreshListView) findViewById(R.id.find_list);
		adapter = new ShopProductAdapter(this);
		list = pull.getRefreshableView();
		list.setAdapter(adapter);

		delivery = getIntent().getStringExtra("product_find_status");
		adapter.SetDev(delivery);

		pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(activity
						.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 更新数据
				topBottom = "PULL_FROM_START";
				findStr = find.getText().toString();
				if (findStr != null && findStr.length() > 0) {
					new ProductTask().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, "" + Config.SHOPID, ""
									+ findStr, "0", "0");
				} else {
					// With an empty keyword there is nothing to fetch, so the spinner is stopped
					// at once instead of waiting for a task that never runs.
					pull.onRefreshComplete();
				}
			}

		});

		// 底部
		View foot = LayoutInflater.from(activity).inflate(
				R.layout.listview_bottom, null);
		foot.setBackgroundResource(R.drawable.shape_ffffff);
		list.addFooterView(foot);
		list.setOnScrollListener(this);
		foottext = (TextView) foot.findViewById(R.id.bottom_text);
		progressbar = (ProgressBar) foot.findViewById(R.id.bottom_progress);
		progressbar.setVisibility(View.GONE);
		foottext.setText("");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cart_top:
			Intent cartIntent = new Intent(this, ShopCartTabActivity.class);
			startActivity(cartIntent);
			break;
		case R.id.find_exit:
			finish();
			break;
		case R.id.find_ok:
			findStr = find.getText().toString();
			if (findStr != null && findStr.length() > 0) {
				pullStr = true;
				LoadDialog.getInstance().showDialog(context);
				new ProductTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, "" + Config.SHOPID, ""
								+ findStr, "0", "0");
			}

			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a finger-down can close the keyboard, so a drag or lift never hides it halfway
		// through a gesture.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		} else {
			// Other events go to the window first and fall back to onTouchEvent, the same order
			// the platform's own dispatch uses.
			return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
		}
	}

	/**
	 * 产品搜索回调
	 */
	class ProductTask extends
			AsyncTask<String, Void, InvokeResult<List<ShopProductBean>>> {

		@Override
		protected void onPostExecute(InvokeResult<List<ShopProductBean>> result) {
			super.onPostExecute(result);
			// The refresh spinner and the loading dialog are closed on every outcome, including a
			// null result from a failed request.
			pull.onRefreshComplete();
			LoadDialog.getInstance().cancelDialog();
			if (result == null) {
				MyToast.makeText(ShopProductFindActivity.this, R.string.msg0,
						Toast.LENGTH_LONG).show();
				SetFoot(false);
			} else {
				if ("SUCCESS".equals(result.result)) {
					// Pull refresh and typed searches replace the list; footer loads fall through
					// to the append branch.
					if ("PULL_FROM_START".equals(topBottom) || pullStr) {
						adapter.SetList(result.data);
						// 是否显示点击加载更多
						if (result.data != null
								&& result.data.size() >= Config.number) {
							SetFoot(true);
						} else {
							SetFoot(false);
							if(result.data==null||result.data.size()<1){
								MyToast.makeText(context, "没有匹配的产品！", Toast.LENGTH_LONG).show();
							}
						}
					} else {
						adapter.addList(result.data);
						if (result.data != null
								&& result.data.size() >= Config.number) {
							SetFoot(true);
							pull.setPullToRefreshEnabled(true);
						} else {
							SetFoot(false);
						}
					}
				} else {
					SetFoot(false);
					MyToast.makeText(context, R.string.msg2,
							Toast.LENGTH_LONG).show();
				}
			}
			// Cleared after every result, so a later footer load is treated as an append.
			pullStr = false;
		}

		@Override
		protected InvokeResult<List<ShopProductBean>> doInBackground(
				String... params) {
			// Parameters arrive in the order shop id, keyword, page flag, last id.
			return HttpPara.HttpShopProductFind(params[0], params[1], params[2], params[3]);
		}

	}

	/**
	 * Returns true only when v is an EditText and the touch lies outside it. Edges are exclusive:
	 * for a field at (20,100) sized 300x50, a touch at (200,120) keeps the keyboard and one at
	 * (200,100) hides it.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	public void Refresh() {
		// The badge is shown here only when Config.MI is set; this method never hides it.
		if (cartLayout.getVisibility() != View.VISIBLE && Config.MI) {
			cartLayout.setVisibility(View.VISIBLE);
		}
		// BigDecimal.compareTo returns 1 only when larger, so 100 shows "99+" and 99 shows "99".
		if (Config.NUMBER.compareTo(new BigDecimal(99)) == 1) {
			cartText.setText("99+");
		} else {
			cartText.setText("" + Config.NUMBER);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚到底部时
		if (view.getLastVisiblePosition() == (view.getCount() - 1) && listboo) {
			listboo = false;
			topBottom = "PULL_FROM_START_END";
			// Flag "1" with the adapter's bottom id asks for the items after the last one already
			// shown.
			new ProductTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, "" + Config.SHOPID, ""
							+ findStr, "1", "" + adapter.getBottomId());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Writes listboo as well as the footer, so SetFoot(false) after an error or a short page also
	 * stops further footer loads.
	 */
	public void SetFoot(boolean boo) {
		listboo = boo;
		if (boo) {
			progressbar.setVisibility(View.VISIBLE);
			foottext.setText("正在加载");
		} else {
			progressbar.setVisibility(View.GONE);
			// The count is read after the adapter has taken the new data, so it includes the page
			// just added.
			foottext.setText("共" + adapter.getCount() + "项");
		}
	}

	/**
	 * Reads the cart count on a pool thread and updates the badge in onPostExecute on the main
	 * thread; the badge is visible only when the count is above zero and Config.MI is set.
	 */
	class NumberTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			CartManager manager = new CartManager(activity);
			// The shared Config.NUMBER is overwritten here, and Refresh reads it later.
			Config.NUMBER = new BigDecimal(manager.queryNumber());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (Config.NUMBER.compareTo(new BigDecimal(99)) == 1) {
				cartText.setText("99+");
			} else {
				cartText.setText("" + Config.NUMBER);
			}
			if (Config.NUMBER.compareTo(new BigDecimal(0)) == 1 && Config.MI) {
				cartLayout.setVisibility(View.VISIBLE);
			} else {
				cartLayout.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Does nothing on this screen; further pages load through onScrollStateChanged.
	 */
	@Override
	public void Refresh(int page) {
		
	}
}
