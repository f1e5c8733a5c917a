/*
 * Lets the user replace the account's phone number with a new one, proven by a verification code
 * and the account password. Tapping the captcha button validates the number, runs CaptchaTask1 to
 * ask whether it is already registered, and only then runs CodeTask to send a code. A successful
 * send starts a countdown on getRequesthandler that disables the button. The OK button validates
 * all three fields and runs PhoneTask, which submits them; on SUCCESS it saves the new number to
 * shared preferences and closes the screen. onDestroy removes the pending countdown runnable so it
 * stops updating the button.
 */
package com.solvetra.o2o.users.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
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

import java.util.HashMap;
import java.util.Map;

/**
 * 更换手机
 */
public class AccountPhoneActivity extends MyActivity implements View.OnClickListener {
	
	private ImageView exit;
	private TextView ok;
	
	private EditText code;
	private EditText phone;
	private EditText password;
	private Button captcha;
	
	private SlidButton slid;
	
	private Context context;
	
	/**
	 * Current account number from the "account_phone" intent extra; the captcha button refuses to
	 * send a code to this same number.
	 */
	private String phoneStr = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_phone);
		context = this;
		init();
	}
	private void init()
	{
		exit = (ImageView) findViewById(R.id.phone_exit);
		exit.setOnClickListener(this);
		ok = (TextView) findViewById(R.id.phone_ok);
		ok.setOnClickListener(this);
		phone = (EditText) findViewById(R.id.phone_phone);
		code = (EditText) findViewById(R.id.phone_code);
		captcha = (Button) findViewById(R.id.phone_captcha);
		captcha.setOnClickListener(this);
		
		slid = (SlidButton) findViewById(R.id.phone_slid);
		// The listener reads password, which is assigned a few lines later; this works because
		// OnChanged can only fire after init has finished.
		slid.SetOnChangedListener(new SlidButton.OnChangedListener()
        {
 
            @Override
            public void OnChanged(boolean checkState)
            {
            	// A checked slider masks the password and an unchecked one shows it in plain text.
            	if(checkState){
            		password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				else{
					password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
            }
        });
		password = (EditText) findViewById(R.id.phone_password);
		
		phoneStr = getIntent().getStringExtra("account_phone");
	}
	@Override
	protected void onStart() {
		super.onStart();
		Config.CART = false;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_exit:
			finish();
			break;
		case R.id.phone_ok:
			// A number passes only if the trimmed text has exactly 11 characters and starts with
			// "1"; a 10-character entry is rejected. The length test runs first, so substring is
			// never reached on an empty field.
			if(phone.getText().toString().trim().length()!=11||!"1".equals(phone.getText().toString().trim().substring(0, 1)))
			{
				MyToast.makeText(context, "错误的手机号码", Toast.LENGTH_LONG).show();
				return ;
			}
			// password.length() counts untrimmed characters, but the password is sent trimmed, so
			// trailing spaces count toward the six here.
			if(password.length()<6)
			{
				MyToast.makeText(context, "密码不能少于六位！", Toast.LENGTH_LONG).show();
				return ;
			}
			if(code.length()<1)
			{
				MyToast.makeText(context, "验证码不能为空", Toast.LENGTH_LONG).show();
				return ;
			}
			
			new PhoneTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		case R.id.phone_captcha:
			if(phone.getText().toString().trim().length()!=11||!"1".equals(phone.getText().toString().trim().substring(0, 1)))
			{
				MyToast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
				return ;
			}
			// Compares against the number from the intent extra, which is not updated after a
			// successful change on this screen.
			if(phone.getText().toString().trim().equals(phoneStr))
			{
				MyToast.makeText(context, "已是该手机号码！", Toast.LENGTH_LONG).show();
				return ;
			}
			new CaptchaTask1().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;

		default:
			break;
		}
		
	}
	/**
	 * Submits the new number, code and password, then maps the reply's result string to a message;
	 * only "SUCCESS" stores the number and finishes.
	 */
	class PhoneTask extends AsyncTask<Void, Void, InvokeResult<String>> {
		/**
		 * Shadows the activity's phoneStr; it holds the number actually submitted, so the value
		 * saved on success matches the request even if the field is edited while it runs.
		 */
		String phoneStr = "";
		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if(result==null)
			{
				MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG).show();
			}
			else if(result.b){
				MyToast.makeText(context, R.string.msg1, Toast.LENGTH_LONG).show();
			}
			else if("2".equals(result.result))
			{
				MyToast.makeText(context, "手机号码无效！", Toast.LENGTH_LONG).show();
			}
			else if("3".equals(result.result))
			{
				MyToast.makeText(context, "密码错误！", Toast.LENGTH_LONG).show();
			}
			else if("6".equals(result.result))
			{
				MyToast.makeText(context, "手机号码已被占用！", Toast.LENGTH_LONG).show();
			}
			else if("4".equals(result.result))
			{
				MyToast.makeText(context, "验证码错误！", Toast.LENGTH_LONG).show();
			}
			else if("9".equals(result.result))
			{
				MyToast.makeText(context, "验证码过期！", Toast.LENGTH_LONG).show();
			}else if("SUCCESS".equals(result.result)){
				MyToast.makeText(context, "手机号码更换成功!", Toast.LENGTH_LONG).show();
				// The number is written under key "phone" in the preferences file named by
				// Config.USER_PHONE.
				SharedPreferences sp=context.getSharedPreferences(Config.USER_PHONE, Context.MODE_PRIVATE);
				SharedPreferences.Editor edit=sp.edit();
				edit.putString("phone", phoneStr);
				edit.commit();
				finish();
			}
		}

		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			phoneStr = phone.getText().toString().trim();
			map.put("mobile", phone.getText().toString().trim());
			map.put("captcha", code.getText().toString().trim());
			map.put("password", password.getText().toString().trim());
			map.put("type", "um");
			return HttpPara.HttpAccountPhone(map);
		}
	}
	/**
	 * Requests a verification code and, on SUCCESS, starts a countdown whose length grows 30
	 * seconds with each successful send.
	 */
	class CodeTask extends AsyncTask<Void, Void, InvokeResult<String>> {

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if(result==null)
			{
				MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG).show();
			}
			else if(result.b){
				MyToast.makeText(context, R.string.msg1, Toast.LENGTH_LONG).show();
			}
			else if("SUCCESS".equals(result.result))
			{
				MyToast.makeText(context, "验证码已发送，请注意查收！", Toast.LENGTH_LONG).show();
				// timeNum counts successful sends: the first sets time to 30, the second to 60. A
				// nonzero timeNum also makes the next request use the voice call instead of SMS.
				timeNum++;
				time = timeNum * 30;
				// The button stays unclickable until the runnable's countdown reaches zero and
				// re-enables it.
				captcha.setFocusable(false);
				captcha.setClickable(false);
				getRequesthandler.postDelayed(getRequestrunnable, 0);
			}else if("10".equals(result.result))
			{
				MyToast.makeText(context, "短信通道不可用，请稍后重试", Toast.LENGTH_LONG).show();
			}else if("4".equals(result.result))
			{
				MyToast.makeText(context, "错误的手机号码", Toast.LENGTH_LONG).show();
			}
			else{
					
				MyToast.makeText(context, "发送失败！请检查手机号码是否正确", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			InvokeResult<String> result;
			// timeNum changes only on the UI thread after a success, so the first request is
			// always SMS and every later one is voice.
			if(timeNum==0)
				result = HttpPara.HttpAccountCode("um", phone.getText().toString().trim());
			else{
				result = HttpPara.HttpAccountCodeVoice("um", phone.getText().toString().trim());
			}
			return result;
		}
	}
	/**
	 * Registration check run before any code is sent; a "SUCCESS" reply with data true means the
	 * number is taken and stops the flow, false chains into CodeTask.
	 */
	class CaptchaTask1 extends AsyncTask<Void, Void, InvokeResult<Boolean>> {

		@Override
		protected void onPostExecute(InvokeResult<Boolean> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if(result==null)
			{
				MyToast.makeText(AccountPhoneActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
				return;
			}
			if("SUCCESS".equals(result.result))
			{
				if(result.data){
					MyToast.makeText(AccountPhoneActivity.this, "手机号码已被注册 请更换号码", Toast.LENGTH_LONG).show();
				}else{
					new CodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				
			}
			else{
				MyToast.makeText(AccountPhoneActivity.this, "手机注册失败", Toast.LENGTH_LONG).show();
			}
			
		}

		@Override
		protected InvokeResult<Boolean> doInBackground(Void... params) {
			return HttpPara.HttpLoginPhone(phone.getText().toString().trim());
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		getRequesthandler.removeCallbacks(getRequestrunnable);
	}
	/**
	 * Seconds left on the countdown, counted down by getRequestrunnable.
	 */
	int time;
	private int timeNum = 0;
	Handler getRequesthandler = new Handler();
	/**
	 * Each run lowers time by one, shows it and reschedules itself a second later. With time 30,
	 * the first run shows "29s", and the run after "0s" restores the label and re-enables the
	 * button, about 30 seconds after the send.
	 */
	Runnable getRequestrunnable = new Runnable() {
		public void run() {
			if (time > 0) {
				time--;
				getRequesthandler.postDelayed(this, 1000);
				captcha.setText(time + "s");
			} else {
				captcha.setText("获取验证码");
				captcha.setFocusable(true);
				captcha.setClickable(true);
			}
		}
	};
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			if (isShouldHideInput(view, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
			ret = super.dispatchTouchEvent(ev);
		} else if (getWindow().superDispatchTouchEvent(ev)) {
			ret = true;
		} else {
			ret = onTouchEvent(ev);
		}
		return ret;
	}
	// 判断点击的是否为输入框外则隐藏输入法
	public boolean isShouldHideInput(View v, MotionEvent event) {
		// 判断是否是EditView
		if ((v != null) && (v instanceof EditText)) {
			// The bounds come from getLocationInWindow and the touch from event coordinates.
			// Comparisons are strict, so a tap exactly on the field's edge counts as outside and
			// hides the keyboard.
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();

			// 判断点击点是否在范围内
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击输入框
				return false;
			} else {
				// 点击输入框之外,隐藏
				return true;
			}
		}
		// 不是输入框,不隐藏
		return false;
	}
}
