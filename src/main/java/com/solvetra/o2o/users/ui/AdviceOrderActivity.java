/*
 * Lists order notices: a background task started in init loads the stored ones from NoticeManager,
 * and a receiver registered in onCreate puts notices from two broadcast actions at the top of the
 * adapter. On pause, LinkmanManager.updateNotice is called with Config.TcpNotice, and the receiver
 * is unregistered in onDestroy.
 */
package com.solvetra.o2o.users.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.adapter.AdviceOrderAdapter;
import com.solvetra.o2o.users.bean.NoticeBean;
import com.solvetra.o2o.users.bean.NoticeOrderBean;
import com.solvetra.o2o.users.bean.TcpNoticeBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.database.LinkmanManager;
import com.solvetra.o2o.users.database.NoticeManager;
import com.solvetra.o2o.users.uictrl.LoadDialog;

import java.util.List;

public class AdviceOrderActivity extends MyActivity implements View.OnClickListener {
	private ImageView exit;
	private ListView listView;
	private AdviceOrderAdapter adapter;
	private NoticeManager manager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advice_order);
		init();
		RegReceiver();
	}
	private void init() {
		exit = (ImageView) findViewById(R.id.order_exit);
		exit.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.order_list);
		adapter = new AdviceOrderAdapter(this);
		listView.setAdapter(adapter);
		manager = new NoticeManager(this);
		LoadDialog.getInstance().showDialog(this);
		// The loading dialog shown before the query is closed in NoticeTask.onPostExecute.
		new NoticeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_exit:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * True while the receiver is not registered; RegReceiver and UnRegReceiver flip it, so
	 * repeated calls register or unregister at most once.
	 */
	private boolean isReceiver = true;

	void RegReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Config.ORDER_NOTICE);
		filter.addAction(Config.NOTICE_OFFORDERMSG);
		if (isReceiver) {
			this.registerReceiver(broadcastReceiver, filter);
			isReceiver = false;
		}
	}

	void UnRegReceiver() {
		if (!isReceiver) {
			this.unregisterReceiver(broadcastReceiver);
			isReceiver = true;
		}
	}

	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Config.ORDER_NOTICE)) {
				NoticeBean bean = (NoticeBean) intent.getSerializableExtra(Config.ORDER_NOTICE);
				adapter.addTopBean(bean);
				adapter.notifyDataSetChanged();
			}
			// An off-order message carries a list; each entry becomes a NoticeBean whose type is
			// the entry's status _id and whose data is the entry itself.
			if (action.equals(Config.NOTICE_OFFORDERMSG)) {
				TcpNoticeBean bean=(TcpNoticeBean) intent.getSerializableExtra(Config.NOTICE_OFFORDERMSG);
				for(NoticeOrderBean nobean:bean.msgs){
					NoticeBean noticeBean=new NoticeBean();
					noticeBean.type=nobean.status._id;
					noticeBean.data=nobean;
					adapter.addTopBean(noticeBean);
				}
				// The list view is refreshed once after all entries are added, not once per entry.
				adapter.notifyDataSetChanged();
			}
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		UnRegReceiver();
	}
	@Override
	public void onPause() {
		super.onPause();
		// This local LinkmanManager is separate from the NoticeManager field of the same name.
		LinkmanManager manager=new LinkmanManager(this);
		manager.updateNotice(Config.TcpNotice);
	}
	
	class NoticeTask extends AsyncTask<Void, Void, List<NoticeBean>> {

		@Override
		protected void onPostExecute(List<NoticeBean> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			// Hands the queried list to the adapter after closing the dialog started in init.
			adapter.SetList(result);
		}

		@Override
		protected List<NoticeBean> doInBackground(Void... params) {
			return manager.query();
		}

	}
}
