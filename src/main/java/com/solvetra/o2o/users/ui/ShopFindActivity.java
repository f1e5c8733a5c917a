/*
 * Searches shops by keyword, loading the first page on pull-to-refresh and later pages when the
 * list is scrolled to its footer. Pressing Enter or tapping OK calls frame.autoRefresh. Its
 * onRefreshBegin calls updateData, which saves the trimmed keyword into word and starts a ShopTask
 * with cursor 0. Scrolling to the footer starts a ShopTask with adapter.getBottomId() instead. The
 * field listboo is shared by the scroll listener, ShopTask and SetFoot: it is set to 4 while a
 * request runs, which keeps further scroll events from starting a second one. A touch outside the
 * focused EditText hides the soft keyboard.
 */
package com.solvetra.o2o.users.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.adapter.ShopFindItemAdapter;
import com.solvetra.o2o.users.bean.ShopBean;
import com.solvetra.o2o.users.fragment.ShopCartTabActivity;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MoveViewUtil;
import com.solvetra.o2o.users.uictrl.MyToast;

import java.util.List;

/**
 * ClassName： ShopFindActivity
 * Description：去哪买找店铺
 */
public class ShopFindActivity extends MyActivity implements View.OnClickListener {
	/**
	 * Created in init so that it already exists when onStart calls onTask on it.
	 */
	private MoveViewUtil moveViewUtil;

	private ProgressBar progressbar;// 进度条
	private TextView foottext;// 加载更多状态栏文本

	private ImageView clean, exit;
	private EditText find;
	private TextView ok;
	private ShopFindItemAdapter adapter;// 适配器
	private ListView list;
	/**
	 * The scroll listener loads a page only while this is 0. ShopTask sets it to 0 when 20 or more
	 * items arrived, to 1 for fewer and to 2 on a null result. Each request sets it to 4 before it
	 * starts.
	 */
	private int listboo = 0;// 加载更多状态0未加载完，1加载完，2网络异常，4加载中

	/**
	 * Holds the keyword of the last refresh, not the live text of the box, so paging keeps using
	 * that keyword until the next refresh.
	 */
	private String word = "";
	private PtrFrameLayout frame;// 下拉刷新控件

	private View view;
	
	public String addr = "";
	/**
	 * Copied from the intent extras at the end of init; they stay 0.0 when the extras are absent,
	 * and addr is null in that case.
	 */
	public double lat = 0.0, lng = 0.0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_main_find);
		init();
	}

	/* 控件初始化 */
	private void init() {
		moveViewUtil = new MoveViewUtil(this);

		findViewById(R.id.find_exit).setOnClickListener(this);
		find = (EditText) findViewById(R.id.find_find);
		find.requestFocus();// 获取焦点
		clean = (ImageView) findViewById(R.id.find_clean);
		clean.setOnClickListener(this);
		find.addTextChangedListener(new TextWatcher() {// 监听清理按钮
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					public void afterTextChanged(Editable s) {
						// Trimmed, so a box holding only spaces keeps the clean button hidden.
						String text = find.getText().toString().trim();
						if (text.length() > 0)
							clean.setVisibility(View.VISIBLE);
						else
							clean.setVisibility(View.GONE);
					}
				});
		find.setOnKeyListener(new View.OnKeyListener() {// 监听键盘搜索
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// Returns false whether or not it acts, so the key event still gets its
						// default handling; text of only spaces starts no search.
						if (keyCode == KeyEvent.KEYCODE_ENTER) {
							if (find.getText().toString().trim().length() > 0) {
								InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(ShopFindActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
								// Shows the header and leads to onRefreshBegin, which calls
								// updateData.
								frame.autoRefresh();
							}
						}
						return false;
					}
				});
		ok = (TextView) findViewById(R.id.find_ok);
		ok.setOnClickListener(this);

		list = (ListView) findViewById(R.id.find_list);
		adapter = new ShopFindItemAdapter(this);
		list.setAdapter(adapter);

		/* ++++始化下拉刷新控件_start++++ */
		frame = (PtrFrameLayout) findViewById(R.id.find_frame);
		// 下拉刷新样式
		MaterialHeader header = new MaterialHeader(this);
		int[] colors = getResources().getIntArray(R.array.google_colors);
		header.setColorSchemeColors(colors);
		header.setPtrFrameLayout(frame);

		// Even a fast response keeps the spinner for at least 1000 ms, and the header then takes
		// 1000 ms to close.
		frame.setLoadingMinTime(1000);
		frame.setDurationToCloseHeader(1000);
		frame.setHeaderView(header);
		frame.addPtrUIHandler(header);
		frame.setPtrHandler(new PtrHandler() {
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Allows a pull only when the list content is already at its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			public void onRefreshBegin(PtrFrameLayout frame) {
				updateData();
			}
		});
		/* ++++始化下拉刷新控件_end++++ */

		/* ++++加载更多控件_start++++ */
		View listBottom = LayoutInflater.from(this).inflate(R.layout.listview_bottom, null);
		// The footer counts in getCount(), so the last visible position equals getCount() - 1
		// exactly when the footer is on screen.
		list.addFooterView(listBottom);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& listboo == 0 && word.length() > 0) {
					// Set before the task starts so that later scroll-state changes fail the
					// listboo == 0 test until the page has arrived.
					listboo = 4;
					new ShopTask(word, adapter.getBottomId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		foottext = (TextView) listBottom.findViewById(R.id.bottom_text);
		progressbar = (ProgressBar) listBottom.findViewById(R.id.bottom_progress);
		// The footer starts blank, with no spinner, until the first result arrives.
		progressbar.setVisibility(View.GONE);
		foottext.setText("");
		/* ++++加载更多控件_end++++ */
		
		lat = getIntent().getDoubleExtra("lat", 0.0);
		lng = getIntent().getDoubleExtra("lng", 0.0);
		addr = getIntent().getStringExtra("addr");
	}

	protected void onStart() {
		super.onStart();
		moveViewUtil.onTask();
	}

	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.cart_top:
			intent = new Intent(this, ShopCartTabActivity.class);
			startActivity(intent);
			break;
		case R.id.find_exit:
			finish();
			break;
		case R.id.find_clean:
			find.setText("");
			break;
		case R.id.find_ok:// 点击搜索
			// The refresh is posted to run 100 ms after the click instead of inside the click
			// handler; it then reaches updateData through onRefreshBegin.
			frame.postDelayed(new Runnable() {
				public void run() {
					frame.autoRefresh(false);
				}
			}, 100);// 延迟100ms
			break;
		}
	}

	/**
	 * 方法： updateData() 描述：更新数据，如果没有输入关键字，则直接结束刷新
	 */
	private void updateData() {
		word = find.getText().toString().trim();
		// An empty keyword ends the refresh at once, so the header closes without a request.
		if (word.length() > 0) {
			listboo = 4;
			new ShopTask(word, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			frame.refreshComplete();
		}
	}

	/**
	 * 方法： SetFoot(int boo) 描述：设置数据加载状态
	 * 
	 * @param boo
	 *            state
	 */
	public void SetFoot(int boo) {
		// Stores the state, then updates the footer: 0 shows the spinner, 1 shows the item count
		// (for 35 items, "共35项") or the not-found text, 2 shows the network text. Any other value,
		// such as 4, is only stored.
		listboo = boo;
		switch (listboo) {
		case 0:// 加载中
			progressbar.setVisibility(View.VISIBLE);
			foottext.setText("正在加载");
			break;
		case 1:// 加载完
			progressbar.setVisibility(View.GONE);
			if (adapter.getCount() == 0)
				foottext.setText("抱歉,没有找到符合条件的店铺!");
			else
				foottext.setText("共" + adapter.getCount() + "项");
			break;
		case 2:// 网络异常
			progressbar.setVisibility(View.GONE);
			foottext.setText("网络不够通畅,请稍后重试!");
			break;
		}
	}

	class ShopTask extends AsyncTask<Void, Void, InvokeResult<List<ShopBean>>> {
		private String word = "";
		private int bottomId = 0;

		/**
		 * Expects exactly a String keyword and then an Integer cursor. Other types throw
		 * ClassCastException, and fewer than two arguments throw ArrayIndexOutOfBoundsException.
		 */
		ShopTask(Object... item) {
			word = (String) item[0];
			bottomId = (Integer) item[1];
		}

		@Override
		protected InvokeResult<List<ShopBean>> doInBackground(Void... params) {
			// Runs on the thread pool. A null return is treated below as a network failure.
			return HttpPara.HttpShopFind(word, bottomId);
		}

		@Override
		protected void onPostExecute(InvokeResult<List<ShopBean>> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (null == result) {
				MyToast.makeText(ShopFindActivity.this,R.string.msg0, Toast.LENGTH_LONG).show();
				listboo = 2;
				// Replaces a null result with an empty InvokeResult, so the adapter calls below
				// still receive its data field.
				result = new InvokeResult<List<ShopBean>>();
			} else {
				// 20 or more items leave paging open: with exactly 20 the next scroll loads again,
				// while 19 marks the list as finished.
				if (null != result.data && result.data.size() >= 20) listboo = 0;
				else listboo = 1;
			}
			// A bottomId of 0 means the first page, which replaces the list. Any other id is a
			// cursor, and the results are appended.
			if (bottomId == 0)	adapter.SetList(result.data);
			else adapter.addList(result.data);
			SetFoot(listboo);
			// Closes the header after both refreshes and page loads.
			frame.refreshComplete();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean returnValue;
		// On a press, the keyboard is hidden first if needed and the event then goes through
		// normal dispatch. Other actions go to the window first and fall back to onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			returnValue = super.dispatchTouchEvent(ev);
		} else {
			if (getWindow().superDispatchTouchEvent(ev)) {
				returnValue = true;
			} else {
				returnValue = onTouchEvent(ev);
			}
		}
		return returnValue;
	}

	/**
	 * Returns true only when v is an EditText and the touch lies outside its rectangle in window
	 * coordinates. For an EditText at (40,100) sized 600x80, a touch at (50,150) gives false and
	 * one at (50,300) gives true. The comparisons are strict, so a touch exactly on an edge counts
	 * as outside.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
}
