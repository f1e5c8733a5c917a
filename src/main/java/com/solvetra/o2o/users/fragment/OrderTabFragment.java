/*
 * Hosts three order pages in a ViewPager with tappable tab labels and an underline indicator.
 * Setup is deferred: onActivityCreated starts InitsTask, which sleeps 500 ms on a pool thread. If
 * the fragment is still attached, InitsTask then inflates the ViewStub and calls init, which
 * builds the pages, tabs and listeners. Page changes record the index in the static orderPage,
 * recolor the tabs and set the host's SlidingMenu touch mode. The host must be MainActivity.
 */
package com.solvetra.o2o.users.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.adapter.OrderTabFragmentAdapter;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.library.slidingmenu.lib.SlidingMenu;
import com.solvetra.o2o.users.library.viewpagerindicator.PageIndicator;
import com.solvetra.o2o.users.library.viewpagerindicator.UnderlinePageIndicator;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class OrderTabFragment extends Fragment implements View.OnClickListener 
{
	
	private View view;
	private ViewStub stub;
	
	private List<Fragment> list;
	private OrderTabFragmentAdapter mAdapter;
	private ViewPager mPager;
	private PageIndicator indicator;
	/**
	 * Tab labels, indexed the same as the pages 0 to 2.
	 */
	private TextView[] text = new TextView[3];
	
	/**
	 * Static, so the selected page index is shared by every instance. It stays 0 until
	 * onPageSelected first runs.
	 */
	public static int orderPage = 0;
	
	private MainActivity activity;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the hosting activity is not MainActivity.
		this.activity = (MainActivity) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.order_tab_main, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Config.CART = false;
		Config.page = 2;
		stub = (ViewStub) view.findViewById(R.id.order_one_viewstub);
		new InitsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	// Waits briefly in the background, then inflates the stub and sets up the pages
	class InitsTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The screen was left during the wait, so there is nothing to build.
			if(getActivity() == null)
				return;
			// The stub is inflated before init runs, and init does its view lookups after that.
			stub.inflate();
			init();
		};
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// If the sleep is interrupted, the trace is printed and setup still goes ahead.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
		
	}
	
	
	private void init()
	{
		
		view.findViewById(R.id.order_left).setOnClickListener(this);
		
		list = new ArrayList<Fragment>();
		// The order in this list sets each page's index, which must match text[] and the tab ids
		// in onClick.
		list.add(new OrderOneNewFragment());
		list.add(new OrderTwoNewFragment());
		list.add(new OrderThreeNewFragment());
		mAdapter = new OrderTabFragmentAdapter(getChildFragmentManager(), list);
		text[0] = (TextView) view.findViewById(R.id.order_one);
		text[1] = (TextView) view.findViewById(R.id.order_two);
		text[2] = (TextView) view.findViewById(R.id.order_three);
		text[0].setOnClickListener(this);
		text[1].setOnClickListener(this);
		text[2].setOnClickListener(this);
		
		mPager = (ViewPager) view.findViewById(R.id.pager);
		// Keeping two offscreen pages keeps both neighbours of any page, so all three order
		// fragments stay loaded together.
		mPager.setOffscreenPageLimit(2);
		mPager.setAdapter(mAdapter);
		indicator = (UnderlinePageIndicator) view.findViewById(R.id.order_indicator);
		indicator.setViewPager(mPager);
		((UnderlinePageIndicator)indicator).setFades(false);
		// The page listener is given to the indicator, which is already bound to the pager above.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				orderPage = position;
				// The selected tab is white and the others blue. Page 0 uses TOUCHMODE_FULLSCREEN;
				// pages 1 and 2 use TOUCHMODE_NONE.
				if(position == 0){
					text[0].setTextColor(Color.parseColor("#FFFFFF"));
					text[1].setTextColor(Color.parseColor("#007aff"));
					text[2].setTextColor(Color.parseColor("#007aff"));
					activity.setMode(SlidingMenu.TOUCHMODE_FULLSCREEN);
				}
				else if(position == 1){
					text[0].setTextColor(Color.parseColor("#007aff"));
					text[1].setTextColor(Color.parseColor("#FFFFFF"));
					text[2].setTextColor(Color.parseColor("#007aff"));
					activity.setMode(SlidingMenu.TOUCHMODE_NONE);
				}
				else if(position == 2){
					text[0].setTextColor(Color.parseColor("#007aff"));
					text[1].setTextColor(Color.parseColor("#007aff"));
					text[2].setTextColor(Color.parseColor("#FFFFFF"));
					activity.setMode(SlidingMenu.TOUCHMODE_NONE);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Config.CART = false;
		System.out.println("onstart  ordertabfragment");
	}

	@Override
	public void onClick(View v) {
		// Tab taps only change the indicator's current item. Colors and touch mode are updated in
		// onPageSelected.
		switch (v.getId())
		{
		case R.id.order_left:
			activity.onLeftSelected();
			break;
		case R.id.order_one:
			indicator.setCurrentItem(0);
			break;
		case R.id.order_two:
			indicator.setCurrentItem(1);
			break;
		case R.id.order_three:
			indicator.setCurrentItem(2);
			break;
		default:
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


	@Override
	public void onDetach() {
		super.onDetach();

		// Clear the child fragment manager so it is not reused after re-attaching
		try {
			// Reaches the support Fragment's private child-manager field by name. If no field has
			// that name, the exception is rethrown as a RuntimeException and detach fails.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
