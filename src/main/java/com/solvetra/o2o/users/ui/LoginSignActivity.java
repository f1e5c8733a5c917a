/*
 * Registers a new account by phone number, with a password and an SMS code. The code button starts
 * CaptchaTask1, which checks whether the number is already registered; only when it is not does
 * CaptchaTask request a code, while a handler-driven countdown disables the button. The register
 * button starts SignTask, which repeats the check and then chains into Sign1Task; on SUCCESS,
 * Sign1Task saves the number in preferences and closes the screen. A receiver registered in
 * onCreate and removed in onDestroy fills the code field from a broadcast, and taps outside a
 * focused text field hide the keyboard.
 */
package com.solvetra.o2o.users.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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

/**手机注册活动类
 */

public class LoginSignActivity extends MyActivity implements View.OnClickListener
{
    /**
     * The activity itself, used as the context for toasts, the loading dialog and preferences.
     */
    private Context context;
    private EditText phone;
    private EditText password;
    private EditText code;
    private Button captcha;
    private TextView ok;
    private ImageView exit;
    private SlidButton slid;
    /**
     * Seconds left on the code button's countdown; set to 60 when a code is requested and lowered
     * by one on each run of getRequestrunnable.
     */
    int time;
    /**
     * Set false by RegReceiver and back to true by UnRegReceiver, so the receiver is registered
     * and unregistered at most once each.
     */
    boolean isReceiver = true;//短信广播是否尚未注册
    /**
     * Number captured by Sign1Task when the request is sent, so the value saved after SUCCESS is
     * the number that was submitted, even if the field was edited while waiting.
     */
    private String phoneStr = "";
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_sign);
		context = LoginSignActivity.this;
		init();
		// Runs after init because the receiver writes into the code field.
		RegReceiver();
	}

	private void init() 
	{
		exit = (ImageView) this.findViewById(R.id.sign_exit);
		exit.setOnClickListener(this);
		
		ok = (TextView) this.findViewById(R.id.sign_ok);//注册
		ok.setOnClickListener(this);

		phone = (EditText) findViewById(R.id.sign_phone);
		password = (EditText) findViewById(R.id.sign_password);
		code = (EditText) findViewById(R.id.sign_code);
		captcha = (Button) findViewById(R.id.sign_captcha);
		captcha.setOnClickListener(this);
		
		slid = (SlidButton) findViewById(R.id.sign_slid);
		
		// When checked, the password is masked; when unchecked, it is shown as plain text.
		slid.SetOnChangedListener(new SlidButton.OnChangedListener() 
        {
			@Override
			public void OnChanged(boolean checkState) 
			{
				if(checkState)
					password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				else
					password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
        });
		
		
	}
	
	@Override
	public void onStart() 
	{
        super.onStart();
        Config.CART = false;
    }
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.sign_exit:
			this.finish();
			break;
		case R.id.sign_ok:
			
			// A phone number is valid only if it is exactly 11 characters after trimming and
			// starts with "1": "13800000000" passes, while "23800000000" or a 10-digit value
			// fails. The length test comes first, so substring is never reached on an empty field.
			if(phone.getText().toString().trim().length() != 11 ||
					(!"1".equals(phone.getText().toString().trim().substring(0, 1))))
			{
				MyToast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
			}
			else if(password.getText().toString().trim().length()<6)
				MyToast.makeText(this, "密码不能少于六位！", Toast.LENGTH_LONG).show();
			else if("".equals(code.getText().toString().trim()))
				MyToast.makeText(this, "请输入正确的验证码", Toast.LENGTH_LONG).show();
			else
			{
				// The dialog stays open through SignTask into Sign1Task when the number is free;
				// Sign1Task cancels it.
				LoadDialog.getInstance().showDialog(context);
				new SignTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			break;
		case R.id.sign_captcha:
			
			if(phone.getText().toString().trim().length() != 11 ||
					(!"1".equals(phone.getText().toString().trim().substring(0, 1))))
			{
				MyToast.makeText(context, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
			}
			else
			{
				LoadDialog.getInstance().showDialog(context);
				// A code is never sent straight away; CaptchaTask1 first checks whether the number
				// is taken.
				new CaptchaTask1().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			break;
		}
	}
	
	
/**
 *  获取验证码，并判断手机号码是否被注册
 */
	class CaptchaTask1 extends AsyncTask<Void, Void, InvokeResult<Boolean>>
	{

		@Override
		protected void onPostExecute(InvokeResult<Boolean> result) 
		{
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (result == null) 
			{
				MyToast.makeText(LoginSignActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
			}
			else if("SUCCESS".equals(result.result))
			{
				// A true result means the number is already in use, so no code is sent and the
				// countdown does not start.
				if(result.data)//判断手机是否被注册
				{
					MyToast.makeText(LoginSignActivity.this, "手机号码已被注册 请更换号码", Toast.LENGTH_LONG).show();
				}
				else
				{
					// The code request and the countdown start together. The button is made
					// unclickable for the whole countdown, so it cannot send repeated requests.
					new CaptchaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					time = 60;
					
					captcha.setFocusable(false);
					captcha.setClickable(false);
					captcha.setBackgroundResource(R.drawable.shape_frame_oval0_pressed);
					captcha.setTextColor(Color.parseColor("#FFFFFF"));
					// A zero delay makes the first run happen at once, showing 59 straight away.
					getRequesthandler.postDelayed(getRequestrunnable, 0);
				}
			}
			else
			{
				MyToast.makeText(LoginSignActivity.this, "手机注册失败", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected InvokeResult<Boolean> doInBackground(Void... params) 
		{
			// Uses the same registration check as SignTask.
			return HttpPara.HttpLoginPhone(phone.getText().toString().trim());
		}
		
	}
	
/**
 *  判断手机号码是否被注册，未注册则进行注册
 */
	class SignTask extends AsyncTask<Void, Void, InvokeResult<Boolean>>
	{

		@Override
		protected void onPostExecute(InvokeResult<Boolean> result) 
		{
			super.onPostExecute(result);
			if (result == null) 
			{
				MyToast.makeText(LoginSignActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
			}
			else if("SUCCESS".equals(result.result))
			{
				if(result.data)//判断手机是否被注册
				{
					MyToast.makeText(LoginSignActivity.this, "手机号码已被注册 请更换号码", Toast.LENGTH_LONG).show();
					 LoadDialog.getInstance().cancelDialog();
				}
				else
				{
					// The number is free, so the actual sign-up request follows while the loading
					// dialog is still shown.
					new Sign1Task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
			else
			{
				MyToast.makeText(LoginSignActivity.this, "手机注册失败", Toast.LENGTH_LONG).show();
				LoadDialog.getInstance().cancelDialog();
			}
		}

		@Override
		protected InvokeResult<Boolean> doInBackground(Void... params) 
		{
			return HttpPara.HttpLoginPhone(phone.getText().toString().trim());
		}
		
	}
	
	class Sign1Task extends AsyncTask<Void, Void, InvokeResult<String>>
	{

		@Override
		protected void onPostExecute(InvokeResult<String> result) 
		{
			super.onPostExecute(result);
			// This is where the dialog opened by the register button is closed on the sign-up
			// path.
			LoadDialog.getInstance().cancelDialog();
			if (result == null) 
			{
				MyToast.makeText(LoginSignActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
			}
			else if("3".equals(result.result))
			{
				MyToast.makeText(context, "手机号码不存在", Toast.LENGTH_LONG).show();
			}
			else if("4".equals(result.result))
			{
				MyToast.makeText(context, "验证码错误！", Toast.LENGTH_LONG).show();
			}
			else if("9".equals(result.result))
			{
				MyToast.makeText(context, "验证码已过期！", Toast.LENGTH_LONG).show();
			}
			else if("SUCCESS".equals(result.result))
			{
				// finish only schedules the close, so the preference write and the toast below
				// still run. LoginX1Activity later pre-fills its name field from this saved
				// number.
				finish();
				SharedPreferences sp = context.getSharedPreferences(Config.USER_PHONE, MODE_PRIVATE);
		        SharedPreferences.Editor edit = sp.edit();
		        edit.putString("phone", phoneStr);
		        edit.commit();
				MyToast.makeText(LoginSignActivity.this, "手机注册成功", Toast.LENGTH_LONG).show();
			}
			else
			{
				MyToast.makeText(LoginSignActivity.this, "手机注册失败", Toast.LENGTH_LONG).show();
			}
			
		}

		@Override
		protected InvokeResult<String> doInBackground(Void... params) 
		{
			// Request body with the trimmed mobile, password and code, plus the fixed type "uz".
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mobile", phone.getText().toString().trim());
			map.put("password", password.getText().toString().trim());
			map.put("captcha", code.getText().toString().trim());
			map.put("type","uz");
			phoneStr = phone.getText().toString().trim();
			return HttpPara.HttpLoginSign(map);
		}
		
		
	}
	  
    /**
     * Created with the activity on the main thread, so the runnable can update the button
     * directly.
     */
    Handler getRequesthandler = new Handler();
    Runnable getRequestrunnable = new Runnable() 
    {
        public void run() 
        {
            // Each run lowers time by one, shows it and schedules itself one second later. From
            // 60, the button shows 59 down to 0; on the next run time is 0, so the label, colours
            // and clickability are restored, about 60 seconds after the start.
            if (time > 0) {
                time--;
                getRequesthandler.postDelayed(this, 1000);
                captcha.setText("" + time);
            } else {
            	captcha.setText("获取验证码");
            	captcha.setFocusable(true);
            	captcha.setClickable(true);
            	captcha.setBackgroundResource(R.drawable.shape_frame_oval0_selector);
            	captcha.setTextColor(Color.parseColor("#007AFC"));
            }
        }
    };

	/**
	 * Asks the server to send an SMS code to the entered number. It runs only after CaptchaTask1
	 * has found the number unregistered.
	 */
	class CaptchaTask extends AsyncTask<Void, Void, InvokeResult<String>>
	{

		@Override
		protected void onPostExecute(InvokeResult<String> result) 
		{
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (result == null) 
			{
				MyToast.makeText(LoginSignActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
			}
			else if("3".equals(result.result))
			{
				MyToast.makeText(context, "手机号码不存在", Toast.LENGTH_LONG).show();
			}
			else if("4".equals(result.result))
			{
				MyToast.makeText(context, "验证码错误！", Toast.LENGTH_LONG).show();
			}
			else if("9".equals(result.result))
			{
				MyToast.makeText(context, "验证码已过期！", Toast.LENGTH_LONG).show();
			}
			else if("9".equals(result.result))
			{
				MyToast.makeText(context, "短信通道不可用，请稍后重试！", Toast.LENGTH_LONG).show();
			}
			else if("SUCCESS".equals(result.result))
			{
				MyToast.makeText(LoginSignActivity.this, "验证码发送成功，请注意查收！", Toast.LENGTH_LONG).show();
				
			}
			else
			{
				MyToast.makeText(LoginSignActivity.this, "验证码发送失败", Toast.LENGTH_LONG).show();
			}
			
		}

		@Override
		protected InvokeResult<String> doInBackground(Void... params) 
		{
			// Requests the code with the same fixed type "uz" used by the sign-up request.
			return HttpPara.HttpLoginCaptcha("uz", phone.getText().toString().trim());
		}
		
	}


	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() 
	{
		LoadDialog.getInstance().cancelDialog();
		super.onDestroy();
		// Removing pending runs stops the countdown from touching the button after the activity is
		// gone.
		getRequesthandler.removeCallbacks(getRequestrunnable);
		UnRegReceiver();
	}
	
/**
 * def:注册广播
 */	
	void RegReceiver()
	{
		// The receiver listens only for the Config.SMS_NUMBER action.
		IntentFilter filter = new IntentFilter();
	    filter.addAction(Config.SMS_NUMBER);
	    if(isReceiver)
	    {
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
 * def:注销广播
 */
	void UnRegReceiver()
	{
		// Skipped when nothing is registered, because unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered.
		if(!isReceiver)
	    {
			unregisterReceiver(broadcastReceiver);
			isReceiver = true;
	    }
	}
	
	
	/**
	 * 收到短信验证码广播，自动填入验证码
	 */
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Reads the extra stored under the same Config.SMS_NUMBER key as the action. It puts
			// the result of StringUtil.getNumber into the code field, then shows a toast.
			String action = intent.getAction();
			System.out.println("action=" + action);
			if (action.equals(Config.SMS_NUMBER)) 
			{
				String StrSms = intent.getStringExtra(Config.SMS_NUMBER);
				code.setText(StringUtil.getNumber(StrSms));
				MyToast.makeText(context, "已自动获取验证码！", Toast.LENGTH_LONG).show();
			}

		}
	};
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
		// On ACTION_DOWN, hides the soft keyboard when the tap lands outside the focused text
		// field, then dispatches normally. Other actions go to the window first and fall back to
		// onTouchEvent when the window does not consume them.
		boolean flag=false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) 
		{
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) 
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) 
				{
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		else
			flag=getWindow().superDispatchTouchEvent(ev)?true:onTouchEvent(ev);
		return flag;
	}

	public boolean isShouldHideInput(View v, MotionEvent event) 
	{
		// Compares the touch point with the view's rectangle in window coordinates. For a field at
		// left 40, top 200, width 300 and height 50, points with 40<x<340 and 200<y<250 keep the
		// keyboard. Points on the edges count as outside. A null or non-EditText focus returns
		// false.
		if (v != null && (v instanceof EditText)) 
		{
			int[] leftTop = { 0, 0 };
			//获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) 
			{
				return false;
			}
			else 
			{
				return true;
			}
		}
		return false;
	}
	
	


}
