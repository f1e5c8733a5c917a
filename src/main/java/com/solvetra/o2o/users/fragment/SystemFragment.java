/*
 * Shows the system settings page: once the host activity exists, a short background delay runs,
 * then a ViewStub is inflated and init() binds the inner views and click listeners. After that,
 * onClick routes taps to the host's left-selected callback, an app-store rating intent,
 * SystemFunctionActivity, a show/hide suggestion panel, a suggestion upload (SuggestTask) or a
 * server version check (VersionTask). The fields filled by init() are shared with these tasks, so
 * no click handling or task result can run before InitsTask has finished. Shared static state in
 * Config is written on creation and on every start.
 */
package com.solvetra.o2o.users.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.ui.SystemFunctionActivity;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MyToast;
import com.solvetra.o2o.users.uictrl.UpdateManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 系统
 * 
 */
public class SystemFragment extends  Fragment implements View.OnClickListener{
	/** 父布局 */
	private View view;
	/**
	 * Same object as activity, kept as a Context for toasts, dialogs and intents.
	 */
	private Context context;
	private Activity activity;
	private ImageView left;
	/**
	 * 系统
	 */
	private LinearLayout function,score,suggest,version,functionLayout,suggestLayout;
	private ImageView functionImg,suggestImg;
	private EditText suggestEt;
	private Button suggestBt;
	private TextView versions;
	
	/**
	 * Stays "0.0" until init() reads the installed versionName; VersionTask sends whatever value
	 * it holds.
	 */
	private String versionStr="0.0";
	
	private ViewStub stub;
	/**
	 * Set false before InitsTask starts and true once the stub is inflated and the views are
	 * bound.
	 */
	private boolean initboo = true;
	/**
	 * The host activity must implement OnLeftSelectedListener, because onClick casts it to that
	 * type.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		context = activity;
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.system_main, null);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Marks in the shared Config that this page is current: cart flag off and page number 5.
		Config.CART = false;
		Config.page = 5;
		stub = (ViewStub) view.findViewById(R.id.system_viewstub);
		// Inflation is deferred to InitsTask.onPostExecute, so init() runs on the UI thread after
		// about 500 ms.
		initboo = false;
		new InitsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Clears the cart flag again each time the fragment becomes visible, not only on first
		// creation.
		Config.CART = false;
	}

	private void init() {
		left = (ImageView) view.findViewById(R.id.system_left);
		left.setOnClickListener(this);
		function = (LinearLayout) view.findViewById(R.id.system_function);
		function.setOnClickListener(this);
		functionLayout = (LinearLayout) view.findViewById(R.id.system_function_layout);
		functionImg = (ImageView) view.findViewById(R.id.system_function_img);
		score = (LinearLayout) view.findViewById(R.id.system_score);
		score.setOnClickListener(this);
		suggest = (LinearLayout) view.findViewById(R.id.system_suggest);
		suggest.setOnClickListener(this);
		suggestImg = (ImageView) view.findViewById(R.id.system_suggest_img);
		suggestLayout = (LinearLayout) view.findViewById(R.id.system_suggest_layout);
		suggestEt = (EditText) view.findViewById(R.id.system_suggest_et);
		suggestBt= (Button) view.findViewById(R.id.system_suggest_bt);
		suggestBt.setOnClickListener(this);
		versions = (TextView) view.findViewById(R.id.system_versions);
		version = (LinearLayout) view.findViewById(R.id.system_version);
		version.setOnClickListener(this);
		
		// If the package lookup fails, versionStr keeps "0.0" and the label keeps its layout text.
		PackageManager packageManager = activity.getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
			versionStr = packInfo.versionName;
			versions.setText(  "V" +  versionStr);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		// Delegates the back/left action to the host activity through the cast interface.
		case R.id.system_left:
			((OnLeftSelectedListener) activity).onLeftSelected();
			break;
		case R.id.system_version:
			new VersionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		case R.id.system_score:
			// With no app able to handle a market: URI, startActivity throws, and the catch shows
			// a toast instead.
			try {
				Uri uri = Uri.parse("market://details?id=" +  activity.getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(context, "您需要下载应用市场才能评分!", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.system_function:
			Intent intent =  new Intent(context,SystemFunctionActivity.class);
			startActivity(intent);
			break;
		case R.id.system_suggest:
			// Toggles the panel: anything other than VISIBLE (GONE or INVISIBLE) opens it with a
			// grey background and up arrow, and VISIBLE collapses it.
			if(suggestLayout.getVisibility()!=LinearLayout.VISIBLE){
				suggestLayout.setVisibility(LinearLayout.VISIBLE);
				suggest.setBackgroundColor(Color.parseColor("#F2F2F2"));
				suggestImg.setImageResource(R.drawable.icon_shang);
			}else{
				suggestLayout.setVisibility(LinearLayout.GONE);
				suggest.setBackgroundResource(R.drawable.shape_system_item_back);
				suggestImg.setImageResource(R.drawable.icon_xia);
			}
			break;
		case R.id.system_suggest_bt:
			// Text is trimmed first, so input of only spaces counts as empty and nothing is sent.
			if(suggestEt.getText().toString().trim().length()<1){
				MyToast.makeText(context, "请输入你对本产品的建议！我们会及时修正！", Toast.LENGTH_LONG).show();
				return;
			}
			// The loading dialog opened here is closed in every branch of
			// SuggestTask.onPostExecute.
			LoadDialog.getInstance().showDialog(context);
			new SuggestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		default:
			break;
		}
	}
	/**
	 * initView
	 */
	class InitsTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Runs on the UI thread after the sleep, so the stub views exist before init() looks them
		 * up.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			stub.inflate();
			init();
			initboo = true;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// An interrupted sleep is only printed, and inflation still happens in
				// onPostExecute.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	/**
	 * Asks the server about the current versionName and reacts to the returned code.
	 */
	class VersionTask extends AsyncTask<Void, Void, InvokeResult<String>> {
		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			// A null result and a true b flag each show a string resource; otherwise result.result
			// picks the branch. For example, "11" shows the already-latest toast, while "6" and
			// "15" both pass data and the code to UpdateManager.
			if (result == null) {
				MyToast.makeText(activity, R.string.msg0, Toast.LENGTH_LONG).show();
			} else if (result.b) {
				MyToast.makeText(activity, R.string.msg1, Toast.LENGTH_LONG).show();
			} else if ("6".equals(result.result)) {
				UpdateManager mUpdateManager = new UpdateManager(getActivity(),result.data,""+result.result);
				mUpdateManager.checkUpdate();
			}else if("11".equals(""+result.result)){
				MyToast.makeText(getActivity(), "已是最新版本", Toast.LENGTH_LONG).show();
			} else if ("15".equals(""+result.result)) {
				UpdateManager mUpdateManager = new UpdateManager(getActivity(),result.data,""+result.result);
				mUpdateManager.checkUpdate();
			} 
		}

		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			// Identifies the client as "user" and sends the version text read in init().
			return HttpPara.HttpSystemVersion("user", ""+versionStr);
		}
	}
	/** 
	 * 意见
	 */
	class SuggestTask extends AsyncTask<Void, Void, InvokeResult<String>> {
		/**
		 * Submits the trimmed suggestion text and resets the panel on success.
		 */
		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (result == null) {
				MyToast.makeText(activity, "网络连接失败", Toast.LENGTH_LONG).show();
			} else if ("SUCCESS".equals(result.result)) {
				MyToast.makeText(activity, "吐槽成功！", Toast.LENGTH_LONG).show();
				suggestEt.setText("");
				suggestLayout.setVisibility(LinearLayout.GONE);
				suggest.setBackgroundResource(R.drawable.shape_system_item_back);
				suggestImg.setImageResource(R.drawable.icon_xia);
			}  else {
				// Any other response shows the failure toast with the server's msg appended.
				MyToast.makeText(activity, "吐槽失败"+result.msg, Toast.LENGTH_LONG).show();
			} 
		}

		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			// Request body: "content" holds the trimmed suggestion and "from" is fixed to "user".
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("content", suggestEt.getText().toString().trim());
			map.put("from", "user");
			return HttpPara.HttpSystem(map);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Page tracking begins here and is closed in onPause under the same page name.
		MobclickAgent.onPageStart("SystemFragment");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SystemFragment");
	}
}
