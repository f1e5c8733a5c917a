/*
 * Logs in with a phone number and password, and links to the sign-up, LoginX1PassActivity and SMS
 * screens. On creation it clears the Config user identity and pre-fills the number, first from
 * saved preferences and otherwise from the device's line number. LoginTask posts the credentials;
 * on SUCCESS it saves the number and ids to preferences and Config, reconnects the BasicExample
 * socket when both ids are present, sets the MiPush alias and opens MainActivity. Pressing back
 * twice within two seconds sends the user home and ends the process.
 */
package com.solvetra.o2o.users.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.LoginBean;
import com.solvetra.o2o.users.bean.TcpOnlineBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.fragment.MainActivity;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.service.BasicExample;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MyToast;
import com.solvetra.o2o.users.util.SoundUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Map;

public class LoginX1Activity extends MyActivity implements View.OnClickListener {
	/**
	 * Static handle to the most recently created instance, set in onCreate.
	 */
	public static LoginX1Activity loginX1Activity;
	private Context context;
	private ImageView left;

	private TextView sign, code;
	private EditText name, password;
	private Button ok, sms;
	/**
	 * Taken from the "login" intent extra, which defaults to 1 when absent.
	 */
	private int first = 0;
	/**
	 * Time of the last back press that showed the exit prompt. It starts at 0, so the first press
	 * always prompts.
	 */
	long exitTime = 0;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(Config.CLASS_ACTIVITY) {
			Config.CLASS_ACTIVITY = false;
		}
		setContentView(R.layout.login_x1_main);
		// Clears the previous user's identity every time the login screen is created.
		Config.TOU = "";
		Config.NIKE = "";
		Config.userId = "";
		loginX1Activity = LoginX1Activity.this;
		Config.FirstOrder = true;
		SoundUtil.getInstance();
		context = LoginX1Activity.this;
		init();
		 SharedPreferences sp = this.getSharedPreferences(Config.USER_PHONE,
		 MODE_PRIVATE);
		 String phoneStr = sp.getString("phone", "");
		 // More than 10 characters means a saved number exists, for example the 11 digits stored
		 // by LoginSignActivity or by a previous login.
		 if (phoneStr.length() > 10) {
		 name.setText(phoneStr);
		 } 
		 else 
		 { 
			TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			
			if(tm != null)
			{
				tm.getDeviceId();
				
				//getLine1Number() 可能返回 null
				String tel = tm.getLine1Number();//电话号码。 
				// getLine1Number may return null. A number longer than 11 characters is cut to its
				// last 11, so a 14-character value keeps characters 4 to 14.
				if (tel != null && tel.length() > 11) 
				{
					name.setText(tel.substring(tel.length() - 11, tel.length()));
				}
			}
			
			
		 }
		
		first = getIntent().getIntExtra("login", 1);

	}

	@Override
	public void onStart() 
	{
        super.onStart();
        Config.CART = false;
    }
	
	private void init() {
		sign = (TextView) findViewById(R.id.login_sign);
		sign.setOnClickListener(this);

		name = (EditText) findViewById(R.id.login_name);
		password = (EditText) findViewById(R.id.login_password);

		ok = (Button) findViewById(R.id.login_ok);
		ok.setOnClickListener(this);

		sms = (Button) findViewById(R.id.login_sms);
		sms.setOnClickListener(this);

		code = (TextView) findViewById(R.id.login_code);
		code.setOnClickListener(this);

		// Blanks the stored ids in the preferences file named "USER_PHONE" before any login
		// attempt.
		SharedPreferences sp = getSharedPreferences("USER_PHONE", MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("userId", "");
		edit.putString("userTypeId", "");
		edit.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_sign:
			Intent intent = new Intent(this, LoginX1SignActivity.class);

			startActivity(intent);
			break;
		case R.id.login_code:
			Intent passIntent = new Intent(this, LoginX1PassActivity.class);
			startActivity(passIntent);
			break;
		case R.id.login_sms:
			Intent smsIntent = new Intent(this, LoginX1SmsActivity.class);
			startActivity(smsIntent);

			break;
		case R.id.login_ok:
			// Same rule as on the sign-up screen: exactly 11 trimmed characters starting with "1",
			// then a password of at least six characters.
			if (name.getText().toString().trim().length() != 11
					|| (!"1".equals(name.getText().toString().trim()
							.substring(0, 1)))) {
				MyToast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG)
						.show();
			} else if (password.getText().toString().trim().length() < 6)
				MyToast.makeText(this, "密码不能少于六位！", Toast.LENGTH_LONG).show();
			else {
				LoadDialog.getInstance().showDialog(this);
				new LoginTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			}
			break;

		}
	}

	class LoginTask extends AsyncTask<Void, Void, InvokeResult<LoginBean>> {

		@Override
		protected void onPostExecute(InvokeResult<LoginBean> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (result == null) {
				MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG).show();
			} else if ("SUCCESS".equals(result.result)) {
				Config.LOGIN = true;
				SharedPreferences sp = context.getSharedPreferences(
						Config.USER_PHONE, MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("phone", name.getText().toString().trim());
				edit.putString("userId", "" + result.data._id);
				edit.putString("userTypeId", "" + result.data._typeId);
				edit.commit();
				TcpOnlineBean bean = new TcpOnlineBean();
				bean.userId = "" + result.data._id;
				bean.userTypeId = "" + result.data._typeId;
				Config.userId = "" + result.data._id;
				Config.userTypeId = "" + result.data._typeId;
				// When either id comes back empty, a toast is shown and the socket is not
				// reconnected, but the code still goes on to open MainActivity.
				if(("" + Config.userId).equals("") || Config.userTypeId.equals("")) {
					MyToast.makeText(context, "返回为空", Toast.LENGTH_LONG).show();
				} else {
					// 登录后重新建立 socket 连接
					BasicExample basicExample = BasicExample.getInstance(context.getApplicationContext());
					// Closing the socket before connecting makes it reconnect under the newly
					// logged-in user.
					basicExample.quitSocket();
					basicExample.connect();
				}
				
				Config.fragmentId = 1;
				// Push messages are addressed by the user id as the alias.
				MiPushClient.setAlias(LoginX1Activity.this, Config.userId, null);
				 Intent intent = new Intent(context, MainActivity.class);
				 startActivity(intent);
				// Finishing after starting MainActivity removes the login screen from the back
				// stack.
				finish();
				overridePendingTransition(R.anim.alpha_left_in, R.anim.alpha_left_out);
			} else if ("3".equals(result.result)) {
				MyToast.makeText(context, "手机号码未注册!", Toast.LENGTH_LONG).show();
			} else if ("4".equals(result.result)) {
				MyToast.makeText(context, "密码错误！", Toast.LENGTH_LONG).show();
			} else {
				MyToast.makeText(context, "服务器开小差，请稍后重试！",
						Toast.LENGTH_LONG).show();
			}

		}

		@Override
		protected InvokeResult<LoginBean> doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mobile", name.getText().toString().trim());
			map.put("password", password.getText().toString().trim());
			map.put("type", "u");
			return HttpPara.HttpLogin(map);
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {

			// A first press shows the prompt and records its time. A second press within 2000 ms
			// exits: presses at 0 and 1500 ms exit, while a second press at 2500 ms only prompts
			// again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				MyToast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(startMain);
				System.exit(0);
				if (null != this) {
					finish();
				}
			}
			// Consumes the back key, so the default back handling never runs; other keys go to the
			// superclass.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	

}
