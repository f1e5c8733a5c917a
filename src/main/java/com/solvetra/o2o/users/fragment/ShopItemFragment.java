/*
 * Shows one category's shops in a list, with pull-to-refresh and loading of further pages when the
 * list is scrolled to its footer. Both paths run ItemTask on the thread pool. A refresh passes
 * bottomId 0 and replaces the adapter's list, while paging passes the adapter's bottom id and
 * appends. The shared field listboo gates paging and is set from each result before SetFoot
 * redraws the footer. init must run after onCreateView, since it looks up views in the inflated
 * layout.
 */
package com.solvetra.o2o.users.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.adapter.ShopItemAdapter;
import com.solvetra.o2o.users.bean.ShopBean;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;
import com.solvetra.o2o.users.uictrl.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ShopItemFragment extends Fragment {

	/**
	 * Bundle keys that newInstance uses to store the arguments and onActivityCreated uses to read
	 * them back.
	 */
	private static final String CLASSIFYNAME = "CLASSIFYNAME";
	private static final String CLASSIFYID = "CLASSIFYID";
	private static final String LAT = "LAT";
	private static final String LNG = "LNG";
	private static final String ADDR = "ADDR";
	private String classifyName = "";
	private int classifyId = 0;
	private double lat;
	private double lng;
	private String addr;
	private ListView list;
	private ShopItemAdapter adapter;
	private View view;

	private PtrFrameLayout frame;
	
	/**
	 * Paging state: 0 means more pages may load, 4 a page request is running, 1 the last page
	 * arrived, 2 the last request failed. Scrolling starts a request only at 0.
	 */
	private int listboo=0;
	private TextView foottext;
	private ProgressBar progressbar;

	public static Fragment newInstance(String classifyName, int classifyId,
			double lat, double lng, String addr) {
		ShopItemFragment fragment = new ShopItemFragment();
		Bundle args = new Bundle();
		args.putString(CLASSIFYNAME, classifyName);
		args.putInt(CLASSIFYID, classifyId);
		args.putString(ADDR, addr);
		args.putDouble(LAT, lat);
		args.putDouble(LNG, lng);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.shop_item_fragment, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reading the arguments before init means init and its listeners already have the category
		// id. A fragment not built by newInstance has null arguments and fails here.
		classifyName = getArguments().getString(CLASSIFYNAME);
		classifyId = getArguments().getInt(CLASSIFYID);
		lat = getArguments().getDouble(LAT);
		lng = getArguments().getDouble(LNG);
		addr = getArguments().getString(ADDR);
		init();
	}

	private void init() {
		list = (ListView) view.findViewById(R.id.shop_item_list);
		adapter = new ShopItemAdapter(getActivity(), this);
		list.setAdapter(adapter);
		frame = (PtrFrameLayout) view.findViewById(R.id.shop_item_frame);
		MaterialHeader header = new MaterialHeader(getActivity());
		int[] colors = getResources().getIntArray(R.array.google_colors);
		header.setColorSchemeColors(colors);
		header.setPtrFrameLayout(frame);
        // The header stays at least one second and takes one second to close, so a fast response
        // does not make it flicker.
        frame.setLoadingMinTime(1000);
        frame.setDurationToCloseHeader(1000);
        frame.setHeaderView(header);
        frame.addPtrUIHandler(header);

        // The 100 ms delay lets the frame lay out before the first refresh. autoRefresh calls
        // onRefreshBegin, which loads the first page.
        frame.postDelayed(new Runnable() {
            @Override
            public void run() {
                frame.autoRefresh(false);
            }
        }, 100);

		frame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                updateData();
            }
        });
		//listview底部提示
		View listBottom = LayoutInflater.from(getActivity()).inflate(
				R.layout.listview_bottom, null);
		list.addFooterView(listBottom);
		list.setOnScrollListener(new OnScrollListener() {
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The count includes the footer, so with 20 shops the count is 21 and the check
				// passes once position 20, the footer, is visible. It runs only when the scroll
				// state changes.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {// 底部
					if(listboo==0){
						// Setting 4 before starting the task keeps later scroll events from
						// sending a second request for the same page.
						listboo = 4;//设置正在加载
						new ItemTask(classifyId,adapter.getBottomId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				} 
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});
		foottext = (TextView) listBottom.findViewById(R.id.bottom_text);
		progressbar = (ProgressBar) listBottom.findViewById(R.id.bottom_progress);
		progressbar.setVisibility(View.GONE);
		foottext.setText("");
		
		
	}

	
	@Override
	public void onStart() {
		super.onStart();
	}


	@Override
	public void onResume() {
		super.onResume();
		// The start and end calls pair across onResume and onPause so the analytics library times
		// each visit to the page.
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
	


	private void updateData() {
		//默认第一次进来时以及更新默认id=0
		new ItemTask(classifyId,0).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
	}

	class ItemTask extends
			AsyncTask<Void, Void, InvokeResult<List<ShopBean>>> {
		int cateId = 0;
		int bottomId = 0;

		/**
		 * Takes the category id, then the bottom id. Fewer than two values throws
		 * ArrayIndexOutOfBoundsException.
		 */
		ItemTask(Integer... params) {
			cateId = params[0];
			bottomId = params[1];
		}

		@Override
		protected InvokeResult<List<ShopBean>> doInBackground(Void... params) {
			return HttpPara.HttpShopItem(cateId, bottomId);
		}

		@Override
		protected void onPostExecute(InvokeResult<List<ShopBean>> result) {
			super.onPostExecute(result);
			// The screen was left while loading, so there is nowhere to show the result.
			if(getActivity()==null)
				return;
			// A null result means the request failed. An empty InvokeResult is used so the list
			// update below still runs, and status 2 stops paging until a refresh succeeds.
			if(result==null){
				MyToast.makeText(getActivity(), R.string.msg0, Toast.LENGTH_LONG).show();
				listboo = 2;
				result = new InvokeResult<List<ShopBean>>();
			}else{
				// Twenty or more items count as a full page, so more may follow: 20 items give 0,
				// and 12 give 1.
				if(result.data!=null&&result.data.size()>=20)
					listboo = 0;
				else
					listboo=1;
			}
			// bottomId 0 marks a refresh, which replaces the list. Any other value came from
			// scrolling and appends.
			if(bottomId==0)
				adapter.SetList(result.data);//刷新列表
			else
				adapter.addList(result.data);
			SetFoot(listboo);
			// Closes the pull-to-refresh header after both refreshes and page loads.
			frame.refreshComplete();
		}
	}
	//设置显示底部样式并传值，boo:0,可以重新获取；1,已经获取完全部；2，获取出错；其它值不改变显示
	public void SetFoot(int boo) {
		// Stores the status so the scroll listener sees it. Values with no case, such as 4, change
		// only listboo.
		listboo=boo;
		switch (listboo) {
		case 0:
			progressbar.setVisibility(View.VISIBLE);
			foottext.setText("正在加载");
			break;
		case 1:
			progressbar.setVisibility(View.GONE);
			// Shows the adapter's count as the total number of items.
			foottext.setText("共" + adapter.getCount()+ "项");
			break;
		case 2:
			progressbar.setVisibility(View.GONE);
			foottext.setText("网络不够通畅,请稍后重试!");
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the location and address passed to newInstance for code holding this fragment.
	 */
	public String getAddr() {
		return addr;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

}
