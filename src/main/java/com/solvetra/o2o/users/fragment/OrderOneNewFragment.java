/*
 * Shows the user's orders in a sticky-header list with pull-to-refresh and paging. A refresh
 * replaces the list by running OrderTask with direct 0. It starts 100 ms after setup, on a pull,
 * and whenever an order broadcast arrives. Scrolling to the footer while listboo is 1 runs
 * OrderTask with direct 1 and the adapter's bottom id, which appends the next page. OrderTask
 * fetches on the thread pool, then on the main thread fills the adapter and calls SetFoot. SetFoot
 * sets listboo and the footer and shows the empty-state child fragment when there are no orders.
 */
package com.solvetra.o2o.users.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.adapter.OrderStickyAdapter;
import com.solvetra.o2o.users.bean.OrderX1Bean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.interfaces.NullInterface;
import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class OrderOneNewFragment extends Fragment implements View.OnClickListener,NullInterface {

	private View view;
	private ExpandableStickyListHeadersListView list;
	
	private FrameLayout frameLayout;
	
	private NullFragment fragment;
	private boolean isReceiver = true;
	boolean one = false;
	
	
	private OrderStickyAdapter adapter;
	private TextView foottext;
	private ProgressBar progressbar;
	
	private PtrFrameLayout frame;
	private PtrClassicFrameLayout mPtrFrame;
	
	/**
	 * Both order actions run the same refresh as a pull. The 100 ms post lets the refresh start
	 * from the view's message queue.
	 */
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(android.content.Context context,
				android.content.Intent intent) {
			String action = intent.getAction();
			if (action.equals(Config.ORDER_NOTICE)) {
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						
						frame.autoRefresh(false);
					}
				}, 100);
			}
			if (action.equals(Config.ORDER_NOTICE_NEW)) {
				frame.postDelayed(new Runnable() {
					@Override
					public void run() {
						
						frame.autoRefresh(false);
					}
				}, 100);
			}
		};
	};
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.order_one,null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Config.CART = false;
		init();
		RegReceiver();
	}
	
	private void init()
	{
		// The empty-state fragment is declared in the layout, so it must exist before init runs.
		// It reports back to this fragment through NullInterface.
		fragment = (NullFragment) getChildFragmentManager().findFragmentById(R.id.order_fragment);
		fragment.setOnNullListener(this);
		frameLayout = (FrameLayout) view.findViewById(R.id.order_fragment_layout);
		
		list = (ExpandableStickyListHeadersListView) view.findViewById(R.id.order_one_list);
		// The adapter is only built while attached. If it stays null here, setAdapter at the end
		// of init receives null.
		if(getActivity() != null){
			adapter = new OrderStickyAdapter(getActivity());
		}
		
		View listBottom = LayoutInflater.from(getActivity()).inflate(R.layout.listview_bottom, null);
		list.addFooterView(listBottom);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load the next page once the footer is reached and more data is expected
				if(view.getLastVisiblePosition()==(view.getCount()-1)){
					// listboo 1 means the last load filled a page. It is cleared before the
					// request so further scrolling cannot start a second page load. Only SetFoot
					// sets it again.
					if(listboo == 1){
						listboo = 0;
						// direct 1 makes onPostExecute append instead of replace. The adapter's
						// bottom id is the paging cursor.
						new OrderTask(1, adapter.getBottomId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		foottext = (TextView) listBottom.findViewById(R.id.bottom_text);
		progressbar = (ProgressBar) listBottom.findViewById(R.id.bottom_progress);
		// The footer stays blank until the first load result reaches SetFoot.
		progressbar.setVisibility(View.GONE);
		foottext.setText("");
		
		frame = (PtrFrameLayout) view.findViewById(R.id.rotate_header_list_view_frame);
		
		final MaterialHeader header = new MaterialHeader(getActivity());
		int[] colors = getResources().getIntArray(R.array.google_colors);
		header.setColorSchemeColors(colors);
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		header.setPtrFrameLayout(frame);
		// The refresh header stays visible for at least 1000 ms and takes 1000 ms to close.
		frame.setLoadingMinTime(1000);
		frame.setDurationToCloseHeader(1000);
		frame.setHeaderView(header);
		frame.addPtrUIHandler(header);
		// The first load, run as an automatic pull-to-refresh.
		frame.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				frame.autoRefresh(false);
			}
		}, 100);
		frame.setPtrHandler(new PtrHandler() {
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
			{
				// A pull only counts as a refresh when the list is already scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame)
			{
				updateData();
			}
		});
		
		list.setAdapter(adapter);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Config.CART = false;
	}
	
	/**
	 * isReceiver true means not registered. It flips to false even when there is no activity, so
	 * registration is attempted once.
	 */
	void RegReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Config.ORDER_NOTICE);
		filter.addAction(Config.ORDER_NOTICE_NEW);
		if (isReceiver) {
			if(getActivity() != null){
				getActivity().registerReceiver(broadcastReceiver, filter);
			}
			isReceiver = false;
		}
	}

	void UnRegReceiver() {
		if (!isReceiver) {
			getActivity().unregisterReceiver(broadcastReceiver);
			isReceiver = true;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		UnRegReceiver();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("OrderFragment");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OrderFragment");
	}
	
	/**
	 * boo 1 shows a spinner and loading text, meaning more pages are expected. 2 shows the total
	 * item count, meaning the end was reached. 3 shows a network-failure message. Any other value
	 * leaves the footer alone, but listboo still takes the value, so only 1 re-enables paging.
	 */
	public void SetFoot(int boo)
	{
		listboo = boo;
		switch (boo)
		{
		case 1:
			progressbar.setVisibility(View.VISIBLE);
			foottext.setText("正在加载");
			break;
		case 2:
			progressbar.setVisibility(View.GONE);
			foottext.setText("共"+adapter.getCount()+"项");
			break;
		case 3:
			progressbar.setVisibility(View.GONE);
			foottext.setText("你的网络开小差了");
			break;
		default:
			break;
		}
		// After a complete load with no items the empty-state image and message are shown. In
		// every other case the empty view is hidden once its fragment is added.
		if(boo == 2 && adapter != null && adapter.getCount() == 0){
			fragment.newInstance(R.drawable.null_order, "你还没有相关订单哦", "");
			frameLayout.setVisibility(View.VISIBLE);
		}else{
			if(fragment != null && fragment.isAdded()){
				frameLayout.setVisibility(View.GONE);
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onClickHandle(int buttonId) {
	}
	
	/**
	 * Starts at 1, so a scroll to the bottom can request a page even before the first result
	 * arrives.
	 */
	private int listboo = 1;
	private void updateData()
	{
		OrderTask task = new OrderTask(0, 0);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	
	
	/**
	 * direct 0 replaces the adapter's list and direct 1 appends to it. id is the cursor passed to
	 * the request.
	 */
	class OrderTask extends AsyncTask
	<String, Void, InvokeResult<List<OrderX1Bean>>> {

		int direct = 0;
		int id = 0;
		
		@Override
		protected void onPostExecute(InvokeResult<List<OrderX1Bean>> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			// The screen was left while loading, so there is nowhere to show the result.
			if(getActivity() == null)
				return;
			// A null result is swapped for an empty InvokeResult so the fields below can be read.
			if(result == null)
				result = new InvokeResult<List<OrderX1Bean>>();

			if(direct == 0)
			    adapter.SetList(result.data);
			else
				adapter.addList(result.data);
			adapter.notifyDataSetChanged();
			// A null status is treated as a connection failure. Any status other than SUCCESS
			// leaves the footer and listboo unchanged.
			if (result.result == null) {
				 MyToast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_LONG).show();
				 SetFoot(3);
				
			} else if ("SUCCESS".equals(result.result))
			{
				// A page with at least Config.number items suggests more exist. For example, if
				// Config.number were 10, a page of 10 calls SetFoot(1) and a page of 7 calls
				// SetFoot(2).
				if(result.data != null && result.data.size() >= Config.number){
					SetFoot(1);
				}else
					SetFoot(2);
			}
			// Closes the refresh header for both replace and append loads.
			frame.refreshComplete();
			
		};
		public OrderTask(int direct, int id)
		{
			this.direct = direct;
			this.id = id;
		}
		@Override
		protected InvokeResult<List<OrderX1Bean>> doInBackground(String... params) {
			return HttpPara.HttpCartLogistics(direct, id,1);
		}
		
		
	}
}
