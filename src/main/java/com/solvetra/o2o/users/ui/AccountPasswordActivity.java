/*
 * Checks the fields in order on save: the old password must be non-empty, the new one at least six
 * characters, and both new entries equal. The first failed check shows a toast and stops. After
 * that the shared LoadDialog shows and PassTask sends the trimmed old and new passwords through
 * HttpPara.HttpAccountPass on the thread pool. onPostExecute dismisses the dialog, maps the result
 * to a toast, and closes the screen only on SUCCESS.
 */
package com.solvetra.o2o.users.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MyToast;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码: the old password and the new one (typed twice) go in one PUT.
 */
public class AccountPasswordActivity extends MyActivity implements View.OnClickListener {

	private EditText old, password, again;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_password);
		context = this;
		findViewById(R.id.pass_exit).setOnClickListener(this);
		findViewById(R.id.pass_ok).setOnClickListener(this);
		old = (EditText) findViewById(R.id.pass_old);
		password = (EditText) findViewById(R.id.pass_new);
		again = (EditText) findViewById(R.id.pass_again);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pass_exit:
			finish();
			break;
		case R.id.pass_ok:
			// length() counts raw characters, so spaces alone pass this check.
			if (old.length() < 1) {
				MyToast.makeText(context, "请输入原密码", Toast.LENGTH_LONG).show();
				return;
			}
			// Example: five characters are refused. The count is taken before trimming, so spaces
			// count toward the six.
			if (password.length() < 6) {
				MyToast.makeText(context, "密码不能少于六位！", Toast.LENGTH_LONG).show();
				return;
			}
			// Compared untrimmed, while the task sends trimmed values.
			if (!password.getText().toString().equals(again.getText().toString())) {
				MyToast.makeText(context, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
				return;
			}
			LoadDialog.getInstance().showDialog(context);
			new PassTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		}
	}

	class PassTask extends AsyncTask<Void, Void, InvokeResult<String>> {
		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Both values are trimmed before sending; the confirmation field is not sent.
			map.put("oldPassword", old.getText().toString().trim());
			map.put("newPassword", password.getText().toString().trim());
			return HttpPara.HttpAccountPass(map);
		}

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (result == null) {
				MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG).show();
			} else if (result.b) {
				MyToast.makeText(context, R.string.msg1, Toast.LENGTH_LONG).show();
			} else if ("3".equals(result.result)) {
				MyToast.makeText(context, "原密码错误！", Toast.LENGTH_LONG).show();
			} else if ("SUCCESS".equals(result.result)) {
				MyToast.makeText(context, "密码修改成功!", Toast.LENGTH_LONG).show();
				finish();
			} else {
				MyToast.makeText(context, "密码修改失败！", Toast.LENGTH_LONG).show();
			}
		}
	}
}
