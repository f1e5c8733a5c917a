/*
 * Prefills the field from the intent and, on save, requires the trimmed text to be non-empty. It
 * then shows the shared LoadDialog and runs NameTask on the thread pool. The task reads the field
 * in the background and sends it as nick through HttpPara.HttpAccountName. Back on the main thread
 * it dismisses the dialog and picks a toast from the result. Only a SUCCESS result stores the nick
 * in Config.NIKE and closes the screen.
 */
package com.solvetra.o2o.users.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MyToast;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改昵称: the current nick comes in the extra "account_name"; saving sends PUT nick.
 */
public class AccountNameActivity extends MyActivity implements View.OnClickListener {

	private EditText name;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_name);
		context = this;
		findViewById(R.id.name_exit).setOnClickListener(this);
		findViewById(R.id.name_ok).setOnClickListener(this);
		name = (EditText) findViewById(R.id.name_edit);
		// A missing extra leaves the field empty.
		name.setText(getIntent().getStringExtra("account_name"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.name_exit:
			finish();
			break;
		case R.id.name_ok:
			// Input made only of spaces counts as empty.
			if (name.getText().toString().trim().length() < 1) {
				MyToast.makeText(context, "昵称不能为空", Toast.LENGTH_LONG).show();
				return;
			}
			LoadDialog.getInstance().showDialog(context);
			new NameTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		}
	}

	class NameTask extends AsyncTask<Void, Void, InvokeResult<String>> {
		/**
		 * Kept on the task so onPostExecute stores exactly the text that was sent, even if the
		 * field changed meanwhile.
		 */
		String nick;

		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Read in the background after the click; the value sent is trimmed.
			nick = name.getText().toString().trim();
			map.put("nick", nick);
			return HttpPara.HttpAccountName(map);
		}

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			// A null result and a true b each end with a resource message before result.result is
			// read.
			if (result == null) {
				MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG).show();
			} else if (result.b) {
				MyToast.makeText(context, R.string.msg1, Toast.LENGTH_LONG).show();
			} else if ("SUCCESS".equals(result.result)) {
				MyToast.makeText(context, "昵称修改成功!", Toast.LENGTH_LONG).show();
				// Set only after SUCCESS, so a failed change keeps the old nick.
				Config.NIKE = nick;
				finish();
			} else {
				MyToast.makeText(context, "昵称修改失败！", Toast.LENGTH_LONG).show();
			}
		}
	}
}
