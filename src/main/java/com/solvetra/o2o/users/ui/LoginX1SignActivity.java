/*
 * Runs phone-number registration: the user enters an 11-digit number starting with 1, requests a
 * code, then submits a password and the code to create the account, and is logged in
 * automatically. A tap on the code button runs CaptchaTask1, which asks the server about the
 * number, and then CaptchaTask, which sends an SMS code the first time and a voice code after
 * that. CaptchaTask also starts a countdown that keeps the button disabled. Submitting runs
 * Sign1Task, whose success chains into LoginTask using the phone and password it saved in fields.
 * A broadcast receiver registered in onCreate and unregistered in onDestroy fills the code box
 * from an incoming SMS action.
 */
package com.solvetra.o2o.users.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.LoginBean;
import com.solvetra.o2o.users.bean.TcpOnlineBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.fragment.MainActivity;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.library.bar.OriginalBarBackActivity;
import com.solvetra.o2o.users.service.BasicExample;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MyToast;
import com.solvetra.o2o.users.util.StringUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机号注册
 */
public class LoginX1SignActivity extends OriginalBarBackActivity implements
		View.OnClickListener {
	private ImageView exit;
	private TextView ok;
	private EditText phone, password, code;
	private Button captcha;
	private TextView show;
	private LinearLayout voiceLayout;
	/**
	 * Seconds left on the countdown. CaptchaTask resets it to timeNum times 30, so it is 30 after
	 * the first send and 60 after the second.
	 */
	int time = 30;
	/**
	 * Counts successful sends, not taps: it only rises on a SUCCESS reply. While it is 0 the next
	 * request goes by SMS, otherwise by voice.
	 */
	int timeNum = 0; // 点击获取验证码次数

	/**
	 * True while the receiver is not registered; RegReceiver and UnRegReceiver flip it so each
	 * acts only when the state allows.
	 */
	boolean isReceiver = true; // 是否重复注册
	private Context context;
	/**
	 * Snapshot of the phone and password taken by Sign1Task, so LoginTask logs in with exactly
	 * what was registered even if the boxes are edited meanwhile.
	 */
	private String phoneStr = "";
	private String passwordStr = "";
	private boolean isPassword = true; // true 代表密码展示  false 隐藏密码
	/**
	 * Set only after a code is sent successfully; submitting is refused until then.
	 */
	private boolean isFirst =false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_x1_sign);
		context = this;

		init();
		RegReceiver();
	}

	private void init() {
		exit = (ImageView) findViewById(R.id.sign_exit);
		exit.setOnClickListener(this);

		ok = (TextView) findViewById(R.id.sign_ok);
		ok.setOnClickListener(this);

		phone = (EditText) findViewById(R.id.sign_phone);
		password = (EditText) findViewById(R.id.sign_password);
		code = (EditText) findViewById(R.id.sign_code);

		captcha = (Button) findViewById(R.id.sign_captcha);
		captcha.setOnClickListener(this);

		show = (TextView) findViewById(R.id.sign_show);
		show.setOnClickListener(this);
		
		voiceLayout = (LinearLayout) findViewById(R.id.voice_layout);
	}


	@Override
	public void onStart() {
		super.onStart();
		Config.CART = false;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sign_exit:
			finish();
			overridePendingTransition(R.anim.alpha_left_in, R.anim.alpha_left_out);
			break;
		case R.id.sign_ok:
			// The length check runs first and short-circuits, so substring(0, 1) only ever sees an
			// 11-character string and empty input cannot throw. For example, eleven digits
			// starting with 1 pass, while ten digits or a leading 2 fail.
			if (phone.getText().toString().trim().length() != 11 || !"1".equals(phone.getText().toString().trim().substring(0, 1))) {
				MyToast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
			} else {
				// Checked after the number is valid but before the password and code, so an unsent
				// code is reported first.
				if(!isFirst){
					MyToast.makeText(this, "请先获取验证码!", Toast.LENGTH_LONG).show();
					return ;
				}
				// Length is measured after trim, so surrounding spaces don't count toward the six
				// characters; the code only has to be non-empty.
				if (password.getText().toString().trim().length() < 6) {
					MyToast.makeText(this, "密码不能少于六位！", Toast.LENGTH_LONG).show();
				}else if (code.getText().toString().trim().length() < 1) {
					MyToast.makeText(this, "请输入正确的验证码", Toast.LENGTH_LONG).show();
				}else{
					// The dialog stays open while Sign1Task runs; its onPostExecute cancels it,
					// and LoginTask cancels it again when it finishes.
					LoadDialog.getInstance().showDialog(context);
					new Sign1Task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}			
			}
			break;

		case R.id.sign_captcha:
			if (phone.getText().toString().trim().length() != 11 || !"1".equals(phone.getText().toString().trim().substring(0, 1))) {
				MyToast.makeText(context, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
			} else {
				// CaptchaTask1 checks the number first and only then starts CaptchaTask, which
				// performs the actual send.
				LoadDialog.getInstance().showDialog(context);
				new CaptchaTask1().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			break;

		case R.id.sign_show:
			// Flips the flag; false masks the password and labels the button to show it, true
			// reveals it and labels the button to hide it.
			isPassword = isPassword ? false :true;
			if (!isPassword) {
				password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				show.setText("显示");
			} else {
				password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				show.setText("隐藏");
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		LoadDialog.getInstance().cancelDialog();
		super.onDestroy();
		// Removing the callbacks stops the countdown from re-posting itself and touching the
		// button after the activity is gone. The receiver is then released only if the flag says
		// it is registered.
		getRequesthandler.removeCallbacks(getRequestrunnable);
		UnRegReceiver();
	}

	/**
	 * Created on the main thread when the activity is built, so the countdown runs on the UI
	 * thread and can update the button directly.
	 */
	Handler getRequesthandler = new Handler();

	Runnable getRequestrunnable = new Runnable() {
		public void run() {
			Log.e("time", "tiem" + time);
			// Each run decrements and re-posts itself one second later, so starting from 30 the
			// button reads 29s, 28s, down to 0s. The next run re-enables it with the voice label
			// instead of re-posting.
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

	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction(); // 获取action
			System.out.println("action=" + action);
			// Only the SMS action is handled. Its extra is passed through StringUtil.getNumber
			// before it is put in the code box.
			if (action.equals(Config.SMS_NUMBER)) {
				String StrSms = intent.getStringExtra(Config.SMS_NUMBER);
				code.setText(StringUtil.getNumber(StrSms));
				MyToast.makeText(context, "已自动获取验证码！", Toast.LENGTH_LONG).show();
			}
		}
	};
	

	void RegReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Config.SMS_NUMBER); // 添加该广播要接受的action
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

	void UnRegReceiver() {
		// The guard keeps unregisterReceiver from being called on a receiver that isn't
		// registered, which would throw IllegalArgumentException.
		if (!isReceiver) {
			unregisterReceiver(broadcastReceiver);
			isReceiver = true;
		}
	}
	

	class SignTask extends AsyncTask<Void, Void, InvokeResult<Boolean>> {
		@Override
		protected InvokeResult<Boolean> doInBackground(Void... params) {
			return HttpPara.HttpLoginPhone(phone.getText().toString().trim());
		}

		@Override
		protected void onPostExecute(InvokeResult<Boolean> result) {
			super.onPostExecute(result);
			if(result == null){
				MyToast.makeText(LoginX1SignActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
			}else if("SUCCESS".equals(result.result)){
				if (result.data) {
					MyToast.makeText(LoginX1SignActivity.this, "手机号码已被注册 请更换号码", Toast.LENGTH_LONG).show();
					LoadDialog.getInstance().cancelDialog();
				}else {
					new Sign1Task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}else{
				MyToast.makeText(LoginX1SignActivity.this, "手机号未通过验证!", Toast.LENGTH_LONG).show();
				LoadDialog.getInstance().cancelDialog();
			}
		}
	}
	
	/**
	 * First step of a code request. It continues to CaptchaTask only when the reply is SUCCESS and
	 * data is false; true is reported as an already registered number. The loading dialog is
	 * closed before CaptchaTask starts.
	 */
	class CaptchaTask1 extends AsyncTask<Void, Void, InvokeResult<Boolean>>{

		@Override
		protected InvokeResult<Boolean> doInBackground(Void... params) {
			return HttpPara.HttpLoginPhone(phone.getText().toString().trim());
		}
		
		@Override
		protected void onPostExecute(InvokeResult<Boolean> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if(result == null){
				MyToast.makeText(LoginX1SignActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
			}else if("SUCCESS".equals(result.result)){
				if (result.data) {
					MyToast.makeText(LoginX1SignActivity.this, "手机号码已被注册 请更换号码", Toast.LENGTH_LONG).show();
				}else {
					new CaptchaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}else{
				MyToast.makeText(LoginX1SignActivity.this, "手机号未通过验证!", Toast.LENGTH_LONG).show();
			}
		}
	}

	class CaptchaTask extends AsyncTask<Void, Void, InvokeResult<String>> {
		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			InvokeResult<String> result;
			
			// timeNum changes only in onPostExecute after a send succeeds, so the first request
			// uses the SMS endpoint and every later one uses the voice endpoint.
			if(timeNum == 0){
				result = HttpPara.HttpLoginCaptcha("uz", phone.getText().toString().trim());
			}else{
				result = HttpPara.HttpLoginCaptchaVoice("uz", phone.getText().toString().trim());
			}
			return result;
		}

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if(result == null){
				MyToast.makeText(LoginX1SignActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
			}else if ("3".equals(result.result)) {
				MyToast.makeText(context, "手机号码不存在", Toast.LENGTH_LONG).show();
			} else if ("4".equals(result.result)) {
				MyToast.makeText(context, "错误的手机号码！", Toast.LENGTH_LONG).show();
			} else if ("9".equals(result.result)) {
				MyToast.makeText(context, "验证码已过期！", Toast.LENGTH_LONG).show();
			} else if ("10".equals(result.result)) {
				MyToast.makeText(context, "短信通道不可用，请稍后重试！", Toast.LENGTH_LONG).show();
			} else if ("SUCCESS".equals(result.result)) {	
				// Unlocks submission, and shows the voice layout instead of a toast when this was
				// a voice send.
				isFirst = true;
				if (timeNum == 0) {
					MyToast.makeText(LoginX1SignActivity.this, "验证码发送成功，请注意查收！", Toast.LENGTH_LONG).show();
				}else {
					voiceLayout.setVisibility(View.VISIBLE);
				}			
				timeNum++;
				// Each success lengthens the wait: the first send gives 30 s, the second 60 s and
				// the third 90 s. The button is disabled and the runnable is posted with no delay,
				// so the first tick shows at once.
				time =  timeNum * 30;
				captcha.setFocusable(false);
				captcha.setClickable(false);
				getRequesthandler.postDelayed(getRequestrunnable, 0);
			} else {
				MyToast.makeText(LoginX1SignActivity.this, "验证码发送失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Registers with the text currently in the three boxes and copies the phone and password aside
	 * for LoginTask.
	 */
	class Sign1Task extends AsyncTask<Void, Void, InvokeResult<String>> {

		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mobile", phone.getText().toString().trim());
			map.put("password", password.getText().toString().trim());
			map.put("captcha", code.getText().toString().trim());
			map.put("type", "uz");
			phoneStr = phone.getText().toString().trim();
			passwordStr = password.getText().toString().trim();
			return HttpPara.HttpLoginSign(map);
		}

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if(result == null){
				MyToast.makeText(LoginX1SignActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
			}else if("3".equals(result.result)){
				MyToast.makeText(context, "手机号码不存在", Toast.LENGTH_LONG).show();
			}else if("4".equals(result.result)){
				MyToast.makeText(context, "验证码错误！", Toast.LENGTH_LONG).show();
			}else if("9".equals(result.result)){
				MyToast.makeText(context, "验证码已过期！", Toast.LENGTH_LONG).show();
			}else if("SUCCESS".equals(result.result)){
				MyToast.makeText(LoginX1SignActivity.this, "手机注册成功", Toast.LENGTH_LONG).show();
				// LoginTask starts only on SUCCESS and reuses phoneStr and passwordStr; a failure
				// leaves the user on this screen.
				new LoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				MyToast.makeText(LoginX1SignActivity.this, "手机注册失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	class LoginTask extends AsyncTask<Void, Void, InvokeResult<LoginBean>> {

		@Override
		protected InvokeResult<LoginBean> doInBackground(Void... params) {
			// Logs in with the saved credentials, using a different type value from the one sent
			// when registering and requesting codes.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mobile", phoneStr);
			map.put("password", passwordStr);
			map.put("type", "u");

			return HttpPara.HttpLogin(map);
		}

		@Override
		protected void onPostExecute(InvokeResult<LoginBean> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if(result == null){
				MyToast.makeText(LoginX1SignActivity.this.context, R.string.msg0, Toast.LENGTH_LONG).show();
			}else if("SUCCESS".equals(result.result)){
				Config.LOGIN = true;
				// The phone number and both ids are saved to private preferences for later
				// launches, and are also copied into Config for the running process.
				SharedPreferences sp = context.getSharedPreferences(Config.USER_PHONE,
						MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("phone", phoneStr);
				edit.putString("userId", result.data._id + "");
				edit.putString("userTypeId", result.data._typeId + "");
				edit.commit();

				TcpOnlineBean bean = new TcpOnlineBean();
				bean.userId = result.data._id + "";
				bean.userTypeId = result.data._typeId + "";

				Config.userId = result.data._id + "";
				Config.userTypeId = result.data._typeId + "";
				
				// The socket is dropped and reconnected so it picks up the new user ids; an empty
				// id only shows a toast and skips the reconnect.
				if (!("" + Config.userId).equals("") && !"".equals(Config.userTypeId)) {
					BasicExample basicExample = BasicExample.getInstance(context.getApplicationContext());
					basicExample.quitSocket();
					basicExample.connect();
				} else {
					MyToast.makeText(context, "返回为空", Toast.LENGTH_LONG).show();
				}
				Config.fragmentId = 1;
				// The push alias is bound to the new userId before MainActivity opens, with
				// fragmentId already set to 1.
				MiPushClient.setAlias(LoginX1SignActivity.this, Config.userId, null);
				Intent intent = new Intent(context,MainActivity.class);
				startActivity(intent);
				finish();
				// The earlier login screen, if its static reference is still set, is finished too,
				// so going back does not return to it.
				if (null != LoginX1Activity.loginX1Activity)
					LoginX1Activity.loginX1Activity.finish();
				
			}else if("3".equals(result.result)){
				MyToast.makeText(LoginX1SignActivity.this.context, "手机号码未注册!", Toast.LENGTH_LONG).show();
			}else if("4".equals(result.result)){
				MyToast.makeText(LoginX1SignActivity.this.context, "密码错误！", Toast.LENGTH_LONG).show();
			}else{
				MyToast.makeText(LoginX1SignActivity.this.context, "服务器开小差，请稍后重试！", Toast.LENGTH_LONG).show();
			}
		}
	}
}
