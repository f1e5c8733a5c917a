/*
 * Shows a map with two markers, one for a shop and one for the user, whose coordinates and the
 * shop name arrive as intent extras. onCreate initialises the map SDK before inflating the layout,
 * then init reads the extras, places both markers and centres the map. onResume, onPause and
 * onDestroy pass the activity lifecycle on to the MapView. The back image finishes the activity.
 */
package com.solvetra.o2o.users.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.solvetra.o2o.users.R;
import com.umeng.analytics.MobclickAgent;

public class ShopMapViewActivity extends MyActivity implements View.OnClickListener {

	private Context context;
	private ImageView left;
	private TextView name;
	private MapView mapView;
	private BaiduMap baiduMap;
	private LinearLayout layout;
	private double lat = 0.0;
	private double lng = 0.0;
	private double shopLat = 0.0;
	private double shopLng = 0.0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialised here, before setContentView inflates a layout that holds a
		// MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.shop_info_map);
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the map's native resources.
		mapView.onDestroy();
	}
	private void init() {
		left = (ImageView) findViewById(R.id.map_left);
		left.setOnClickListener(this);
		name = (TextView) findViewById(R.id.map_name);
		mapView = (MapView) findViewById(R.id.map_mapview);
		// Every overlay and status change below goes through this BaiduMap, which is taken from
		// the inflated MapView.
		baiduMap = mapView.getMap();
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		name.setText(getIntent().getStringExtra("shopName"));
		// A missing coordinate extra defaults to 0, so an absent position puts its marker at
		// latitude 0, longitude 0.
		shopLat = getIntent().getDoubleExtra("shopLat", 0);
		shopLng = getIntent().getDoubleExtra("shopLng", 0);
		lat = getIntent().getDoubleExtra("lat", 0);
		lng = getIntent().getDoubleExtra("lng", 0);

		LatLng shopLatLng = new LatLng(shopLat, shopLng);
		LatLng userLatLng = new LatLng(lat, lng);

		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.shop_option);

		OverlayOptions option = new MarkerOptions()
			    .position(shopLatLng)
			    .title("shop")
			    .icon(bitmap);

		BitmapDescriptor bitmap1 = BitmapDescriptorFactory
				.fromResource(R.drawable.user_option);

		OverlayOptions option1 = new MarkerOptions()
			    .position(userLatLng)
			    .title("user")
			    .icon(bitmap1);
		
		baiduMap.addOverlay(option);
		baiduMap.addOverlay(option1);
		// Both updates only move the centre and the second replaces the first, so the map ends
		// centred on the user rather than the shop.
		baiduMap.setMapStatus(MapStatusUpdateFactory
				.newLatLng(shopLatLng));
		baiduMap.setMapStatus(MapStatusUpdateFactory
				.newLatLng(userLatLng));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.map_left:
			finish();
			break;

		default:
			break;
		}
	}
}
