/*
 * Edits or deletes a saved recipient address passed in as an AddrBean under the "edit" extra,
 * prefilling the name, mobile and address boxes on the first onStart. Saving checks the fields and
 * sends them with the bean's _id through EditTask; the delete button sends only the _id through
 * DeleteTask. Both tasks show the shared load dialog first and dismiss it when they finish, and
 * either closes the screen on success. A location client reports every five seconds to a listener
 * that keeps the street and number in abbress, which the locate icon copies into the address box,
 * and builds a coloured markup string in address. The client is stopped in onDestroy.
 */
package com.solvetra.o2o.users.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.AddrBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.uictrl.AddrAddDialog;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MyToast;

import java.util.HashMap;
import java.util.Map;

public class AddrEditActivity extends MyActivity implements View.OnClickListener {

	private ImageView exit,loc;
	private TextView ok;
	private LocationClient locationClient = null;
	private EditText name, phone, addr;
	private Button delete;
	private Context context;
	private String address = "";
	/**
	 * Street plus street number from the latest usable fix; the locate button copies it into the
	 * address box.
	 */
	private String abbress = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addr_edit);
		init();
		initGps();
		// context is assigned after init and initGps, but it is first read when a button is
		// clicked, so it is set by then.
		context=this;
	}

	private void init() {
		exit = (ImageView) findViewById(R.id.edit_exit);
		exit.setOnClickListener(this);
		ok = (TextView) findViewById(R.id.edit_ok);
		ok.setOnClickListener(this);
		name = (EditText) findViewById(R.id.edit_name);
		phone = (EditText) findViewById(R.id.edit_phone);
		addr = (EditText) findViewById(R.id.edit_addr);
		delete = (Button) findViewById(R.id.edit_delete);
		delete.setOnClickListener(this);
		
		loc = (ImageView) findViewById(R.id.edit_loc);
		loc.setOnClickListener(this);
		
	}

	/**
	 * The address being edited; its _id identifies the record in both the edit and the delete
	 * requests.
	 */
	AddrBean bean;

	@Override
	protected void onStart() {
		super.onStart();
		Config.CART = false;
		// The fields are filled from the extra on the first onStart only, so text typed before
		// going to the background stays. A missing "edit" extra makes bean null and fails on the
		// next line.
		if (bean == null) {
			bean = (AddrBean) getIntent().getSerializableExtra("edit");
			name.setText(bean.name);
			phone.setText(bean.mobile);
			addr.setText(bean.address);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_exit:
			finish();
			break;
		case R.id.edit_ok:
			// Name and address are checked on their raw text, so spaces count toward the length,
			// while the phone is trimmed before its checks. The phone must be 11 characters
			// starting with "1", and the length test runs first, so substring never sees a short
			// string.
			if (name.getText().length() < 1) {
				MyToast.makeText(this, "请输入收件人姓名", Toast.LENGTH_LONG).show();
			} else if (phone.getText().toString().trim().length() != 11
					|| !"1".equals(phone.getText().toString().trim()
							.substring(0, 1))) {
				MyToast.makeText(this, "请输入收件人正确的手机号码！", Toast.LENGTH_LONG)
						.show();
			} else if (addr.getText().length() < 1) {
				MyToast.makeText(this, "请输入收件人详细地址", Toast.LENGTH_LONG).show();
			} else {
				LoadDialog.getInstance().showDialog(context);
				new EditTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			break;
		case R.id.edit_loc:
			// Before any fix has arrived abbress is empty, so this clears the address box.
			addr.setText(""+abbress);
			break;
		case R.id.edit_delete:
			LoadDialog.getInstance().showDialog(context);
			// The delete request is sent as soon as the button is pressed, with no confirmation
			// step.
			new DeleteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			// Only on a press is the keyboard hidden, and only when isShouldHideInput finds the
			// press outside the focused EditText.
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
	 * Returns true only for a focused EditText whose window bounds do not contain the touch. The
	 * bounds are strict, so an exact edge hit is outside.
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

	class EditTask extends
			AsyncTask<Void, Void, InvokeResult<String>> {

		@Override
		protected void onPostExecute(
				InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			// A null result is taken as a connection failure and shows the shared msg0 string.
			if (result == null) {
				MyToast.makeText(AddrEditActivity.this, R.string.msg0,
						Toast.LENGTH_LONG).show();
			} else {
				if ("SUCCESS".equals(result.result)) {
					MyToast.makeText(AddrEditActivity.this, "修改地址成功",
							Toast.LENGTH_LONG).show();
					finish();
				}
				else if("14".equals(result.result)){
					MyToast.makeText(AddrEditActivity.this, "验证码认证",
							Toast.LENGTH_LONG).show();
					// Unlike the add screen, this dialog is given the address's own _id rather
					// than data from the reply.
					AddrAddDialog dialog = new AddrAddDialog(AddrEditActivity.this, R.style.cart_dialog,
							 bean._id+"");
					dialog.show();
				}
				else if("4".equals(result.result)){
					MyToast.makeText(AddrEditActivity.this, "错误的手机号码",
							Toast.LENGTH_LONG).show();
				}
				else if("10".equals(result.result)){
					MyToast.makeText(AddrEditActivity.this, "短信通道不可用，请稍后重试",
							Toast.LENGTH_LONG).show();
				}
				else {
					MyToast.makeText(AddrEditActivity.this, "修改地址失败",
							Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		protected InvokeResult<String> doInBackground(
				Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			// The address's _id is sent along with the trimmed field values so the server updates
			// that record.
			map.put("addrId", bean._id);
			map.put("name", name.getText().toString().trim());
			map.put("mobile", phone.getText().toString().trim());
			map.put("address", addr.getText().toString().trim());
			return HttpPara.HttpAddrEdit(map);
		}

	}

	class DeleteTask extends
			AsyncTask<Void, Void, InvokeResult<String>> {

		@Override
		protected void onPostExecute(
				InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (result == null) {
				MyToast.makeText(AddrEditActivity.this, R.string.msg0,
						Toast.LENGTH_LONG).show();
			} else {
				// Any result other than "SUCCESS" is reported as a failed delete, and the screen
				// stays open.
				if ("SUCCESS".equals(result.result)) {
					MyToast.makeText(AddrEditActivity.this, "删除地址成功",
							Toast.LENGTH_LONG).show();
					finish();
				} else {
					MyToast.makeText(AddrEditActivity.this, "删除地址失败",
							Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		protected InvokeResult<String> doInBackground(
				Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Only the _id is needed to remove the record.
			map.put("addrId", bean._id);
			return HttpPara.HttpAddrDelete(map);
		}

	}

	private void initGps() {
		MyLocationListenner myListener = new MyLocationListenner();
		locationClient = new LocationClient(this.getApplicationContext());
		locationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");
		// A nonzero span keeps fixes coming until onDestroy calls stop.
		option.setScanSpan(5000); // 设置发起定位请求的间隔时间为5000ms
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		locationClient.setLocOption(option);
		locationClient.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the periodic location requests started in initGps.
		locationClient.stop();
	}

	private class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null && location.getCity() != null) {
				StringBuffer sb = new StringBuffer(256);
				// GPS and network fixes build the same string. Any other location type, or a fix
				// whose address has not arrived yet (no city), leaves both address and abbress
				// unchanged.
				if (location.getLocType() == BDLocation.TypeGpsLocation) {
					// The city is left out when it equals the province, so if both are "X" the
					// grey part reads "X" followed by the district. Street and number follow in
					// blue.
					sb.append("<font color='#555555'>" + location.getProvince()
							+ (location.getCity()
									.equals(location.getProvince()) ? ""
									: location.getCity())
							+ location.getDistrict()
							+ "</font><font color='#007AFF'>"
							+ location.getStreet() + location.getStreetNumber()
							+ "</font>");
					abbress=location.getStreet() + location.getStreetNumber();
				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					sb.append("<font color='#555555'>" + location.getProvince()
							+ (location.getCity()
									.equals(location.getProvince()) ? ""
									: location.getCity())
							+ location.getDistrict()
							+ "</font><font color='#007AFF'>"
							+ location.getStreet() + location.getStreetNumber()
							+ "</font>");
					abbress=location.getStreet() + location.getStreetNumber();
				}
				// Only GPS and network fixes make sb non-empty, so any other fix type leaves
				// address as it was.
				if (sb.toString() != null && sb.toString().length() > 0
						&& location != null) {
					address = sb.toString();
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}

	}

}
