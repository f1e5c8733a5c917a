/*
 * Lets a user reset a password with a phone number, a code sent to that phone and a new password.
 * The captcha button runs CaptchaTask, which checks that the number is registered and then chains
 * to Captcha1Task to send the code. Captcha1Task sends by SMS the first time and by voice after
 * that, and each success starts a countdown that locks the button. The confirm button checks the
 * inputs and runs Pass1Task. A broadcast receiver, registered in onCreate and removed in
 * onDestroy, fills the code field from an incoming SMS.
 */
package com.solvetra.o2o.users.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.library.bar.OriginalBarBackActivity;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MyToast;
import com.solvetra.o2o.users.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码界面
 */
public class LoginX1PassActivity extends OriginalBarBackActivity implements View.OnClickListener {
	private ImageView exit;//返回键
	private TextView ok,show;//确认键，密码显示键
	private EditText phone, password, code;//手机，密码，验证码
	private Button captcha;//验证码
	private LinearLayout voiceLayout;//语音验证
	
	private Context context;//上下文
	
	/**
	 * isReceiver is true while the receiver is not registered. isFirst becomes true only after a
	 * code was sent successfully, and until then the confirm button refuses to submit.
	 */
	boolean isReceiver = true,isPassword = false,isFirst = false;//广播注册控制、密码显示控制，获取验证码控制
	/**
	 * A value of 0 selects SMS delivery. Each successful send adds one, so the lock lasts 30
	 * seconds after the first send and 60 seconds after the second.
	 */
	private int timeNum = 0;//验证码发送次数，决定倒计时长度
	int time;//验证码倒计时
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_x1_password);
		context = this;
		// Views must be bound before the receiver is registered, because onReceive writes into the
		// code field.
		init();
		
		//开启广播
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
		show = (TextView) findViewById(R.id.password_show);
		show.setOnClickListener(this);
		voiceLayout = (LinearLayout) findViewById(R.id.voice_layout);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		//清除购物车标记
		Config.CART = false;
	}

	//=========================广播 开始=============================
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			System.out.println("action=" + action);
			// The filter only lists Config.SMS_NUMBER, so other actions are simply ignored.
			if (action.equals(Config.SMS_NUMBER)) {
				String StrSms = intent.getStringExtra(Config.SMS_NUMBER);
				// The field gets whatever StringUtil.getNumber extracts from the broadcast's extra
				// text.
				code.setText(StringUtil.getNumber(StrSms));
				MyToast.makeText(context, "已自动获取验证码！", Toast.LENGTH_LONG).show();
			}
		}
	};
	//=========================广播 完成=============================

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.password_exit: //返回
			finish();
			break;
		case R.id.password_ok: //确认
			// The number must be exactly 11 characters after trimming and start with '1'. For
			// example, "13800000000" passes and "23800000000" fails. The length test runs first,
			// so substring never sees an empty string.
			if (phone.getText().toString().trim().length() == 11 && "1".equals(phone.getText().toString().trim().substring(0, 1))) {
				// The checks run in a fixed order: a code has been requested, then the password
				// has at least 6 characters, then the code field is not empty. Only the first
				// failure is reported.
				if (!isFirst) {
					MyToast.makeText(this, "请先获取验证码!", Toast.LENGTH_LONG).show();
					break;
				}
				
				if (password.getText().toString().trim().length() < 6) {
					MyToast.makeText(this, "密码不能少于六位！", Toast.LENGTH_LONG).show();
					break;
				}
				
				if (code.getText().toString().trim().length() < 1) {
					MyToast.makeText(this, "请输入您收到的验证码！", Toast.LENGTH_LONG).show();
					break;
				}
				
				// The dialog opened here is closed in Pass1Task.onPostExecute, whatever the
				// result.
				LoadDialog.getInstance().showDialog(context);
				new Pass1Task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				MyToast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
			}
			
			break;
		case R.id.password_captcha: //获取验证码
			if (phone.getText().toString().trim().length() == 11 && "1".equals(phone.getText().toString().trim().substring(0, 1))) {
				new CaptchaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				MyToast.makeText(context, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.password_show: //密码显示控制
			// This flips the flag; false means the password is masked.
			isPassword = isPassword ? false : true;
			if (!isPassword) {
				password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				show.setText("显示");
			} else {
				password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				show.setText("隐藏");
			}
			break;
		}
	}
	
	//验证码获取线程
	class CaptchaTask extends AsyncTask<Void, Void, InvokeResult<Boolean>> {
		
		/**
		 * Asks the server whether the number is registered. A code is requested only when it
		 * answers SUCCESS with data true.
		 */
		@Override
		protected InvokeResult<Boolean> doInBackground(Void... params) {
			return HttpPara.HttpLoginPhone(phone.getText().toString().trim());
		}
		
		@Override
		protected void onPostExecute(InvokeResult<Boolean> result) {
			super.onPostExecute(result);
			
			if (result == null) {
				MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG).show(); 
			} else if ("SUCCESS".equals(result.result)) {
				if (result.data) {
					new Captcha1Task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}else {
					MyToast.makeText(context, "该手机号码未注册！", Toast.LENGTH_LONG).show();
				}
			} else {
				MyToast.makeText(context, "手机号未通过验证!", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	//手机号校验后重置密码线程
	class PassTask extends AsyncTask<Void, Void, InvokeResult<Boolean>> {
		
		@Override
		protected InvokeResult<Boolean> doInBackground(Void... params) {
			return HttpPara.HttpLoginPhone(phone.getText().toString().trim());
		}
		
		@Override
		protected void onPostExecute(InvokeResult<Boolean> result) {
			super.onPostExecute(result);
			
			if (result == null) {
				MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG).show(); 
			} else if ("SUCCESS".equals(result.result)) {
				if (result.data) {
					new Pass1Task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}else {
					MyToast.makeText(context, "该手机号码未注册！", Toast.LENGTH_LONG).show();
					LoadDialog.getInstance().cancelDialog();
				}
			} else {
				MyToast.makeText(context, "手机号验证未通过!", Toast.LENGTH_LONG).show();
				LoadDialog.getInstance().cancelDialog();
			}
		}
	}
	
	/**
	 * Sends the code by SMS when timeNum is 0, and by voice call after that.
	 */
	class Captcha1Task extends AsyncTask<Void, Void, InvokeResult<String>> {
		
		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			InvokeResult<String> result;
			if (timeNum == 0) {
				result = HttpPara.HttpLoginCaptcha("ur", phone.getText().toString().trim());
			} else {
				result = HttpPara.HttpLoginCaptchaVoice("ur", phone.getText().toString().trim());
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			
			// The server reports errors as string codes. Any code not listed here, including an
			// unknown one, falls through to the generic failure message.
			if (result == null) {
				MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG).show(); 
			} else if ("1".equals(result.result)) {
				MyToast.makeText(context, "服务器开小差,请稍后重试!", Toast.LENGTH_LONG).show(); 
			} else if ("3".equals(result.result)) {
				MyToast.makeText(context, "手机号码不存在", Toast.LENGTH_LONG).show();
			} else if ("4".equals(result.result)) {
				MyToast.makeText(context, "验证码错误！", Toast.LENGTH_LONG).show();
			} else if ("9".equals(result.result)) {
				MyToast.makeText(context, "验证码已过期！", Toast.LENGTH_LONG).show();
			} else if ("10".equals(result.result)) {
				MyToast.makeText(context, "短信通道不可用，请稍后重试！", Toast.LENGTH_LONG).show();
			} else if ("SUCCESS".equals(result.result)) {
				if (timeNum == 0) {
					MyToast.makeText(context, "验证码发送成功，请注意查收！", Toast.LENGTH_LONG).show();
				} else { 
					// A voice send shows the voice notice layout instead of a toast.
					voiceLayout.setVisibility(View.VISIBLE);
				}
				
				//控制验证码获取等待事件
				isFirst = true;
				timeNum++;
				// For example, a second successful send makes timeNum 2 and time 60.
				time = (timeNum) * 30;
				captcha.setFocusable(false);
				captcha.setClickable(false);
				// With zero delay the first tick runs on the next pass of the main thread.
				getRequesthandler.postDelayed(getRequestrunnable, 0);
			} else {
				MyToast.makeText(context, "验证码发送失败", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	class Pass1Task extends AsyncTask<Void, Void, InvokeResult<String>> {
		
		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			// These are the reset fields sent to the server; type uses the same "ur" value as the
			// code request.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mobile", phone.getText().toString().trim());
			map.put("password", password.getText().toString().trim());
			map.put("captcha", code.getText().toString().trim());
			map.put("type", "ur");
			return HttpPara.HttpLoginPass(map);
		}
		
		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			
			if (result == null) {
				MyToast.makeText(LoginX1PassActivity.this, R.string.msg0, Toast.LENGTH_LONG).show(); 
			} else if ("SUCCESS".equals(result.result)) {
				// On success the screen closes. The toast still shows because it is built from the
				// activity before it is destroyed.
				finish();
				MyToast.makeText(LoginX1PassActivity.this, "重置密码成功", Toast.LENGTH_LONG).show(); 
			} else if ("3".equals(result.result)) {
				MyToast.makeText(LoginX1PassActivity.this, "手机号码未通过验证!", Toast.LENGTH_LONG).show();
			} else if ("4".equals(result.result)) {
				MyToast.makeText(LoginX1PassActivity.this, "验证码错误!", Toast.LENGTH_LONG).show();
			} else if ("9".equals(result.result)) {
				MyToast.makeText(LoginX1PassActivity.this, "验证码已过期!", Toast.LENGTH_LONG).show();
			} else {
				// Adding "" makes sure a String is passed even when msg is null.
				MyToast.makeText(LoginX1PassActivity.this, result.msg + "", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * 验证码倒计时
	 */
	Handler getRequesthandler = new Handler();
	/**
	 * Each tick lowers time by one, shows the remaining seconds and schedules itself again after
	 * one second. Starting from 30, the label runs from "29s" down to "0s". The next tick then
	 * restores the button with a voice label, because the next send will use voice.
	 */
	Runnable getRequestrunnable = new Runnable() {
		@Override
		public void run() {
			if (time > 0) {
				time--;
				getRequesthandler.postDelayed(this, 1000);
				captcha.setText(time + "s");
			} else {
				captcha.setText("语音验证");
				captcha.setFocusable(true);
				captcha.setClickable(true);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This drops any pending tick, so the runnable does not touch views after the activity is
		// gone.
		getRequesthandler.removeCallbacks(getRequestrunnable);
		
		//取消广播
		UnRegReceiver();
	}

	/**
	 * The isReceiver guard stops a second registration of the same receiver.
	 */
	void RegReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Config.SMS_NUMBER);
		if (isReceiver) {
			// Not exported, so only this app can set the code field.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(broadcastReceiver, filter);
			}
			isReceiver = false;
		}
	}
	
	/**
	 * It unregisters only when registered, because unregisterReceiver throws
	 * IllegalArgumentException for a receiver that is not registered.
	 */
	void UnRegReceiver() {
		if (!isReceiver) {
			unregisterReceiver(broadcastReceiver);
			isReceiver = true;
		}
	}

}
