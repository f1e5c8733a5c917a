/*
 * Lets the user edit or delete one saved address. On save the three fields are validated, and the
 * change is then sent to the server on a background task behind a shared loading dialog. A delete
 * request goes out the same way, and a "SUCCESS" reply to either closes the screen. A location
 * client started in onCreate asks for a fix every five seconds, and its listener keeps the latest
 * street and number in a field that the locate icon copies into the address box. A touch outside
 * the focused text box hides the soft keyboard.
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

/**
 * Edits or deletes the address passed in the "edit" extra; the fields are filled from that bean
 * in the first onStart.
 */
public class AdviceActivity extends MyActivity implements View.OnClickListener {
	private ImageView exit,loc;
	private EditText name,phone,addr;
	private TextView ok;
	private Button delete;
	/**
	 * Address being edited, read from the intent on the first onStart; both tasks send its _id as
	 * addrId, and the "14" reply passes it to AddrAddDialog as a string.
	 */
	AddrBean bean;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addr_edit);
		init();
		initGps();
		context = this;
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
	@Override
	protected void onStart() {
		super.onStart();
		Config.CART = false;
		// Fills the fields on the first onStart only, so returning to this screen keeps unsaved
		// typing. The "edit" extra must be present, or bean.name throws.
		if (bean == null) {
			bean = (AddrBean) getIntent().getSerializableExtra("edit");
			name.setText(bean.name);
			phone.setText(bean.mobile);
			addr.setText(bean.address);
		}
	}
	private Context context;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_exit:
			finish();
			break;
		case R.id.edit_ok:
			if(name.getText().length()<1){
				MyToast.makeText(this, "请输入收件人姓名", Toast.LENGTH_LONG).show();
			}else if(!(phone.getText().toString().trim().length()==11)||!("1".equals(phone.getText().toString().trim().substring(0, 1)))){
				MyToast.makeText(this, "请输入收件人正确的手机号码！", Toast.LENGTH_LONG).show();
			}else if(addr.getText().length()<1){
				MyToast.makeText(this, "请输入收件人详细地址", Toast.LENGTH_LONG).show();
			}else{
				// The loading dialog stays up until the task's onPostExecute cancels it;
				// THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it behind
				// other AsyncTasks.
				LoadDialog.getInstance().showDialog(context);
				new EditTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			break;
		case R.id.edit_loc:
			// Copies the street and number from the latest fix; before any fix has arrived the box
			// is set to the empty string.
			addr.setText(""+abbress);
			break;
		case R.id.edit_delete:
			// Sends the delete with only the address id; DeleteTask.onPostExecute closes the
			// dialog.
			LoadDialog.getInstance().showDialog(context);
			new DeleteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		default:
			break;
		}
	}
	

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a finger-down can hide the keyboard, and that event is still passed to super so the
		// touched view receives it.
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
	 * Returns true only when the focused view is an EditText and the touch lies outside its bounds
	 * from getLocationInWindow; a null focus returns false. The tests are strict, so for an
	 * EditText at left 20 and width 100, x = 120 counts as outside and hides the keyboard.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0], top = leftTop[1], bottom = top
					+ v.getHeight(), right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略
		return false;
	}
	private LocationClient locationClient = null;

	private void initGps() {
		// 声明LocationClient类
		MyLocationListenner myListener = new MyLocationListenner();
		locationClient = new LocationClient(getApplicationContext());
		// 注册监听函数
		locationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setIsNeedAddress(true);
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A scan span of 5000 ms asks for a new fix every five seconds until stop() in onDestroy,
		// with addresses included and coordinates in bd09ll.
		option.setScanSpan(5000);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		locationClient.setLocOption(option);
		locationClient.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		locationClient.stop();
	}
	/**
	 * address holds the latest HTML-formatted description and abbress the street plus street
	 * number; both start empty and change only in the listener.
	 */
	private String address = "",abbress="";

	/**
	 * Only GPS and network fixes with an address (a city) update the fields; any other fix keeps
	 * the previous values. The city is left out when it equals the province.
	 */
	private class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null && location.getCity() != null) {
				StringBuffer sb = new StringBuffer(256);
				if (location.getLocType() == BDLocation.TypeGpsLocation) {
					sb.append("<font color='#555555'>"
							+ location.getProvince()
							+ (location.getCity().equals(location.getProvince()) ? ""
									: location.getCity())
							+ location.getDistrict() + "</font>"
							+ "<font color='#007AFF'>"
							+ location.getStreet()
							+ location.getStreetNumber() + "</font>");
					// abbress drops the HTML tags and the province, city and district part,
					// keeping only street and number.
					abbress = location.getStreet()
					+ location.getStreetNumber() ;
				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					sb.append("<font color='#555555'>"
							+ location.getProvince()
							+ (location.getCity().equals(location.getProvince()) ? ""
									: location.getCity())
							+ location.getDistrict() + "</font>"
							+ "<font color='#007AFF'>"
							+ location.getStreet()
							+ location.getStreetNumber() + "</font>");
					abbress = location.getStreet()
					+ location.getStreetNumber() ;
				}
				if (sb.toString() != null && sb.toString().length() > 0) {
					if (location != null) {
						address = sb.toString();
					}
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	class EditTask extends AsyncTask<Void, Void, InvokeResult<String>> {

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			// Closing the dialog before checking the result makes it go away on every outcome,
			// including a null result.
			LoadDialog.getInstance().cancelDialog();
			// A null result shows R.string.msg0; otherwise result.result picks the message, and
			// only "SUCCESS" finishes the activity.
			if (result==null) {
				MyToast.makeText(AdviceActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
				}else if ("SUCCESS".equals(result.result)) {
					MyToast.makeText(AdviceActivity.this, "修改地址成功", Toast.LENGTH_LONG).show();
					finish();
				}else if ("14".equals(result.result)) {
					MyToast.makeText(AdviceActivity.this, "验证码认证", Toast.LENGTH_LONG).show();
					// For the "14" reply the screen stays open and an AddrAddDialog is shown for
					// this address.
					AddrAddDialog dialog=new AddrAddDialog(AdviceActivity.this , R.style.cart_dialog,bean._id+"");
					dialog.show();
				}else if ("4".equals(result.result)) {
					MyToast.makeText(AdviceActivity.this, "错误的手机号码", Toast.LENGTH_LONG).show();
				} else if ("10".equals(result.result)) {
					MyToast.makeText(AdviceActivity.this, "短信通道不可用，请稍后重试", Toast.LENGTH_LONG).show();
				}else {
					MyToast.makeText(AdviceActivity.this, "修改地址失败", Toast.LENGTH_LONG).show();
				}
		}
		
		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			Map<String,Object> map=new HashMap<String, Object>();
			// The request carries the bean's id and the trimmed text of the three fields, read on
			// the worker thread and passed to HttpPara.HttpAddrEdit.
			map.put("addrId", bean._id);
			map.put("name", name.getText().toString().trim());
			map.put("mobile", phone.getText().toString().trim());
			map.put("address", addr.getText().toString().trim());
			return HttpPara.HttpAddrEdit(map);
		}

	}
	/**
	 * Deletes by id; only "SUCCESS" closes the screen, and any other non-null result shows the
	 * failure message.
	 */
	class DeleteTask extends AsyncTask<Void, Void, InvokeResult<String>> {

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (result==null) {
				MyToast.makeText(AdviceActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
				}else if ("SUCCESS".equals(result.result)) {
					MyToast.makeText(AdviceActivity.this, "删除地址成功", Toast.LENGTH_LONG).show();
					finish();
				}else {
					MyToast.makeText(AdviceActivity.this, "删除地址失败", Toast.LENGTH_LONG).show();
				}
		}
		
		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			Map<String,Object> map=new HashMap<String, Object>();
			map.put("addrId", bean._id);
			return HttpPara.HttpAddrDelete(map);
		}

	}
}
