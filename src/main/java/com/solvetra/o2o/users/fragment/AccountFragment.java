/*
 * Shows the signed-in user's account screen: avatar, nickname, phone, an optional statistics row
 * and buttons that open the edit screens or log out. The first onStart after the activity is
 * created waits 500 ms in InitsTask, inflates the ViewStub, binds the views and then fetches the
 * account with AccountTask. Later starts skip straight to AccountTask. A new avatar comes back
 * through onActivityResult as a file path in fileStr, and TouTask uploads it. AccountTask and
 * TouTask store nick and avatar in Config and send a local USER_INFO broadcast carrying a
 * TcpUserBean.
 */
package com.solvetra.o2o.users.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.AccountBean;
import com.solvetra.o2o.users.bean.TcpUserBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.ui.AccountNameActivity;
import com.solvetra.o2o.users.ui.AccountPasswordActivity;
import com.solvetra.o2o.users.ui.AccountPhoneActivity;
import com.solvetra.o2o.users.ui.AccountStatisticsActivity;
import com.solvetra.o2o.users.ui.LoginX1Activity;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MyToast;
import com.solvetra.o2o.users.uictrl.SetTouDialog;
import com.solvetra.o2o.users.util.AnimateFirstDisplayListener;
import com.solvetra.o2o.users.util.FileUtil;
import com.solvetra.o2o.users.util.ImageCompressUtil;
import com.solvetra.o2o.users.util.OptionsUtil;
import com.solvetra.o2o.users.util.UriUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The host activity must implement OnLeftSelectedListener, because a click on the left icon casts
 * the attached activity to it.
 */
public class AccountFragment extends Fragment implements View.OnClickListener {
	private Context context;
	private Activity activity;
	private ImageView img;
	private TextView nick, mobile;
	private LinearLayout tou, name, password, phone, quit;
	private AccountBean bean;//主界面数据
	private ImageView left;// 左侧
	private AnimateFirstDisplayListener animateFirstListener;
	/**
	 * Written by onActivityResult on the main thread and read by TouTask on a worker thread; it
	 * keeps its last value from one pick to the next.
	 */
	public String fileStr = "";//头像路径
	private LinearLayout statistics;//积分
	private TextView line;//积分线
	private View view;
	private ViewStub stub;//加载加载样式

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both references point to the same attached activity; the tasks use either one for toasts
		// and intents.
		this.activity = activity;
		this.context = activity;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent; the account rows live inside the ViewStub and
		// can only be found once InitsTask makes it visible.
		view = inflater.inflate(R.layout.account_main, null);
		return view;
	}
 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Config.CART = false;//购物车标识符
		Config.page = 0 ;//显示界面
		// Overrides the field's initial true, so the first onStart after activity creation goes
		// through InitsTask rather than running AccountTask against views that do not exist yet.
		initboo = false;
		stub = (ViewStub)view.findViewById(R.id.account_viewstub);
		animateFirstListener = new AnimateFirstDisplayListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
	@Override
	public void onStart() {
		super.onStart();
		Config.CART = false;//购物车标识符
		// After the first load, a return from an edit screen such as AccountNameActivity refetches
		// the account, so an edited nick or phone shows up.
		if (initboo) {
			new AccountTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				System.out.println("account  start");
		} else {
			new InitsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * Must run after the stub is visible. bean starts as an empty AccountBean, and that is what
	 * the name and phone screens receive until AccountTask succeeds.
	 */
	private void init(){
		left = (ImageView) view.findViewById(R.id.account_left);
		left.setOnClickListener(this);
		tou = (LinearLayout) view.findViewById(R.id.account_tou);
		tou.setOnClickListener(this);
		name = (LinearLayout) view.findViewById(R.id.account_name);
		name.setOnClickListener(this);
		phone = (LinearLayout) view.findViewById(R.id.account_phone);
		phone.setOnClickListener(this);
		password = (LinearLayout) view.findViewById(R.id.account_password);
		password.setOnClickListener(this);
		quit = (LinearLayout) view.findViewById(R.id.account_quit);
		quit.setOnClickListener(this);
		img = (ImageView) view.findViewById(R.id.account_img);
		nick = (TextView) view.findViewById(R.id.account_nick);
		mobile = (TextView) view.findViewById(R.id.account_mobile);
		
		line = (TextView) view.findViewById(R.id.account_statistics_line);
		statistics = (LinearLayout) view.findViewById(R.id.account_statistics);
		statistics.setOnClickListener(this);
		
		bean = new AccountBean();
	}
	//初始化布局
	private boolean initboo = true;
	
	//初始化路线
	class InitsTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Making the stub visible inflates its layout into view, so this must come before
			// init() or every findViewById there returns null.
			stub.setVisibility(View.VISIBLE);
			init();
			new AccountTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			Config.CART = false;//购物车标识符
			initboo = true;
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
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
		case R.id.account_left://左侧样式
			// A host that does not implement the interface throws ClassCastException here.
			OnLeftSelectedListener left = (OnLeftSelectedListener) activity;
			left.onLeftSelected();
			break;
		case R.id.account_tou://设置头像
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.dialog_exit);
			quit.startAnimation(anim);
			
			// The fragment is passed to the dialog; picked or captured images arrive back in this
			// fragment's onActivityResult.
			SetTouDialog dialog = new SetTouDialog(this.getActivity(), this,R.style.dialog);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM); 
			window.setWindowAnimations(R.style.animation); 
			dialog.show();
			
			WindowManager m = activity.getWindowManager();
			Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
			android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
			// The width is set after show() and then applied to the window, so the dialog spans
			// the full screen width at the bottom.
			p.width = d.getWidth();   //宽度设置为屏幕宽度
			System.out.println(p.width);
			dialog.getWindow().setAttributes(p);     //设置生效
			break;
		case R.id.account_name://更改笔名
			Intent intent = new Intent(activity, AccountNameActivity.class);
			// Passes the nick from the last successful AccountTask, or the empty bean's value
			// before that.
			intent.putExtra("account_name", bean.nick);
			startActivity(intent);
			break;
		case R.id.account_phone://绑定手机
			Intent phone = new Intent(activity, AccountPhoneActivity.class);
			phone.putExtra("account_phone", bean.mobile);
			startActivity(phone);
			break;
		case R.id.account_password://修改密码
			Intent password = new Intent(activity, AccountPasswordActivity.class);
			startActivity(password);
			break;
		case R.id.account_statistics://积分统计
			Intent account_statistics = new Intent(context, AccountStatisticsActivity.class);
			startActivity(account_statistics);
			break;
		case R.id.account_quit://退出
			// The loading dialog stays up until LogoutTask.onPostExecute cancels it.
			LoadDialog.getInstance().showDialog(context);
			new LogoutTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		}
	}
	/*退出登录*/
	class LogoutTask extends AsyncTask<Void,Void, InvokeResult<String>>{
		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (result == null) {
				MyToast.makeText(AccountFragment.this.context, R.string.msg0, Toast.LENGTH_LONG).show();
			} else if (result.b) {
				MyToast.makeText(AccountFragment.this.context, R.string.msg1, Toast.LENGTH_LONG).show();
			} else if ("SUCCESS".equals(result.result)) {
				MyToast.makeText(AccountFragment.this.activity, "退出成功", Toast.LENGTH_LONG).show();
			} else {
				MyToast.makeText(AccountFragment.this.activity, "退出失败", Toast.LENGTH_LONG).show();
			}
			// Reached on every outcome, including a null or error result, so the user is always
			// sent to LoginX1Activity and the host activity is finished.
			Config.LOGIN = false;
			Intent i = new Intent(context, LoginX1Activity.class);
			startActivity(i);
			if (activity != null) {
				activity.finish();
			}
		}
		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			return HttpPara.HttpLogout();
		}
	}
	/*获取相关信息*/
	class AccountTask extends AsyncTask<Void, Void, AccountBean> {
		@Override
		protected void onPostExecute(AccountBean result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			// A null result and a true b flag show the two generic messages and leave the screen
			// as it was; only the remaining case updates the views and bean.
			if (result == null) {
				MyToast.makeText(activity, R.string.msg0, Toast.LENGTH_LONG)
						.show();
			} else if (result.b) {
				MyToast.makeText(context, R.string.msg1, Toast.LENGTH_LONG)
						.show();
			} else {
				bean = result;
				if (result.imgUrl != null && result.imgUrl.length() > 0) {
					// The full image URL is Config.ImgServer + imgUrl + Config.ImgLast; a null or
					// empty imgUrl shows the default icon.
					ImageLoader.getInstance().displayImage(Config.ImgServer+result.imgUrl+Config.ImgLast, img, OptionsUtil.getOptionsAdviceOval(),
							animateFirstListener);
				}else{
					img.setImageResource(R.drawable.icon_moren);
				}
				// Only status 2 shows the statistics row and its divider; any other value, e.g. 1,
				// hides both.
				if (result.status == 2) {
					statistics.setVisibility(View.VISIBLE);
					line.setVisibility(View.VISIBLE);
				}else{
					statistics.setVisibility(View.GONE);
					line.setVisibility(View.GONE);
				}
				nick.setText(result.nick);
				mobile.setText(result.mobile);

				// Sends the broadcast only on a change. Example: with Config.TOU "a.png" and a new
				// imgUrl "b.png", the cache is updated and listeners get the new nick and avatar;
				// if both match, nothing is sent.
				if (Config.TOU == null || !Config.TOU.equals(result.imgUrl) || !Config.NIKE.equals(result.nick)) {
					TcpUserBean bean = new TcpUserBean();
					bean.nick = result.nick;
					bean.imgUrl = result.imgUrl;
					Config.TOU = bean.imgUrl;
					Config.NIKE = result.nick;
					Intent intent = new Intent();
					intent.setAction(Config.USER_INFO);
					Bundle b = new Bundle();
					b.putSerializable(Config.USER_INFO, bean);
					intent.putExtras(b);
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				}
			}
		}
		@Override
		protected AccountBean doInBackground(Void... params) {
			return HttpPara.HttpAccount();
		}
	}

	/**
	 * Uploads the image at fileStr as the new avatar. On success it shows the URL returned in
	 * result.data and broadcasts it with the cached nick.
	 */
	class TouTask extends AsyncTask<Void, Void, InvokeResult<String>> {
		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (result == null) {
				MyToast.makeText(activity, R.string.msg0, Toast.LENGTH_LONG).show();
			} else if (result.b) {
				MyToast.makeText(activity, R.string.msg1, Toast.LENGTH_LONG).show();
			} else if ("SUCCESS".equals(result.result)) {

				MyToast.makeText(activity, "头像更换成功!", Toast.LENGTH_LONG).show();

				TcpUserBean bean = new TcpUserBean();
				bean.nick = Config.NIKE;
				bean.imgUrl = result.data;
				// The cached avatar becomes the server's returned path, so the next AccountTask
				// sees no change and does not broadcast again.
				Config.TOU = result.data;

				ImageLoader.getInstance().displayImage(Config.ImgServer+Config.TOU+Config.ImgLast, img, OptionsUtil.getOptionsAdviceOval(),
						animateFirstListener);

				Intent intent = new Intent();
				intent.setAction(Config.USER_INFO);
				Bundle b = new Bundle();
				b.putSerializable(Config.USER_INFO, bean);
				intent.putExtras(b);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			} else {
				MyToast.makeText(activity, "头像更换失败！", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			Map<String, File> m = new HashMap<String, File>();
			// The image is compressed into the fragment's cache directory and sent under the form
			// key imgUrl.
			String path = FileUtil.GetCachePath(context, "solvetra_users_tou");
			ImageCompressUtil.compressBmpToFile(fileStr, new File(path+"photo.png"));
			m.put("imgUrl", new File(path+"/photo.png"));
			return HttpPara.HttpAccountTou(m);
		}
	}

//	拍照或选图返回
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Anything other than RESULT_OK skips both branches; the upload check below tests the same
		// condition.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Without mounted external storage the method returns here, so no upload starts
				// for this camera result.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED))
					return;
				// 时间格式化知识
				String name = new DateFormat().format("yyyyMMdd_hhmmss",
						Calendar.getInstance(Locale.CHINA))
						+ ".jpg";
				// Request code 1 is the camera path and only gets the small thumbnail bitmap from
				// the extras; it is saved at JPEG quality 100 under a timestamped name.
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");// 提取缩略图
				FileOutputStream b = null;
				File file = new File("/sdcard/myImage/");
				file.mkdirs();// 创建文件夹
				String fileName = "/sdcard/myImage/" + name;
				// Set before the write, so even if the file cannot be opened, this path is still
				// uploaded below.
				fileStr = fileName;

				try {
					b = new FileOutputStream(fileName);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					try {
						if (b != null) {
							b.flush();
							b.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				break;
			default:
				// Every other request code is treated as a gallery pick: the content URI is
				// resolved to a file path and then compressed by size with both limits at 500.
				Uri uri = data.getData();
				String path = UriUtil.getPath(context, uri);
				fileStr = path;
				ImageCompressUtil.compressBySize(path, 500, 500);
				break;
			}

		}
		// Only a pick that returned OK uploads; a cancelled one leaves the last path unused.
		if (resultCode == Activity.RESULT_OK && fileStr.length() >= 1) {
			LoadDialog.getInstance().showDialog(activity);
			new TouTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

}
