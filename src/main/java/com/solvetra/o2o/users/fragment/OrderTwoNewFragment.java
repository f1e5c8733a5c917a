/*
 * Shows one order list in a pull-to-refresh frame and pages it through HttpPara.HttpCartLogistics,
 * always passing a page value of 2. A pull, or one of two order broadcasts, runs updateData to
 * reload from the first page. Scrolling to the footer while listboo is 1 runs an OrderTask that
 * appends after adapter.getBottomId(). SetFoot turns each result into footer text, a new listboo
 * state, and a shown or hidden empty-order fragment. init has to run before RegReceiver, because
 * frame and adapter are used by both the receiver and the task.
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
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class OrderTwoNewFragment extends Fragment implements View.OnClickListener, NullInterface {
	private View view;
	
	private OrderStickyAdapter adapter;
	
	private NullFragment fragment;
	
	private ExpandableStickyListHeadersListView list;
	
	private FrameLayout frameLayout;
	
	private TextView foottext;
	
    private ProgressBar progressbar;
    
    private PtrFrameLayout frame;
    
    private boolean isReceiver = true;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout must provide the list, pull frame, empty-state container and the child
		// NullFragment found by id in init.
		view = inflater.inflate(R.layout.order_one, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Config.CART = false;
 		init();
 		RegReceiver();
	}
	
	
	/**
	 * Sent as the third argument of every HttpCartLogistics call; OrderThreeNewFragment runs the
	 * same code with 3.
	 */
	private int page = 2;
	
	
	private void init() {
		fragment = (NullFragment) getChildFragmentManager().findFragmentById(R.id.order_fragment);
		fragment.setOnNullListener(this);
		
		frameLayout = (FrameLayout) view.findViewById(R.id.order_fragment_layout);
 		
 		list = (ExpandableStickyListHeadersListView) view.findViewById(R.id.order_one_list);
 		// With no attached activity, adapter remains null, yet the scroll listener and OrderTask
 		// read it later.
 		if(null != getActivity()){
 			adapter = new OrderStickyAdapter(getActivity());
 		}
 		View listBottom = LayoutInflater.from(getActivity()).inflate(R.layout.listview_bottom, null);
 		// The footer is added before list.setAdapter runs at the end of init, and it becomes the
 		// list's last row.
 		list.addFooterView(listBottom);
 		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView listView, int scrollState) {
				// The count includes the footer. With 8 orders getCount is 9, so the check passes
				// once position 8, the footer, is visible when scrolling state changes.
				if(listView.getLastVisiblePosition()==listView.getCount()-1){
					if(listboo == 1){
						// Resetting listboo before the task keeps further scroll events from
						// starting another load-more until SetFoot stores 1 again.
						listboo = 0;
						new OrderTask(1,adapter.getBottomId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
	            }

			}

			@Override
			public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				
			}
		});
 		
 		foottext = (TextView) listBottom.findViewById(R.id.bottom_text);
        progressbar = (ProgressBar) listBottom.findViewById(R.id.bottom_progress);
        progressbar.setVisibility(View.GONE);
        // The footer shows no text and no spinner until SetFoot gets the first result.
        foottext.setText("");
        
		frame = (PtrFrameLayout) view.findViewById(R.id.rotate_header_list_view_frame); 
        MaterialHeader header = new MaterialHeader(getActivity());
	    final int[] colors = getResources().getIntArray(R.array.google_colors);
	    header.setColorSchemeColors(colors);
	    header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    header.setPtrFrameLayout(frame);
	    // Milliseconds: loading shows for at least one second, and the header takes one second to
	    // close.
	    frame.setLoadingMinTime(1000);
	    frame.setDurationToCloseHeader(1000);
	    frame.setHeaderView(header);
	    frame.addPtrUIHandler(header);
	    // The 100 ms post starts the first load after init has returned; autoRefresh reaches
	    // onRefreshBegin and then updateData.
	    frame.postDelayed(new Runnable() {
	        @Override
	        public void run() {
	            frame.autoRefresh(false);
	        }
	    }, 100);
	    frame.setPtrHandler(new PtrHandler() {
	        @Override
	        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
	            // A pull is allowed only while the list content is at its top.
	            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
	        }

	        @Override
	        public void onRefreshBegin(PtrFrameLayout frame) {
	            updateData();
	        }
	    });
        
        list.setAdapter(adapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Config.CART is global; it is reset to false on every start as well as in
		// onActivityCreated.
		Config.CART = false;
	}
	
	
	void RegReceiver(){
    	//注册广播接收
 		IntentFilter filter=new IntentFilter();
 		filter.addAction(Config.ORDER_NOTICE);
 		filter.addAction(Config.ORDER_NOTICE_NEW);
 		// isReceiver is true while nothing is registered; the flag flips here, so repeat calls do
 		// nothing.
 		if (isReceiver) {
 			if (null != getActivity()) {
 				getActivity().registerReceiver(broadcastReceiver, filter);
 			}
 			isReceiver = false;
 		}
    }
    
    /**
     * Runs from onDestroy and unregisters only when RegReceiver has flipped the flag, then
     * restores it.
     */
    void UnRegReceiver(){
    	//注销广播接收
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
    
	boolean two = false;

    
	/**
	 * Both order actions post the same delayed autoRefresh, which reloads the list from its first
	 * page; RegReceiver's filter admits only these two actions.
	 */
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		if(action.equals(Config.ORDER_NOTICE)){
    			frame.postDelayed(new Runnable() {
    		        @Override
    		        public void run() {
    		            frame.autoRefresh(false);
    		        }
    		    }, 100);
    		}
    		
    		if(action.equals(Config.ORDER_NOTICE_NEW)){
    			frame.postDelayed(new Runnable() {
    		        @Override
    		        public void run() {
    		            frame.autoRefresh(false);
    		        }
    		    }, 100);
    		}
    		
    	}
    };
    
    
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("onresume()");
		// Paired with onPageEnd in onPause under the same page name.
		MobclickAgent.onPageStart("OrderFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		System.out.println("aaaaaaaaaaaaaaaaaaa");
		MobclickAgent.onPageEnd("OrderFragment");
	}
    
	/**
	 * Set only through SetFoot or the scroll listener: 1 allows a load-more at the footer, 0 marks
	 * one in flight, 2 marks the end of the list and 3 a failed request.
	 */
	private int listboo = 1;
	
	
	/**
	 * Updates the footer for state boo and records it in listboo; unknown values change only
	 * listboo.
	 */
	public void SetFoot(int boo) {
		listboo = boo;
		switch (boo) {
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
		// If a reload returns nothing, state 2 with a count of 0 shows the empty-order image and
		// message; otherwise the container is hidden once the child fragment is added.
		if (boo == 2 && null != adapter && adapter.getCount() == 0) {
			fragment.newInstance(R.drawable.null_order, "你还没有相关订单哦", "");
			frameLayout.setVisibility(View.VISIBLE);
		} else {
			if (null != fragment && fragment.isAdded()) {
				frameLayout.setVisibility(View.GONE);
			}
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Direction 0 and id 0 request the first page and replace whatever the adapter holds.
	 */
	private void updateData() {
		new OrderTask(0,0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	/**
	 * A direct of 0 replaces the list and anything else appends. id is the anchor for the request,
	 * the adapter's bottom id on load-more. The String params are ignored.
	 */
	class OrderTask extends AsyncTask<String, Void, InvokeResult<List<OrderX1Bean>>> {

		int direct = 0;
		int id = 0;
		@Override
		protected InvokeResult<List<OrderX1Bean>> doInBackground(String... params) {
			return HttpPara.HttpCartLogistics(direct, id, page);
		}

		@Override
		protected void onPostExecute(InvokeResult<List<OrderX1Bean>> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			// The screen was left while loading, so there is nowhere to show the result.
			if (null == getActivity())
				return;
			// The substitute object lets the reads of data and result below proceed without a null
			// check.
			if (null == result)
				result = new InvokeResult<List<OrderX1Bean>>();
			// The list changes before the status is checked; the status only chooses the footer
			// state.
			if(direct == 0){
				adapter.SetList(result.data);
			}else{
				adapter.addList(result.data);
			}	
			adapter.notifyDataSetChanged();
			if (null == result.result) {
				// 网络连接失败
				MyToast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_LONG).show();
				SetFoot(3);
			} else if ("SUCCESS".equals(result.result)) {
				// With Config.number at, say, 10, a page of 4 ends paging with state 2, while 10
				// orders give state 1 for the next load-more. A non-SUCCESS string leaves the
				// footer and listboo untouched.
				if (null == result.data || result.data.size() < Config.number) {
					SetFoot(2);
				} else {
					SetFoot(1);
				}
			}
			// Closes the header after both reloads and load-mores.
			frame.refreshComplete();
		}
		
		public OrderTask(int direct,int id) {
			this.direct = direct;
			this.id = id;
		}
	}

	/**
	 * The empty-state fragment's callback is left empty in this fragment.
	 */
	@Override
	public void onClickHandle(int buttonId) {

	}
}
