/*
 * Shows a list of platform announcements. On creation it sets up the list adapter and shows a
 * loading dialog. It then reads the stored announcements on a background thread and hands them to
 * the adapter, which also closes the dialog. While the screen is alive, a receiver registered in
 * onCreate and removed in onDestroy adds single announcements or batches from broadcasts to the
 * top of the list. Each pause records a notice update through LinkmanManager under the label
 * "平台公告".
 */
package com.solvetra.o2o.users.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.adapter.AdviceSystemAdapter;
import com.solvetra.o2o.users.bean.SystemBean;
import com.solvetra.o2o.users.bean.TcpSystemBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.database.LinkmanManager;
import com.solvetra.o2o.users.database.SystemManager;
import com.solvetra.o2o.users.uictrl.LoadDialog;

import java.util.List;

/**
 * 系统公告页面
 */
public class AdviceSystemActivity extends MyActivity implements View.OnClickListener {
	private ImageView exit;
	private ListView listView;
	private AdviceSystemAdapter adapter;
	private SystemManager manager;
	/**
	 * True while the receiver is not registered; RegReceiver and UnRegReceiver flip it, so each of
	 * them makes its system call only once per state.
	 */
	private boolean isReceiver = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advice_system);
		init();
		RegReceiver();
	}

	protected void onStart() {
		super.onStart();
		
	};

	private void init() {
		exit = (ImageView) findViewById(R.id.system_exit);
		exit.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.system_list);
		adapter = new AdviceSystemAdapter(this);
		listView.setAdapter(adapter);
		manager = new SystemManager(this);
		LoadDialog.getInstance().showDialog(AdviceSystemActivity.this);
		// Using the thread-pool executor lets this query run alongside other AsyncTasks instead of
		// queuing behind them on the default serial executor.
		new SystemTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.system_exit:
			this.finish();
			break;

		default:
			break;
		}

	}

	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// An intent carries one action, so at most one of the two branches runs per broadcast.
			if (action.equals(Config.ANNOUNCE_NOTIFY)) {
				SystemBean bean = (SystemBean) intent.getSerializableExtra(Config.ANNOUNCE_NOTIFY);
				if (adapter != null) {
					adapter.addTopBean(bean);
				}
			}
			if (action.equals(Config.NOTICE_OFFANNOUNCEMSG)) {
				// A batch with no messages is ignored.
				TcpSystemBean ads = (TcpSystemBean) intent.getSerializableExtra(Config.NOTICE_OFFANNOUNCEMSG);
				if (ads != null && ads.msgs != null) {
					for (SystemBean b : ads.msgs) adapter.addTopBean(b);
				}
			}

		}
	};

	void RegReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Config.ANNOUNCE_NOTIFY);
		filter.addAction(Config.NOTICE_OFFANNOUNCEMSG);
		if (isReceiver) {
			// From API 33 (TIRAMISU) the flag RECEIVER_NOT_EXPORTED is passed so the receiver does
			// not get broadcasts sent by other apps.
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

	public void onDestroy() {
		super.onDestroy();
		UnRegReceiver();
	};

	@Override
	public void onPause() {
		super.onPause();
		// Runs on every pause, including when another screen covers this one, not only when it is
		// closed.
		new LinkmanManager(this).updateNotice("平台公告");
	};

	class SystemTask extends AsyncTask<Void, Void, List<SystemBean>> {

		@Override
		protected void onPostExecute(List<SystemBean> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			// onPostExecute runs on the main thread, so the adapter is fed from the UI thread
			// after the dialog is closed.
			adapter.SetList(result);
		}

		@Override
		protected List<SystemBean> doInBackground(Void... params) {
			return manager.query();
		}

	}
}
