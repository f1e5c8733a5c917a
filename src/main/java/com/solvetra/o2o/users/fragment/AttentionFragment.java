/*
 * Shows the shops the user follows in a grid loaded over HTTP, with an overlay child fragment for
 * the network-error and empty cases. onActivityCreated registers a broadcast receiver, then
 * InitsTask waits off the main thread before inflating the view stub and calling init(). init()
 * wires the overlay, adapter and back button and starts the first InitTask. InitTask fetches the
 * list in the background and, back on the main thread, either shows the overlay or hides it, then
 * feeds the adapter. Button presses on the overlay come back through onClickHandle, which reloads
 * or switches the host page.
 */
package com.solvetra.o2o.users.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.adapter.AttentionAdapter;
import com.solvetra.o2o.users.bean.AttentionBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.database.LinkmanManager;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.interfaces.NullInterface;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * @see 我关注的店铺
 */
public class AttentionFragment extends Fragment implements OnClickListener, NullInterface {
	private View view;
	private NullFragment fragment;
	private FrameLayout frameLayout;
	private ImageView left;
	private GridView listView;
	private AttentionAdapter adapter;
	private ViewStub stub;
	/**
	 * True means onStart and the follow-change broadcast may reload the list. It is cleared until
	 * init() has built the adapter and overlay, which InitTask needs.
	 */
	private boolean initboo = true;

	private LinkmanManager manager;
	/**
	 * True while the receiver is not registered; RegReceiver and UnRegReceiver flip it so each
	 * acts at most once in a row.
	 */
	private boolean isReceiver=true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.advice_two_main, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		RegReceiver();
		Config.CART = false;
		Config.page = 4;
		stub = (ViewStub) view.findViewById(R.id.attention_viewstub);
		// Cleared before the delayed build because onStart runs right after this method and would
		// otherwise start InitTask while adapter and overlay are still null.
		initboo = false;
		new InitsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if(initboo) {
			new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	private void init() {
		fragment = (NullFragment) getChildFragmentManager().findFragmentById(R.id.attention_fragment);
		fragment.setOnNullListener(this);
		frameLayout = (FrameLayout) view.findViewById(R.id.attention_fragment_layout);
		view.findViewById(R.id.attention_left).setOnClickListener(this);
		
		listView = (GridView) view.findViewById(R.id.advice_two_list);
		adapter = new AttentionAdapter(getActivity());
		listView.setAdapter(adapter);
		
		manager = new LinkmanManager(getActivity());
		
		// First load of the list; onStart and the receiver can only add loads after InitsTask sets
		// initboo back to true.
		new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	class InitTask extends AsyncTask<Void, Void, InvokeResult<List<AttentionBean>>> {

		@Override
		protected void onPostExecute(InvokeResult<List<AttentionBean>> result) {
			super.onPostExecute(result);
			// The screen was left while loading, so there is nowhere to show the result.
			if(getActivity()==null)
				return;
			// A null result counts as a network failure; the overlay gets id 7, which
			// onClickHandle maps to a reload.
			if(result==null) {
				MyToast.makeText(getActivity(), R.string.msg0, Toast.LENGTH_LONG).show();
				fragment.newInstance(R.drawable.null_http, "你的网络开小差了", "立即刷新", 7);
				frameLayout.setVisibility(View.VISIBLE);
			} else if("SUCCESS".equals(result.result)) {
				
				if(result.data==null||result.data.size()<1) {
					fragment.newInstance(R.drawable.null_attention, "你还没有关注的店铺", "回到首页", 8);
					frameLayout.setVisibility(View.VISIBLE);
				}else{
					frameLayout.setVisibility(View.GONE);
				}
				// Also runs for an empty result, so the adapter receives the new list instead of
				// keeping the previous one.
				adapter.SetList(result.data);
			}
			// Reached in every case except the early return, including a result that is neither
			// null nor SUCCESS, which changes nothing else.
			LoadDialog.getInstance().cancelDialog();
		}

		@Override
		protected InvokeResult<List<AttentionBean>> doInBackground(Void... params) {
			return HttpPara.HttpAttention();
		}
		
	}
	
	class InitsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The screen was left during the wait, so there is nothing to build.
			if(getActivity()==null)
				return;
			// A ViewStub can be inflated only once, so this task must run at most once per created
			// view.
			stub.inflate();
			init();
			initboo = true;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Waits 500 ms in the background; an interrupt is only logged and the build still
				// goes ahead.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.attention_left:
			((OnLeftSelectedListener)getActivity()).onLeftSelected();
			break;
		default:
			break;
		}
	}
	
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Config.ATTENTION_NEW) && initboo) {
				// Reloads the list each time the followed shops change; before init() has run,
				// its own first load brings the change.
				new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	};

	void RegReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Config.ATTENTION_NEW);
		if (isReceiver) {
			if (getActivity() != null)
				getActivity().registerReceiver(broadcastReceiver, filter);
			isReceiver = false;
		}
	}
	
	void UnRegReceiver() {
		if (!isReceiver) {
			// Only unregisters after RegReceiver has registered, so a second call does nothing.
			getActivity().unregisterReceiver(broadcastReceiver);
			isReceiver = true;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onActivityCreated.
		UnRegReceiver();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name.
		MobclickAgent.onPageStart("MainScreen"); //统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onClickHandle(int buttonId) {
		switch (buttonId) {
		case 7:
			new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		case 8:
			// Id 8 comes from the empty-list overlay; the host must be a MainActivity for this
			// cast.
			Config.page = 1;
			MainActivity activity = (MainActivity) getActivity();
			activity.setPage(1);
			Config.fragmentId = 1;
			break;
		default:
			break;
		}
		// Hides the overlay for every button id; a reload that fails again shows it anew in
		// InitTask.
		frameLayout.setVisibility(View.GONE);
	}
}
