/*
 * Dialog that takes a code, either typed by the user or filled in from an SMS broadcast, and
 * submits it with an address id through HttpPara.HttpAddrAdd on a background thread. onCreate
 * wires the two buttons and registers the broadcast receiver, and cancel() unregisters it. The
 * isReceiver flag stops either step from running twice. The result handler shows a toast for each
 * outcome and, on success, finishes the host, so the context passed in must be an Activity.
 */
package com.solvetra.o2o.users.uictrl;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.util.StringUtil;

public class AddrAddDialog extends Dialog implements View.OnClickListener{

	Context context;
	Button left,right;
	EditText text;
	String addId = "";
	/**
	 * True while the receiver is not registered. RegReceiver sets it false and UnRegReceiver sets
	 * it back, so repeated calls to either method do nothing.
	 */
	private boolean isReceiver = true;

	public AddrAddDialog(Context context,int theme,String addId) {
		super(context,theme);
		this.context = context;
		this.addId = addId;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.addr_add_dialog);
		left = (Button) findViewById(R.id.add_left);
		left.setOnClickListener(this);
		right = (Button) findViewById(R.id.add_right);
		right.setOnClickListener(this);
		text = (EditText) findViewById(R.id.add_name);
		RegReceiver();
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_left:
			cancel();
			break;
		case R.id.add_right:
			// An empty field stops here with a toast, and no request is sent.
			if (text.getText().length() < 1) {
				MyToast.makeText(context, "请输入验证码", Toast.LENGTH_LONG)
						.show();
				break;
			}
			new AddTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs the request off the UI thread and reports the outcome on it. A null result gets the
	 * generic R.string.msg0 toast.
	 */
	class AddTask extends AsyncTask<Void, Void, InvokeResult<String>> {

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			if (result == null) {
				MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG)
						.show();
				return;
			}
			if ("SUCCESS".equals(result.result)) {
				MyToast.makeText(context, "添加地址成功", Toast.LENGTH_LONG).show();
				Activity activity = (Activity)context;
				activity.finish();
				return;
			}
			// The codes "4", "9" and "7" each have their own toast. Any other non-success result
			// falls through to the generic failure toast at the end.
			if ("4".equals(result.result)) {
				MyToast.makeText(context, "验证码错误", Toast.LENGTH_LONG).show();
				return;
			}
			if ("9".equals(result.result)) {// 过期
				MyToast.makeText(context, "验证码过期", Toast.LENGTH_LONG).show();
				return;
			}
			if ("7".equals(result.result)) {
				MyToast.makeText(context, "手机号无效", Toast.LENGTH_LONG).show();
				return;
			}
			MyToast.makeText(context, "添加地址失败", Toast.LENGTH_LONG).show();
		}

		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			return HttpPara.HttpAddrAdd(
					text.getText().toString(), addId+"");
		}
	}


	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			System.out.println("action="+action);
			// Only the SMS action is registered, so this check matches every broadcast delivered
			// here. The extra goes through StringUtil.getNumber, and the result replaces the text
			// in the code field.
			if (action.equals(Config.SMS_NUMBER)) {
				String StrSms = intent.getStringExtra(Config.SMS_NUMBER);
				text.setText(StringUtil.getNumber(StrSms)+"");
				MyToast.makeText(context, "已自动获取验证码！", Toast.LENGTH_LONG).show();
			}
		}
	};

	void RegReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Config.SMS_NUMBER);
		if (isReceiver) {
			// Not exported, so only this app can set the code field.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(broadcastReceiver, filter);
			}
			isReceiver = false;
		}
	}

	void UnRegReceiver() {
		if (!isReceiver) {
			context.unregisterReceiver(broadcastReceiver);
			isReceiver = true;
		}
	}
	
	@Override
	public void cancel() {
		super.cancel();
		System.out.println("cancel");
		// Unregistering happens only on this cancel path, so dismiss() on its own does not reach
		// it.
		UnRegReceiver();
	}

}
