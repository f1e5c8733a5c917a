/*
 * Shows the shopping cart as one page per delivery address. A background task reads the cart rows
 * from the local database, groups them by address and builds two fragments for each address. The
 * ViewPager's pages hold CartItemFragment views with a total, a count and a check box. The
 * matching CartListFragment is shown in a separate frame and swapped by hide/show whenever the
 * selected page changes, using the static mPage as the current index. Helpers such as sumPrice,
 * setCheck and Refresh let a page's list update its summary; they index arrays that exist only
 * after InitTask has run.
 */
package com.solvetra.o2o.users.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.adapter.CartTabFragmentAdapter;
import com.solvetra.o2o.users.bean.ShopCartokFailBean;
import com.solvetra.o2o.users.bean.SqlCartBean;
import com.solvetra.o2o.users.bean.TcpUsersBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.database.CartManager;
import com.solvetra.o2o.users.interfaces.ParameterDialogInterface;
import com.solvetra.o2o.users.ui.MyActivity;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCartTabActivity extends MyActivity implements View.OnClickListener, ParameterDialogInterface{

	public Context context;
	DecimalFormat df = new DecimalFormat("#####0.##");
	/**
	 * Distinct cart addresses, each stored as both key and value; filled by InitTask.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	/**
	 * Page index to address, in the order the pages were built.
	 */
	Map<Integer, Object> mapAddr = new HashMap<Integer, Object>();
	
	private ViewPager mPager;
	private CartTabFragmentAdapter mAdapter;
	private List<Fragment> mList;
	public CartListFragment[] fragments;
	List<ShopCartokFailBean> fail;
	private RelativeLayout viewPagerContainer;
	/**
	 * Static, so it outlives instances; onCreate resets it to 0 so a restarted cart begins on the
	 * first page, matching the fragment placed by onPostExecute.
	 */
	public static int mPage = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.shop_new_cart);
		context = this;
		mPage = 0;
		Config.ACTIVITIS.add(this);
		init();
	}
	
	private void init(){
		findViewById(R.id.cart_exit).setOnClickListener(this);
		mList = new ArrayList<Fragment>();
		mPager = (ViewPager) findViewById(R.id.cart_pager);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Reads the old mPage to hide the previous list before it is overwritten with the
				// new position.
				switchContent(fragments[mPage], fragments[position]);
				mPage = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				//如果容器存在,重绘
				if (viewPagerContainer != null) {
					viewPagerContainer.invalidate();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		viewPagerContainer = (RelativeLayout) findViewById(R.id.cart_pager_layout);
		viewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Forwards every touch in the surrounding layout to the pager, so swipes there
				// move the pages too.
				return mPager.dispatchTouchEvent(event);
			}
		});
		
		// The thread pool lets the database query run in parallel with other AsyncTasks instead of
		// queuing behind them.
		new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Back from an order (CartDialog hands over Config.FAIL): the ordered products have left
		// the database, so the cart opens again from it.
		if (Config.FAIL != null && Config.FAIL.size() > 0) {
			Config.FAIL = new ArrayList<ShopCartokFailBean>();
			finish();
			startActivity(getIntent());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cart_exit:
			finish();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
	
	/**计算商品的数量和金额*/
	public void sumPrice(int page) {
		// The pattern has no grouping and at most two decimals, e.g. 12.50 prints as "12.5" and
		// 3.0 as "3".
		DecimalFormat df = new DecimalFormat("#####0.##");
		((CartItemFragment) mList.get(page)).price.setText("合计¥" + df.format(fragments[page].priceInt));
		((CartItemFragment) mList.get(page)).num.setText("已选" +fragments[page].numInt + "件商品");
	}
	
	public void setCheck(boolean boo, int page){
		((CartItemFragment) mList.get(page)).check.setChecked(boo);
		((CartItemFragment) mList.get(page)).isChecked = boo;
	}
	
	public void switchContent(Fragment from, Fragment to) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		if (!to.isAdded()) { // 先判断是否被add过
			transaction.hide(from).add(R.id.cart_frame_list, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
		} else {
			transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
		}
	}

	public CartListFragment getFragment(int page) {
		return fragments[page];
	}
	
	public CartItemFragment getItemFragment(int page) {
		return (CartItemFragment) mList.get(page);
	}
	
	class InitTask extends AsyncTask<Void, Void, List<TcpUsersBean>> {

		@Override
		protected void onPostExecute(List<TcpUsersBean> result) {
			super.onPostExecute(result);
			// Keeps every page alive, so each CartItemFragment's views stay reachable through
			// sumPrice and setCheck even when off screen.
			mPager.setOffscreenPageLimit(mList.size());
			mAdapter = new CartTabFragmentAdapter(getSupportFragmentManager(), mList);
			mPager.setAdapter(mAdapter);
			// An empty cart has no address, so there is no list fragment to show.
			if (fragments.length > 0)
				getSupportFragmentManager().beginTransaction().replace(R.id.cart_frame_list, fragments[0]).commit();
		}

		@Override
		protected List<TcpUsersBean> doInBackground(Void... params) {
			CartManager manager = new CartManager(context);
			List<SqlCartBean> query = manager.query();
			for (SqlCartBean bean: query) {
				map.put(bean.addr, bean.addr);
			}
			int i = 0;
			// Sized by the row count, which is at least the number of distinct addresses.
			fragments = new CartListFragment[query.size()];
			// The address in Config.ADDR, if it is in the cart, takes page 0 and the rest follow
			// in HashMap iteration order. For example, rows A, B, A with Config.ADDR = B give B as
			// page 0 and A as page 1.
			if(Config.ADDR.equals(map.get(Config.ADDR))){
				mList.add(CartItemFragment.newInstance(i, Config.ADDR));
				fragments[i] = CartListFragment.newInstance(i, Config.ADDR);
				mapAddr.put(i++, map.get(Config.ADDR));
			}
			for (String key : map.keySet()) {
				if(!Config.ADDR.equals(key)){
					mList.add(CartItemFragment.newInstance(i, key));
					fragments[i] = CartListFragment.newInstance(i, key);
					mapAddr.put(i++, key);
				}
			}
			// The result is unused; onPostExecute reads the fields filled here, on the UI thread
			// after this method finishes.
			return null;
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		context = null;
	}

	@Override
	public void Refresh() {
	}

	@Override
	public void Refresh(int page) {
		// Passes the refresh on to the list fragment of that page.
		fragments[page].Refresh(page);
	}
}
