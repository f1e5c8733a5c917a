/*
 * Runs the shop home tab: it finds the user's position, registers it with the server, then loads
 * shop categories into one tab page each. A Baidu LocationClient started from init() reports fixes
 * to MyLocationListenner. A usable fix is copied into Config and the loc fields, locating stops,
 * and LocTask posts the coordinates. Only a SUCCESS from LocTask starts ClassifyTask, which
 * rebuilds the pager and may start FirstOrderTask once. Failures show the NullFragment overlay
 * inside frameLayout; its buttons come back through onClickHandle to retry a step or open
 * ShopAddrActivity, whose picked address re-enters at LocTask via onActivityResult.
 */
package com.solvetra.o2o.users.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.adapter.ShopTabFragmentAdapter;
import com.solvetra.o2o.users.bean.ShopClassifyBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.interfaces.NullInterface;
import com.solvetra.o2o.users.library.slidingmenu.lib.SlidingMenu;
import com.solvetra.o2o.users.library.viewpagerindicator.TabPageIndicator;
import com.solvetra.o2o.users.ui.ShopAddrActivity;
import com.solvetra.o2o.users.ui.ShopFindActivity;
import com.solvetra.o2o.users.uictrl.MoveViewUtil;
import com.solvetra.o2o.users.uictrl.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the current position in locLat, locLng and locAddrStr. LocTask reads them in the
 * background and ClassifyTask reads them when its result arrives, so they must hold the wanted
 * position before either task runs.
 */
public class ShopX1Fragment extends Fragment implements View.OnClickListener, NullInterface {
	private MainActivity activity;
	private View view;
	public static int shopPage = 0;// 商家页面fragment状态
	private NullFragment fragment;
	private FrameLayout frameLayout;
	private TextView name;
	private MoveViewUtil moveViewUtil;
	private ImageView left, find;
	private LinearLayout activitiesLayout;
	private TextView activitiesName;
	
	private TabPageIndicator indicator;
    private ViewPager pager;
    private ShopTabFragmentAdapter pagerAdapter;
    private List<ShopClassifyBean> classifyList;
    private List<Fragment> fragmentList;

	private static final String[] CONTENT = new String[] { "Recent", "Artists" };

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Context context = new ContextThemeWrapper(getActivity(),
				R.style.Theme_PageIndicatorDefaults);
		// Inflating through a cloned inflater that wraps the page-indicator theme makes every view
		// in this layout, including the TabPageIndicator, resolve its styles from that theme.
		view = inflater.cloneInContext(context).inflate(R.layout.shop_x1_main,
				container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 购物车页面标志为true
		Config.CART = true;
		// 1 商家页面
		Config.page = 1;
		name = (TextView) view.findViewById(R.id.shop_name);
		name.setOnClickListener(this);
		initboo = false;
		// Until the first usable fix arrives, the title shows the starting value of locAddrStr.
		name.setText(locAddrStr);
		stub = (ViewStub) view.findViewById(R.id.shop_viewstub);
		// Setting a ViewStub visible inflates its layout in place.
		stub.setVisibility(View.VISIBLE);
		init();
	}

	/**
	 * Wires views and click targets, then gives the pager an adapter over empty lists so it has
	 * one before any category arrives, and ends by starting location.
	 */
	private void init() {
		fragment = (NullFragment) getChildFragmentManager().findFragmentById(
				R.id.shop_fragment);
		fragment.setOnNullListener(this);
		frameLayout = (FrameLayout) view.findViewById(R.id.shop_fragment_layout);
		moveViewUtil = new MoveViewUtil(getActivity());
		activitiesLayout = (LinearLayout) view.findViewById(R.id.shop_activities);
		activitiesLayout.setOnClickListener(this);
		activitiesName = (TextView) view.findViewById(R.id.shop_activities_name);
		left = (ImageView) view.findViewById(R.id.shop_left);
		left.setOnClickListener(this);
		find = (ImageView) view.findViewById(R.id.shop_find);
		find.setOnClickListener(this);
		indicator = (TabPageIndicator) view.findViewById(R.id.shop_indicator);
		
		pager = (ViewPager) view.findViewById(R.id.shop_pager);

		indicator = (TabPageIndicator) view.findViewById(R.id.shop_indicator);
		classifyList = new ArrayList<ShopClassifyBean>();
		fragmentList = new ArrayList<Fragment>();
		pagerAdapter = new ShopTabFragmentAdapter(getChildFragmentManager(),
				fragmentList, classifyList);
		pager.setAdapter(pagerAdapter);
		// ViewPager raises a limit below 1 to 1; ClassifyTask later sets it to the page count.
		pager.setOffscreenPageLimit(0);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// The selected index goes into a static field, so every instance shares it and it
				// outlives this one.
				shopPage = position;
				// The first tab uses TOUCHMODE_FULLSCREEN, and every other tab uses TOUCHMODE_NONE.
				if (position == 0) {
					activity.setMode(SlidingMenu.TOUCHMODE_FULLSCREEN);
				} else {
					activity.setMode(SlidingMenu.TOUCHMODE_NONE);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		initGps();
	}

	@Override
	public void onStart() {
		super.onStart();
		moveViewUtil.onTask();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cart_top:
			Intent cartIntent = new Intent(activity, ShopCartTabActivity.class);
			startActivity(cartIntent);
			break;
		case R.id.shop_name:
			Intent intent = new Intent(activity, ShopAddrActivity.class);
			startActivityForResult(intent, ADDRCODE);
			// Location updates stop while the address is picked, so a late fix cannot overwrite
			// the chosen address; onClickHandle(1) restarts them.
			if (locationClient != null) {
				locationClient.stop();
			}
			break;
		case R.id.shop_left:
			activity.onLeftSelected();
			break;
		case R.id.shop_find:
			// Both coordinates at 0 is the unset state: neither a fix nor a picked address has
			// filled them, so there is no point to search around.
			if (locLat == 0 && locLng == 0) {
				MyToast.makeText(activity, "定位失败，请重新定位", Toast.LENGTH_LONG)
						.show();
			} else {
				Intent findIntent = new Intent(activity, ShopFindActivity.class);
				findIntent.putExtra("addr", locAddrStr);
				findIntent.putExtra("lat", locLat);
				findIntent.putExtra("lng", locLng);
				activity.startActivity(findIntent);
			}
			break;
		case R.id.shop_activities:
			// Tapping the first-order banner only hides it; nothing else is opened.
			activitiesLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	public double locLat, locLng;
	private String locAddrStr = "正在定位";
	private LocationClient locationClient = null;
	private ViewStub stub;
	private boolean initboo;

	/**
	 * Asks for a high-accuracy fix with address every 5000 ms in bd09ll coordinates. Updates keep
	 * coming until stop() is called on a usable fix, when locNum reaches zero, when the address
	 * pick opens, or in onDestroy.
	 */
	private void initGps() {
		MyLocationListenner myListener = new MyLocationListenner();
		locationClient = new LocationClient(activity.getApplicationContext());
		locationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setIsNeedAddress(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		locationClient.setLocOption(option);
		locationClient.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		locationClient.stop();
	}

	/**
	 * Location callbacks left before giving up. Every non-null callback counts unless it brings a
	 * usable fix, which ends locating. At zero, locating stops and the overlay offers button 1
	 * (locate again) or 2 (search address). At the 5000 ms scan span that is about 25 s.
	 * onClickHandle(1) resets it to 5.
	 */
	private int locNum = 5;// 剩余定位请求次数

	private class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				StringBuffer sb = new StringBuffer(256);
				// Only GPS and network fixes fill the address. Other types leave it empty, and a
				// fix whose address has not arrived yet has no city; nothing is stored then, but
				// locNum still drops.
				if (location.getLocType() == BDLocation.TypeGpsLocation) {
					sb.append(location.getStreet() + location.getStreetNumber());
				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					sb.append(location.getStreet() + location.getStreetNumber());
				}
				if (sb.toString() != null && sb.toString().length() > 0
						&& location.getCity() != null) {
					// The chained assignments store the fix both here and in Config, so code
					// reading Config sees the same position.
					Config.ADDR = locAddrStr = sb.toString();
					Config.LAT = locLat = location.getLatitude();
					Config.LNG = locLng = location.getLongitude();
					name.setText(locAddrStr);
					// A fix at exactly 0,0 is not accepted: control falls through and it still
					// costs one locNum, just like an empty address.
					if (locLat != 0 || locLng != 0) {
						locationClient.stop();
						new LocTask().executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR);
						return;
					}
				}
				locNum--;
				if (locNum == 0) {
					locationClient.stop();
					name.setText("定位失败");
					fragment.newInstance(R.drawable.null_loc,
							"定位失败,请检查网络或位置", "重新定位", "搜索地址", 1, 2);
					frameLayout.setVisibility(View.VISIBLE);
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	/**
	 * Sends locLat and locLng to the server. A null result shows a retry overlay whose button 3
	 * runs LocTask again, and SUCCESS hides the overlay and loads categories. Any other result
	 * leaves the screen as it is.
	 */
	class LocTask extends AsyncTask<Void, Void, InvokeResult<String>> {

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			// The screen was left while asking, so there is nowhere to show the result.
			if (getActivity() == null)
				return;
			if (result == null) {
				MyToast.makeText(getActivity(), "请检查网络!", Toast.LENGTH_LONG)
						.show();
				fragment.newInstance(R.drawable.null_http, "你的网络开小差了",
						"立即刷新", 3);
				frameLayout.setVisibility(View.VISIBLE);
			} else {
				if ("SUCCESS".equals(result.result)) {
					if (fragment != null && fragment.isAdded()) {
						frameLayout.setVisibility(View.GONE);
					}
					new ClassifyTask().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		}

		public LocTask() {
		}

		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("lat", locLat);
			map.put("lng", locLng);
			return HttpPara.HttpShopCurrentLoc(map);
		}
	}

	/**
	 * Loads the shop categories and replaces the pager content with one ShopItemFragment per
	 * category, passing each the position current when the result arrives. A null result offers
	 * button 3, which reruns LocTask rather than this task.
	 */
	class ClassifyTask extends
			AsyncTask<Void, Void, InvokeResult<List<ShopClassifyBean>>> {

		@Override
		protected void onPostExecute(InvokeResult<List<ShopClassifyBean>> result) {
			super.onPostExecute(result);
			// The screen was left while loading, so there is nowhere to show the result.
			if (getActivity() == null)
				return;
			if (result == null) {
				Toast.makeText(getActivity(), "请检查网络!", Toast.LENGTH_LONG)
						.show();
				fragment.newInstance(R.drawable.null_http, "你的网络开小差了",
						"立即刷新", 3);
				frameLayout.setVisibility(View.VISIBLE);
			} else {
				if ("SUCCESS".equals(result.result)) {
					if (fragmentList != null) {
						fragmentList.clear();
					} else {
						fragmentList = new ArrayList<Fragment>();
					}
					if (result.data != null && result.data.size() > 0) {
						for (ShopClassifyBean bean : result.data) {
							// Inside the loop, the local fragment shadows the overlay field of the
							// same name.
							ShopItemFragment fragment = (ShopItemFragment) ShopItemFragment.newInstance(
									bean.name, bean._id, locLat, locLng,
									locAddrStr);
							fragmentList.add(fragment);
						}

						indicator.setVisibility(View.VISIBLE);
						// A fresh adapter is set before the list, so the pager drops the pages of
						// any earlier position. SetList then fills it, and both notifications
						// refresh the pager and the tabs.
						pagerAdapter = new ShopTabFragmentAdapter(
								getChildFragmentManager());
						pager.setAdapter(pagerAdapter);
						// Keeps every category page alive, e.g. 6 categories give a limit of 6, so
						// swiping never recreates them.
						pager.setOffscreenPageLimit(fragmentList.size());
						pagerAdapter.SetList(fragmentList, result.data);
						pagerAdapter.notifyDataSetChanged();
						indicator.notifyDataSetChanged();
					} else {
						fragment.newInstance(R.drawable.null_classify,
								"你所在的区域暂未开发", "敬请期待");
						frameLayout.setVisibility(View.VISIBLE);
					}
					// StartActivity sets Config.FirstOrder to true and this line clears it, so the
					// banner check runs once per app start, after the first successful category
					// load.
					if (Config.FirstOrder) {
						Config.FirstOrder = false;
						new FirstOrderTask()
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			}
		}

		@Override
		protected InvokeResult<List<ShopClassifyBean>> doInBackground(
				Void... params) {
			return HttpPara.HttpShopClassify();
		}
	}

	/**
	 * Shows the first-order banner with the server's msg only when result is "1" and msg is
	 * non-empty; a null result or any other value hides it.
	 */
	class FirstOrderTask extends AsyncTask<Void, Void, InvokeResult<String>> {

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			if (result == null) {
				activitiesLayout.setVisibility(View.GONE);
			} else {
				if ("1".equals(result.result)) {
					if (result.msg != null && result.msg.length() > 0) {
						activitiesLayout.setVisibility(View.VISIBLE);
						activitiesName.setText("" + result.msg);
					} else {
						activitiesLayout.setVisibility(View.GONE);
					}
				} else {
					activitiesLayout.setVisibility(View.GONE);
				}
			}
		}

		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			return HttpPara.HttpShopFirstOrder();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name, so the analytics page time is
		// counted.
		MobclickAgent.onPageStart("ShopFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShopFragment");
	}

	/**
	 * Request code of the address pick in ShopAddrActivity; onActivityResult matches it.
	 */
	private final int ADDRCODE = 20;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ADDRCODE:
				// Missing LAT or LNG extras read as 0, which shop_find then treats as no position.
				locLat = data.getDoubleExtra("LAT", 0);
				locLng = data.getDoubleExtra("LNG", 0);
				locAddrStr = data.getStringExtra("ADDR");
				name.setText(locAddrStr);
				// The old category tabs are hidden and the pager gets an empty adapter until
				// LocTask and ClassifyTask rebuild them for the new position; location updates
				// stay stopped.
				indicator.setVisibility(View.GONE);
				pagerAdapter = new ShopTabFragmentAdapter(
						getChildFragmentManager());
				pager.setAdapter(pagerAdapter);
				pagerAdapter.notifyDataSetChanged();
				new LocTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;
			}
		}
	}

	@Override
	public void onClickHandle(int buttonId) {
		// Button ids come from the overlay: 1 restarts locating with a fresh count of 5, 2 opens
		// the address pick, 3 reruns LocTask and 4 reruns ClassifyTask.
		switch (buttonId) {
		case 1:
			if (locationClient != null) {
				locationClient.start();
			}
			name.setText("正在定位");
			locNum = 5;
			break;
		case 2:
			Intent intent = new Intent(activity, ShopAddrActivity.class);
			startActivityForResult(intent, ADDRCODE);
			break;
		case 3:
			new LocTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		case 4:
			new ClassifyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		}
		// The overlay stays up only for the address pick, so cancelling that pick still leaves the
		// choices on screen; LocTask hides it after a SUCCESS.
		if (buttonId != 2) {
			frameLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Serves the two CONTENT titles as pages, taking the index modulo the array length, e.g.
	 * position 3 gives CONTENT[1].
	 */
	class GoogleMusicAdapter extends FragmentPagerAdapter {
        public GoogleMusicAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return TestFragment.newInstance(CONTENT[position % CONTENT.length]);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
    }
	
}
