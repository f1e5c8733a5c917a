/*
 * Lets the user choose the location used for shopping: it shows the address history fetched on
 * each start, keeps refreshing a Baidu location fix in the background, and runs paged keyword POI
 * searches in the current city. Fix data (address, abbress, locLat, locLng, city) is written only
 * by the location listener; the selection (addr text, abbr, lat, lng) is copied from the fix only
 * when the user taps the locate icon or the empty address row. Confirming sends the selection
 * through LocTask. Only a SUCCESS reply stores the selection in Config and returns it to the
 * caller as the activity result.
 */
package com.solvetra.o2o.users.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.adapter.ShopAddrAdapter;
import com.solvetra.o2o.users.adapter.ShopPoiAdapter;
import com.solvetra.o2o.users.bean.ShopAddrBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.database.CartManager;
import com.solvetra.o2o.users.fragment.MainActivity;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MyToast;
import com.solvetra.o2o.users.uictrl.PullDownView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopAddrActivity extends MyActivity implements View.OnClickListener,PullDownView.OnPullDownListener{
	private ImageView exit,loc;
	private TextView ok,addr;
	private EditText find;
	private LinearLayout layout;
	private ListView list,poiList;
	private ShopAddrAdapter adapter;
	private ShopPoiAdapter poiAdapter;
	private PullDownView pullDownView;
	/**
	 * HTML markup of the latest fix, shown in addr through Html.fromHtml; stays empty until a fix
	 * with a city arrives.
	 */
	private String address = "";
	/**
	 * locLat/locLng hold the latest fix; lat/lng hold the coordinates the user picked and that
	 * LocTask sends. Zero in both means nothing has been picked yet.
	 */
	private double locLat = 0.0,locLng = 0.0,lat = 0.0,lng = 0.0;
	private LocationClient locationClient = null;// 定位
	/**
	 * city stays 上海 until the first GPS or network fix with a city replaces it. abbress is the
	 * street part of the latest fix; abbr is the chosen one that gets sent.
	 */
	private String abbr="",abbress="",city="上海";
	private PoiSearch mPoiSearch;
	/**
	 * Zero-based POI result page. The text watcher resets it to 0, onMore increments it, and the
	 * search listener reads it to decide whether to replace or append results.
	 */
	private int page = 0;
	private boolean addrboo = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK is initialized with the application context before the layout is inflated
		// and before PoiSearch is created in initPoi.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.shop_addr);
		init();		//初始化UI
		initGps();	//初始化定位,获取当前地址，地址值赋给address 经纬度赋给locLat/locLng
		initPoi();
	}
	
	private void initPoi(){
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the history list is reloaded each time the screen becomes
		// visible; AddrTask.onPostExecute dismisses this dialog.
		LoadDialog.getInstance().showDialog(this);
		new AddrTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		// Sets the cart flag and recounts cart items off the UI thread; nothing on this screen
		// waits for the count.
		Config.CART = true;
		new NumberTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void init(){
		exit = (ImageView) this.findViewById(R.id.addr_exit);
		exit.setOnClickListener(this);
		ok = (TextView) this.findViewById(R.id.addr_ok);
		ok.setOnClickListener(this);
		find = (EditText) this.findViewById(R.id.addr_find);
		addr = (TextView) this.findViewById(R.id.addr_addr);
		loc = (ImageView) this.findViewById(R.id.addr_loc);
		loc.setOnClickListener(this);
		layout = (LinearLayout) this.findViewById(R.id.addr_addr_layout);
		layout.setOnClickListener(this);
		list = (ListView) this.findViewById(R.id.addr_list);
		adapter = new ShopAddrAdapter(this);
		list.setAdapter(adapter);
		
		pullDownView = (PullDownView) this.findViewById(R.id.addr_poi_list);
		pullDownView.setOnPullDownListener(this);
		pullDownView.setHideHeader();
		poiList = pullDownView.getListView();
		poiList.setDrawingCacheBackgroundColor(Color.parseColor("#F2F2F2"));
		poiList.setDividerHeight(1);
		poiAdapter = new ShopPoiAdapter(this);
		poiList.setAdapter(poiAdapter);
		
		find.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// A new keyword restarts at page 0, so its results replace the list. The footer is
				// shown again because an earlier keyword may have hidden it after running out of
				// pages.
				page = 0;
				pullDownView.setShowFooter();
				// Searches in the fix's city, or in the default city if no fix with a city has
				// arrived yet; 20 results per page.
				mPoiSearch.searchInCity((new PoiCitySearchOption())
						.city(city)
						.pageCapacity(20)
						.pageNum(page)
						.keyword(s.toString()));
				
				// The search is still issued for empty text; only the list's visibility depends on
				// the length.
				if(s.length() > 0){
					pullDownView.setVisibility(View.VISIBLE);
				}else{
					pullDownView.setVisibility(View.GONE);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.addr_ok:
			// Refuses to send when no coordinates were picked (both zero) or the address text is
			// empty.
			if((lat == 0 && lng == 0) || "".equals(addr.getText().toString())){
				MyToast.makeText(this, "请重新定位", Toast.LENGTH_LONG).show();
				return;
			}
			new LocTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		case R.id.addr_exit:
			if(pullDownView.getVisibility() == View.VISIBLE){
				pullDownView.setVisibility(View.GONE);
			}else{
				finish();
			}
			
			break;
		// The first tap on an empty row copies the current fix into the selection without sending;
		// a tap while text is shown sends it. Example: empty row, fix at locLat 31.2 → lat becomes
		// 31.2 and the row shows the address; the next tap starts LocTask.
		case R.id.addr_addr_layout:
			if(addr.getText().length() < 1){
				addr.setText(Html.fromHtml(address));
				abbr = abbress;
				lat = locLat;
				lng = locLng;
				return;
			}
			
			// Unlike the confirm button, a zero in either coordinate alone blocks sending here.
			if(lat == 0 || lng == 0 || "".equals(addr.getText().toString())){
				MyToast.makeText(this, "请重新定位", Toast.LENGTH_LONG).show();
				return;
			}
			// Shown only on this path; LocTask dismisses it when the reply arrives.
			LoadDialog.getInstance().showDialog(this);
			new LocTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		case R.id.addr_loc:
			// Copies whatever the fix holds now. Before any fix, that is an empty address and zero
			// coordinates, so a later confirm only shows the relocate toast.
			addr.setText(Html.fromHtml(address));
			abbr = abbress;
			lat = locLat;
			lng = locLng;
			break;
		default:
			break;
		}
	}
	
	private void initGps(){
		// 定位初始化
		MyLocationListenner myListener = new MyLocationListenner();
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setIsNeedAddress(true);
		// Coordinates come in Baidu's bd09ll system, and these are the values that get sent and
		// stored in Config.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix about every 5000 ms. Each fix that has a city overwrites the fix fields
		// but never the user's current selection.
		option.setScanSpan(5000);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		locationClient.setLocOption(option);
		locationClient.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出时销毁定位
		locationClient.stop();
	}
	
	@Override
	public void onRefresh() {
		
	}
	
	@Override
	public void onMore() {
		// page is incremented before the call, so the first pull after a new keyword asks for page
		// 1 (results 21–40).
		mPoiSearch.searchInCity((new PoiCitySearchOption())
				.city(city)
				.keyword(find.getText().toString())
				.pageNum(++page)
				.pageCapacity(20));
	}
	
	OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener(){
		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {}

		@Override
		public void onGetPoiResult(PoiResult result) {
			System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
		       List<PoiInfo> list = result.getAllPoi();
		       // Page 0 always replaces the adapter list, even when it is null. Later pages append
		       // non-empty results or hide the footer to signal the end.
		       if(page == 0){
		    	   poiAdapter.setList(list);
		       }else{
		    	   if(list != null && list.size()>0){
		    		   poiAdapter.addList(list);
		    	   }else{
		    		   pullDownView.setHideFooter();
		    	   }
		       }
		       // Called on every result, so the loading state of the pull-down view ends whether
		       // or not more data came back.
		       pullDownView.notifyDidMore();
		       System.out.println(result.getCurrentPageNum() + ":"+result.getCurrentPageNum());
		}};
	
	class AddrTask extends AsyncTask<Void, Void, InvokeResult<List<ShopAddrBean>>> {
		@Override
		protected InvokeResult<List<ShopAddrBean>> doInBackground(Void... params) {
			return HttpPara.HttpShopAddr();
		}
		
		@Override
		protected void onPostExecute(InvokeResult<List<ShopAddrBean>> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			// A null result shows the generic error string. A true b means there is no history
			// yet. Otherwise the list is filled.
			if (result == null) {
				MyToast.makeText(ShopAddrActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
			} else if(result.b){
				MyToast.makeText(ShopAddrActivity.this, "还没历史记录", Toast.LENGTH_LONG).show();
			}else{
				adapter.SetList(result.data);
			}
		}
	}
	
	class LocTask extends AsyncTask<Void, Void, InvokeResult<ShopAddrBean>> {
		@Override
		protected InvokeResult<ShopAddrBean> doInBackground(Void... params) {
			// lat, lng and abbr are read when the task runs on its worker thread, so they reflect
			// the selection at the moment the task starts.
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("lat", lat);
			parameters.put("lng",lng);
			parameters.put("abbr",abbr);

			return HttpPara.HttpShopLoc(parameters);
		}
		
		@Override
		protected void onPostExecute(InvokeResult<ShopAddrBean> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (result == null) {
				MyToast.makeText(ShopAddrActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
			} else {
				// Any reply other than SUCCESS leaves the screen open with no message.
				if("SUCCESS".equals(result.result)){
					Config.LAT = lat;
					Config.LNG = lng;
					Config.ADDR = abbr;
					Config.firstShop = 2;
					Intent intent = new Intent(ShopAddrActivity.this,MainActivity.class);
					intent.putExtra("LAT", lat);
					intent.putExtra("LNG", lng);
					intent.putExtra("ADDR", abbr);
					// The caller receives the picked LAT, LNG and ADDR as extras of the result
					// intent.
					setResult(RESULT_OK,intent);
					finish();
				}
			}
		}
	}
	
	// 定位监听
		private class MyLocationListenner implements BDLocationListener {

			public void onReceivePoi(BDLocation location) {
				
			}

			@Override
			public void onReceiveLocation(BDLocation location) {
				Log.e("aaa", "aa");
				// A fix whose address has not arrived yet (no city) keeps the previous address,
				// city and coordinates.
				if (location != null && location.getCity() != null) {
					// Builds grey province/city/district text followed by blue street and number.
					// The city is dropped when it equals the province, so a province and a city
					// with the same name give that name only once.
					StringBuffer sb = new StringBuffer(256);
					if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
						sb.append("<font color='#555555'>"+location.getProvince()+(location.getCity().equals(location.getProvince()) ? "" : location.getCity())
								+location.getDistrict()+"</font><font color='#007AFF'>"+location.getStreet()+location.getStreetNumber()+"</font>");
						abbress = location.getStreet()+location.getStreetNumber();
						city = location.getCity();
					} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
						sb.append("<font color='#555555'>"+location.getProvince()+(location.getCity().equals(location.getProvince())?"":location.getCity())
								+location.getDistrict()+"</font><font color='#007AFF'>"
								+location.getStreet()+location.getStreetNumber()+"</font>");
						abbress = location.getStreet()+location.getStreetNumber();
						city = location.getCity();
					}
					// Only GPS and network fixes write to sb. Other location types leave it empty,
					// so address and coordinates keep their previous values.
					if(sb.toString() != null && sb.toString().length() > 0 && location != null){
						addrboo = true;
						address = sb.toString();
						locLat = location.getLatitude();
						locLng = location.getLongitude();
					}
				}
			}

		}
		
		class NumberTask extends AsyncTask<Void, Void, Void> {

			@Override
			protected Void doInBackground(Void... params) {
				CartManager cartManager = new CartManager(ShopAddrActivity.this);
				// Counts the cart items held by CartManager into Config.NUMBER; the task has no UI
				// step.
				Config.NUMBER = new BigDecimal(cartManager.queryNumber());
				return null;
			}
			
		}
}
