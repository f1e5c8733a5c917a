/*
 * Collects a recipient name, mobile number and detailed address, checks them, and sends them to
 * the server on a background task, closing the screen on success. A location client started in
 * onCreate delivers a fix every five seconds to a listener that stores the street and street
 * number in abbress, and the locate icon copies that value into the address box. A press outside
 * the focused input hides the soft keyboard. The location client runs until onDestroy stops it.
 */
package com.solvetra.o2o.users.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.uictrl.AddrAddDialog;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MyToast;

import java.util.HashMap;
import java.util.Map;

public class AddrAddActivity extends MyActivity implements View.OnClickListener {

	private ImageView exit, loc;
	private TextView ok;
	private LocationClient locationClient = null;
	private EditText name, phone, addr;
	private Context context;
	private String address = "";
	/**
	 * Street plus street number from the latest usable location fix, written by the listener and
	 * read by the locate button; empty until the first fix arrives.
	 */
	private String abbress = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addr_add);
		// The map SDK is initialised with the application context before the location client is
		// created in initGps.
		SDKInitializer.initialize(getApplicationContext());
		context = this;
		init();
		initGps();
	}

	private void init() {
		exit = (ImageView) findViewById(R.id.add_exit);
		exit.setOnClickListener(this);
		ok = (TextView) findViewById(R.id.add_ok);
		ok.setOnClickListener(this);
		name = (EditText) findViewById(R.id.add_name);
		phone = (EditText) findViewById(R.id.add_phone);
		addr = (EditText) findViewById(R.id.add_addr);

		loc = (ImageView) findViewById(R.id.add_loc);
		loc.setOnClickListener(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Config.CART is a shared static flag, reset each time this screen becomes visible.
		Config.CART = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_exit:
			finish();
			break;
		case R.id.add_ok:
			// The phone must be exactly 11 trimmed characters starting with "1", so "13800000000"
			// passes and "23800000000" fails. The length test short-circuits first, so substring
			// is never reached on empty input.
			if (phone.getText().toString().trim().length() != 11
					|| !"1".equals(phone.getText().toString().trim()
							.substring(0, 1))) {
				MyToast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
			} else if (name.getText().toString().trim().length() < 1) {
				MyToast.makeText(this, "请输入收件人姓名！", Toast.LENGTH_LONG).show();
			} else if (addr.getText().toString().trim().length() < 1) {
				MyToast.makeText(this, "请输入收件人详细地址", Toast.LENGTH_LONG).show();
			} else {
				LoadDialog.getInstance().showDialog(context);
				// The load dialog shown here is dismissed in AddTask.onPostExecute, whatever the
				// result.
				new AddTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			break;
		case R.id.add_loc:
			// Copies whatever the listener last stored, so before any fix this empties the address
			// box.
			addr.setText("" + abbress);
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a press, not moves or releases, decides whether to hide the keyboard; the press is
		// then dispatched as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Returns true only when an EditText has focus and the touch falls outside its on-screen
	 * bounds. The comparisons are strict, so a touch exactly on the edge counts as outside.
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
		// 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在Edittext上，和用户用轨迹球选择其他的焦点
		return false;
	}

	class AddTask extends
			AsyncTask<Void, Void, InvokeResult<String>> {

		@Override
		protected void onPostExecute(
				InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			// A null result is treated as a network failure. Otherwise each known server code gets
			// its own message, and only "SUCCESS" closes the screen.
			if (result == null) {
				MyToast.makeText(AddrAddActivity.this, "网络连接失败",
						Toast.LENGTH_LONG).show();
			} else {
				if ("SUCCESS".equals(result.result)) {
					MyToast.makeText(AddrAddActivity.this, "添加地址成功",
							Toast.LENGTH_LONG).show();
					finish();
				}
				else if("14".equals(result.result)){
					MyToast.makeText(AddrAddActivity.this, "验证码认证",
							Toast.LENGTH_LONG).show();
					// For code "14" the dialog receives result.data from the server reply.
					AddrAddDialog dialog = new AddrAddDialog(context, R.style.cart_dialog, result.data);
					dialog.show();
				}
				else if("4".equals(result.result)){
					MyToast.makeText(AddrAddActivity.this, "错误的手机号码",
							Toast.LENGTH_LONG).show();
				}
				else if("10".equals(result.result)){
					MyToast.makeText(AddrAddActivity.this, "短信通道不可用，请稍后重试",
							Toast.LENGTH_LONG).show();
				}
				else {
					MyToast.makeText(AddrAddActivity.this, "添加地址失败",
							Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		protected InvokeResult<String> doInBackground(
				Void... params) {
			// Runs off the UI thread and sends the trimmed field values under the keys name,
			// mobile and address.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", name.getText().toString().trim());
			map.put("mobile", phone.getText().toString().trim());
			map.put("address", addr.getText().toString().trim());
			return HttpPara.HttpAddrAdd(map);
		}

	}

	private void initGps() {
		MyLocationListenner myListener=new MyLocationListenner();
		locationClient = new LocationClient(this.getApplicationContext());
		locationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");
		// With a 5000 ms span the client keeps reporting, so abbress is overwritten about every
		// five seconds until stop.
		option.setScanSpan(5000); // 设置发起定位请求的间隔时间为5000ms
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		locationClient.setLocOption(option);
		locationClient.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		locationClient.stop();
	}

	private class MyLocationListenner implements BDLocationListener{

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null && location.getCity() != null) {
				StringBuffer sb = new StringBuffer(256);
				// Only GPS and network fixes update abbress. Other location types, and a fix whose
				// address has not arrived yet (no city), keep the previous value.
				if (location.getLocType() == BDLocation.TypeGpsLocation) {
					abbress=location.getStreet() + location.getStreetNumber();
				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					abbress=location.getStreet() + location.getStreetNumber();
				}
				if (sb.toString() != null && sb.toString().length() > 0 && location!=null) {
					address = sb.toString();
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}
		
	}

}
