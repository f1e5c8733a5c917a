/*
 * Shows a list of audit records filtered by one of four status tabs. Picking a tab restyles the
 * tab buttons and starts an AuditTask for that tab's index. A successful reply replaces the
 * adapter's list, and the adapter also receives the tab index. onStart repeats the request for the
 * current tab, so the list is refreshed each time the screen becomes visible.
 */
package com.solvetra.o2o.users.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.adapter.AccountAuditAdapter;
import com.solvetra.o2o.users.bean.AccountAuditBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.uictrl.MyToast;

import java.util.List;

/**
 * 商票统计
 */
public class AccountStatisticsActivity extends MyActivity implements View.OnClickListener {
	
	private ImageView exit;
	private ListView list;
	
	/**
	 * Tab buttons indexed 0 to 3; the index doubles as the status value sent to the server.
	 */
	private Button[] status = new Button[4];
	/**
	 * Entry 0 is the selected-tab background and entry 1 the unselected one; setPage sets text
	 * colours with literal hex strings instead of entries 2 and 3.
	 */
	private Integer[] pageInt = new Integer[]{
			R.drawable.shape_frame_oval_statistics_pressed,
			R.drawable.shape_frame_oval_statistics_normal,
			R.color.white,
			R.color.blue007AFF
			};
	/**
	 * Index of the selected tab; starts at 0, so the first onStart loads tab 0.
	 */
	int page = 0;
	private AccountAuditAdapter adapter;
	private Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_statistics);
		context = this;
		init();
	}
	private void init()
	{
		exit = (ImageView) findViewById(R.id.statistics_exit);
		exit.setOnClickListener(this);
		status[0] = (Button) findViewById(R.id.statistics_status_0);
		status[0].setOnClickListener(this);
		status[1] = (Button) findViewById(R.id.statistics_status_1);
		status[1].setOnClickListener(this);
		status[2] = (Button) findViewById(R.id.statistics_status_2);
		status[2].setOnClickListener(this);
		status[3] = (Button) findViewById(R.id.statistics_status_3);
		status[3].setOnClickListener(this);
		list = (ListView) findViewById(R.id.statistics_list);
		adapter = new AccountAuditAdapter(this);
		list.setAdapter(adapter);
	}
	@Override
	protected void onStart() {
		super.onStart();
		setPage(page);
		Config.CART = false;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.statistics_exit:
			finish();
			break;
		case R.id.statistics_status_0:
			setPage(0);
			break;
		case R.id.statistics_status_1:
			setPage(1);
			break;
		case R.id.statistics_status_2:
			setPage(2);
			break;
		case R.id.statistics_status_3:
			setPage(3);
			break;

		default:
			break;
		}
		
	}
	private void setPage(int page)
	{
		// The old tab is reset before the new one is highlighted, so re-selecting the same tab
		// still ends highlighted. Moving from 0 to 2 gives status[0] the normal background and
		// blue text, status[2] the pressed background and white text, and sends the request "2".
		status[this.page].setBackgroundResource(pageInt[1]);
		status[this.page].setTextColor(Color.parseColor("#007AFF"));
		status[page].setBackgroundResource(pageInt[0]);
		status[page].setTextColor(Color.parseColor("#FFFFFF"));
		// Updated before the task is created, because AuditTask copies page into tab when
		// constructed.
		this.page = page;
		// The index is passed as a string and reaches doInBackground as params[0].
		new AuditTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,page+"");
	}
	class AuditTask extends AsyncTask<String, Void, InvokeResult<List<AccountAuditBean>>> {
		// The tab this request is for; a reply that comes after another tab was picked is dropped.
		private int tab = page;

		@Override
		protected void onPostExecute(InvokeResult<List<AccountAuditBean>> result) {
			super.onPostExecute(result);
			if(result==null)
			{
				MyToast.makeText(context, "网络连接失败", Toast.LENGTH_LONG).show();
			}
			
			else if("SUCCESS".equals(result.result) && tab == page){
				adapter.SetList(result.data,page);
				return;
			}
		}

		@Override
		protected InvokeResult<List<AccountAuditBean>> doInBackground(String... params) {
			return HttpPara.HttpAccountAudit(params[0]);
		}
	}
}
