/*
 * Resets a user's password using a phone number, a new password and an SMS code. Tapping the code
 * button checks the number's format and asks the server via CaptchaTask whether the number is
 * registered. If it is, Captcha1Task requests a code while a one-second Handler countdown keeps
 * the button disabled. Tapping OK validates the three fields, shows the loading dialog and submits
 * them through Pass1Task, which closes the screen on success. A receiver registered in onCreate
 * and removed in onDestroy fills the code field from SMS broadcasts, and touch dispatch hides the
 * keyboard when a tap lands outside the focused text field.
 */
package com.solvetra.o2o.users.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MyToast;
import com.solvetra.o2o.users.uictrl.SlidButton;
import com.solvetra.o2o.users.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 密码修改页面
 */
public class LoginPassActivity extends MyActivity implements View.OnClickListener {

	private ImageView exit;
	private EditText phone, password, code;
	private Button captcha;
	private TextView ok;
	private SlidButton slid;
	/**
	 * Holds this activity, for the toasts and dialogs raised from inner tasks and callbacks.
	 */
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_password);
		context = this;
		init();
		RegReceiver();
	}

	private void init() {
		exit = (ImageView) findViewById(R.id.password_exit);
		exit.setOnClickListener(this);
		ok = (TextView) findViewById(R.id.password_ok);
		ok.setOnClickListener(this);
		phone = (EditText) findViewById(R.id.password_phone);
		password = (EditText) findViewById(R.id.password_password);
		code = (EditText) findViewById(R.id.password_code);
		captcha = (Button) findViewById(R.id.password_captcha);
		captcha.setOnClickListener(this);
		slid = (SlidButton) findViewById(R.id.password_slid);
		// A checked slider masks the password; unchecked shows it as plain text.
		slid.SetOnChangedListener(new SlidButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean checkState) {
				if (checkState) {
					password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				} else {
					password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
			}

		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reset on every start, including returns to this screen from others.
		Config.CART = false;
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.password_exit:
			this.finish();
			break;
		case R.id.password_ok:
			// The trimmed number must be exactly 11 characters starting with "1": "13800000000"
			// passes, while "23800000000" or a 10-digit number fails. Because || short-circuits,
			// substring(0, 1) only runs on an 11-character string and cannot go out of range.
			if (phone.getText().toString().trim().length() != 11 || !"1".equals(phone.getText().toString().trim().substring(0, 1))) {
				MyToast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
				return;
			}
			// The length is checked after trimming, so leading or trailing spaces do not count
			// toward the six characters.
			if (password.getText().toString().trim().length() < 6) {
				MyToast.makeText(this, "密码不能少于六位！", Toast.LENGTH_LONG).show();
				return;
			}
			if ("".equals(code.getText().toString().trim())) {
				MyToast.makeText(this, "请输入您收到的验证码！", Toast.LENGTH_LONG).show();
				return;
			}
			LoadDialog.getInstance().showDialog(context);
			// The dialog stays up until Pass1Task's onPostExecute cancels it.
			new Pass1Task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			break;
		case R.id.password_captcha:
			if (phone.getText().toString().trim().length() != 11 || !"1".equals(phone.getText().toString().trim().substring(0, 1))) {
				MyToast.makeText(context, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
				return;
			}
			new CaptchaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		default:
			break;
		}

	}

	/**
	 * Submits the reset. The fields are read in doInBackground, so the request carries their text
	 * when the task runs, not when OK was tapped. The "ur" type is also the one passed to the code
	 * request.
	 */
	class Pass1Task extends AsyncTask<Void, Void, InvokeResult<String>> {

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			// A null result means no usable response came back; the generic msg0 string is shown
			// instead.
			if (result == null) {
				MyToast.makeText(LoginPassActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
				return;
			}
			if ("SUCCESS".equals(result.result)) {
				LoginPassActivity.this.finish();
				MyToast.makeText(LoginPassActivity.this, "重置密码成功", Toast.LENGTH_LONG).show();
			} else {
				MyToast.makeText(LoginPassActivity.this, "重置密码失败" + result.msg, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mobile", phone.getText().toString().trim());
			map.put("password", password.getText().toString().trim());
			map.put("captcha", code.getText().toString().trim());
			map.put("type", "ur");
			return HttpPara.HttpLoginPass(map);
		}

	}

	/**
	 * Checks whether the number is registered, then chains Pass1Task. It cancels the dialog itself
	 * only on the failure paths, because Pass1Task cancels it when it finishes.
	 */
	class PassTask extends AsyncTask<Void, Void, InvokeResult<Boolean>> {

		@Override
		protected void onPostExecute(InvokeResult<Boolean> result) {
			super.onPostExecute(result);
			if (result == null) {
				MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG).show();
				return;
			}
			if ("SUCCESS".equals(result.result)) {
				if (result.data) {
					new Pass1Task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					MyToast.makeText(context, "该手机号码未注册！", Toast.LENGTH_LONG).show();
					LoadDialog.getInstance().cancelDialog();
				}
			} else {
				MyToast.makeText(context, "手机注册失败", Toast.LENGTH_LONG).show();
				LoadDialog.getInstance().cancelDialog();
			}
		}

		@Override
		protected InvokeResult<Boolean> doInBackground(Void... params) {
			return HttpPara.HttpLoginPhone(phone.getText().toString().trim());
		}

	}

	/**
	 * First step of a code request. A SUCCESS result with data true starts the send request and
	 * the countdown; data false shows the not-registered toast.
	 */
	class CaptchaTask extends AsyncTask<Void, Void, InvokeResult<Boolean>> {

		@Override
		protected void onPostExecute(InvokeResult<Boolean> result) {
			super.onPostExecute(result);
			if (result == null) {
				MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG).show();
				return;
			}
			if ("SUCCESS".equals(result.result)) {
				if (result.data) {
					new Captcha1Task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					// Posting with zero delay runs the countdown at once. Starting from 60, the
					// first run shows "59" and each later second shows one less down to "0"; the
					// run after that restores the button, so it stays disabled for about 60
					// seconds.
					time = 60;
					captcha.setFocusable(false);
					captcha.setClickable(false);
					captcha.setBackgroundResource(R.drawable.shape_frame_oval0_pressed);
					captcha.setTextColor(Color.parseColor("#FFFFFF"));
					getRequesthandler.postDelayed(getRequestrunnable, 0);
				} else {
					MyToast.makeText(context, "该手机号码未注册！", Toast.LENGTH_LONG).show();
				}
			} else {
				MyToast.makeText(context, "手机注册失败", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected InvokeResult<Boolean> doInBackground(Void... params) {
			return HttpPara.HttpLoginPhone(phone.getText().toString().trim());
		}

	}

	class Captcha1Task extends AsyncTask<Void, Void, InvokeResult<String>> {

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (result == null) {
				MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG).show();
				return;
			}
			// Each known result code maps to its own toast; any code not listed falls through to
			// the generic send-failure message.
			if ("3".equals(result.result)) {
				MyToast.makeText(context, "手机号码不存在", Toast.LENGTH_LONG).show();
			} else if ("4".equals(result.result)) {
				MyToast.makeText(context, "验证码错误！", Toast.LENGTH_LONG).show();
			} else if ("9".equals(result.result)) {
				MyToast.makeText(context, "验证码已过期！", Toast.LENGTH_LONG).show();
			} else if ("9".equals(result.result)) {
				MyToast.makeText(context, "短信通道不可用，请稍后重试！", Toast.LENGTH_LONG).show();
			} else if ("SUCCESS".equals(result.result)) {
				MyToast.makeText(context, "验证码发送成功，请注意查收！", Toast.LENGTH_LONG).show();
			} else {
				MyToast.makeText(context, "验证码发送失败", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			return HttpPara.HttpLoginCaptcha("ur", phone.getText().toString().trim());
		}

	}

	/**
	 * Seconds left in the countdown, written by CaptchaTask and read by the runnable, both on the
	 * main thread.
	 */
	int time;
	/**
	 * A Handler built with no looper argument binds to the thread that creates it, here the main
	 * thread during construction, so the runnable may touch views.
	 */
	Handler getRequesthandler = new Handler();
	Runnable getRequestrunnable = new Runnable() {
		@Override
		public void run() {
			if (time > 0) {
				time--;
				getRequesthandler.postDelayed(this, 1000);
				captcha.setText(time + "");
			} else {
				captcha.setText("获取验证码");
				captcha.setFocusable(true);
				captcha.setClickable(true);
				captcha.setBackgroundResource(R.drawable.shape_frame_oval0_selector);
				captcha.setTextColor(Color.parseColor("#007AFC"));
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the pending tick stops the countdown from updating the button after the
		// activity is destroyed.
		getRequesthandler.removeCallbacks(getRequestrunnable);
		UnRegReceiver();
	}

	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			System.out.println("action=" + action);
			if (action.equals(Config.SMS_NUMBER)) {
				String StrSms = intent.getStringExtra(Config.SMS_NUMBER);
				// The code field is set to whatever StringUtil.getNumber extracts from the
				// broadcast's message text.
				code.setText(StringUtil.getNumber(StrSms));
				MyToast.makeText(context, "已自动获取验证码！", Toast.LENGTH_LONG).show();
			}
		}
	};
	/**
	 * Same registration guard as in the announcement screen: true means not yet registered.
	 */
	boolean isReceiver = true;

	void RegReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Config.SMS_NUMBER);
		if (isReceiver) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(broadcastReceiver, filter);
			}
			isReceiver = false;
		}
	}

	void UnRegReceiver() {
		if (!isReceiver) {
			unregisterReceiver(broadcastReceiver);
			isReceiver = true;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 获得当前得到焦点的View
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					// v is non-null here, because isShouldHideInput returns true only for a
					// non-null EditText.
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Both the field's bounds from getLocationInWindow and the event's x and y are in window
	 * coordinates. For a field at left 40, top 200, sized 300×100, a tap at (100, 250) returns
	 * false (keep keyboard), and a tap at (100, 350) returns true. The comparisons are strict, so
	 * a tap exactly on an edge counts as outside.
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
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		// With no focused view, or focus on something other than an EditText, the keyboard is left
		// as it is.
		return false;
	}
}
