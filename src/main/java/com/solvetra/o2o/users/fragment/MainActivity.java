/*
 * Hosts the main screen: a sliding left menu and a right secondary menu around a content area that
 * swaps among six page fragments held in an array. The shared Config.page and Config.fragmentId
 * values drive navigation: when a menu closes, onClose compares the requested page with the one
 * shown and calls setPage, which hides the current fragment and adds or shows the new one. On
 * creation it registers an exit broadcast receiver and tints the status bar. It also starts
 * background tasks that fetch the account and check the app version, and the account result is
 * broadcast to other screens.
 */
package com.solvetra.o2o.users.fragment;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.AccountBean;
import com.solvetra.o2o.users.bean.TcpUserBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.solvetra.o2o.users.library.slidingmenu.lib.SlidingMenu;
import com.solvetra.o2o.users.library.slidingmenu.lib.app.SlidingFragmentActivity;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MyToast;
import com.solvetra.o2o.users.uictrl.UpdateManager;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends SlidingFragmentActivity implements
		OnLeftSelectedListener, SlidingMenu.OnClosedListener, SlidingMenu.OnCloseListener {
	private LeftFragment _LeftFragment;
	private RightFragment _RightFragment;
	/**
	 * Static, so it survives activity recreation: the version check in onCreate runs once per
	 * process, and after that this stays false.
	 */
	public static boolean initVersion = true;
	private SlidingMenu _SlidingMenu;
	FragmentManager fragmentManager;
	FragmentTransaction fragmentTransaction;
	/**
	 * Indexed by page number 0 to 5, matching Config.fragmentId and Config.page; initFragment
	 * fills it before init or setPage reads it.
	 */
	Fragment[] fragment = new Fragment[6];
	FrameLayout[] f = new FrameLayout[6];
	private int page = 1;
	/**
	 * True while broadcastReceiver is not registered; RegReceiver and UnRegReceiver flip it so
	 * each registers or unregisters at most once.
	 */
	boolean isReceiver = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_main);
		
		// Registered before the UI is built; onDestroy unregisters it.
		RegReceiver();
		/**
		 * 状态栏透明化
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.black3);
		// Content and menus start below the tinted status bar.
		getSlidingMenu().setPadding(0, tintManager.getConfig().getPixelInsetTop(false), 0, 0);
		// Order matters: the fragments must exist before init places fragment[Config.fragmentId],
		// and initSlidingMenu sets _SlidingMenu, which later calls such as setMode and onKeyDown
		// use.
		initFragment();
		initSlidingMenu();
		init();
		/**
		 * 获取用户信息
		 */
		new AccountTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		if (initVersion) {
			new VersionTask()
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			initVersion = false;
		}
		
		
	}

	private void initFragment() {
		fragment[0] = new AccountFragment();
		fragment[1] = new ShopX1Fragment();
		fragment[2] = new OrderTabFragment();
		fragment[3] = new AdviceOneFragment();
		fragment[4] = new AttentionFragment();
		fragment[5] = new SystemFragment();
	}

	private void init() {
		// Places the starting page with replace; later page changes go through switchContent,
		// which hides and adds instead, so visited fragments stay attached.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_layout, fragment[Config.fragmentId])
				.commit();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/** 滑动菜单初始化 */
	private void initSlidingMenu() {
		_LeftFragment = new LeftFragment();
		_RightFragment = new RightFragment();
		_SlidingMenu = getSlidingMenu();
		_SlidingMenu.setMode(SlidingMenu.LEFT);
		// 设置滑动菜单视图的宽度
		_SlidingMenu.setBehindWidthRes(R.dimen.left_menu_width);
		_SlidingMenu.setShadowDrawable(R.drawable.shadow);
		_SlidingMenu.setShadowWidth(50);
		// 设置触摸屏幕的模式
		_SlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// 设置左边布局
		setBehindContentView(R.layout.left_menu_layout);
		// 设置左菜单
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.leftMenu, _LeftFragment).commit();
		// Opens the left menu as soon as the activity is built; closing it later triggers onClose,
		// which switches the page.
		this._SlidingMenu.showMenu();
		_SlidingMenu.setSecondaryMenu(R.layout.right_menu_layout);
		_SlidingMenu.setSecondaryShadowDrawable(R.drawable.shadowright);
		_SlidingMenu.setRightBehindWidthRes(R.dimen.right_menu_width);
		// 设置右菜单
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.rightMenu, _RightFragment)
				.commit();
		// 菜单关闭时回调
		_SlidingMenu.setOnClosedListener(this);
		// onClose does the page switch, while onClosed is left empty.
		_SlidingMenu.setOnCloseListener(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Config.CARTOK is a one-shot flag for a jump to Config.CARTPAGE; clearing it below keeps
		// a later onStart from repeating the jump.
		if(Config.CARTOK){		
			if(_LeftFragment!=null)_LeftFragment.setSelectPage(Config.CARTPAGE);
			// setPage runs before Config.fragmentId is updated because it hides the fragment at
			// the old index.
			if(Config.fragmentId!=Config.CARTPAGE){
				setPage(Config.CARTPAGE);
				Config.fragmentId = Config.CARTPAGE;
			}
			Config.CARTOK = false;
		}
	}
	
	@Override
	public void onClosed() {
	}

	@Override
	protected void onDestroy() {
		// Cancels any loading dialog before teardown; the receiver is unregistered after
		// super.onDestroy.
		LoadDialog.getInstance().cancelDialog();
		super.onDestroy();
		//解除注册
		UnRegReceiver();
	}

	@Override
	public void onClose() {
		// On every menu close, show the page in Config.page unless it is already current. Touch
		// mode resets to TOUCHMODE_FULLSCREEN first; pages 1 and 2 use TOUCHMODE_NONE when their
		// inner tab index is non-zero, but only when the page actually changes.
		System.out.println("closed=" + Config.page);
		setMode(SlidingMenu.TOUCHMODE_FULLSCREEN);
		switch (Config.page) {
		case 0:
			// For example, with Config.page 3 and Config.fragmentId 3 nothing is switched and only
			// the touch mode is reset to full screen.
			if (Config.fragmentId != 0) {
				setPage(0);
			} 
			break;
		case 1:
			if (Config.fragmentId != 1) {
				setPage(1);
				if(ShopX1Fragment.shopPage==0){
					setMode(SlidingMenu.TOUCHMODE_FULLSCREEN);
				}else {
					setMode(SlidingMenu.TOUCHMODE_NONE);
				}
			} 
			break;
		case 2:
			if (Config.fragmentId != 2) {
				setPage(2);
				if(OrderTabFragment.orderPage==0){
					setMode(SlidingMenu.TOUCHMODE_FULLSCREEN);
				}else {
					setMode(SlidingMenu.TOUCHMODE_NONE);
				}
			} 
			break;
		case 3:
			if (Config.fragmentId != 3) {
				setPage(3);
			} 
			break;
		case 4:
			if (Config.fragmentId != 4) {
				setPage(4);
			} 
			break;
		case 5:
			if (Config.fragmentId != 5) {
				setPage(5);
			} 
			break;
		}
		// Recorded after the switch so that setPage above still saw the previous page as the one
		// to hide.
		Config.fragmentId = Config.page;
	}

	/*
	 * 按钮事件实现
	 */
	@Override
	public void onLeftSelected() {
		// Toggles the menu; reached through OnLeftSelectedListener.
		if (!_SlidingMenu.isMenuShowing()) {
			this._SlidingMenu.showMenu();
		} else {
			this._SlidingMenu.showContent();
		}
	}

	 // 退出时的时间
    long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// While a menu is open, the back press is consumed without exiting.
			if (!_SlidingMenu.isMenuShowing()) {
				// The first back press records the time and shows a hint; a second press within
				// 2000 ms opens the home screen and ends the process. exitTime starts at 0, so the
				// first press always shows the hint.
				if ((System.currentTimeMillis() - exitTime) > 2000) {
	                MyToast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
	                exitTime = System.currentTimeMillis();
	            } else {
	                
	            	Intent startMain = new Intent(Intent.ACTION_MAIN);
	        		startMain.addCategory(Intent.CATEGORY_HOME);
	        		startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        		startActivity(startMain);
	                System.exit(0);
	        		if (this != null) {
	        			this.finish();
	        		}
	            }
		}
			// A back key-down is always consumed here; other keys get the default handling.
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	public void setMode(int mode) {
		_SlidingMenu.setTouchModeAbove(mode);
	}

	public void setPage(int page) {
		// Config.CART is true only while page 1 is being shown.
		if (page == 1) {
			Config.CART = true;
		} else {
			Config.CART = false;
		}
		// Uses Config.fragmentId as the page being left, so callers must update Config.fragmentId
		// only after this call, as onStart and onClose do.
		switchContent(fragment[Config.fragmentId], fragment[page]);
	}

	public void switchContent(Fragment from, Fragment to) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction().setCustomAnimations(
						android.R.anim.fade_in, android.R.anim.fade_out);
		// A fragment is added to main_layout the first time it is shown and only shown or hidden
		// after that, so each page instance from initFragment is reused.
		if (!to.isAdded()) { // 先判断是否被add过
				System.out.println("aaa");
				transaction.hide(from).add(R.id.main_layout, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
		} else {
				System.out.println("bbb");
				transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// OR sets and AND-NOT clears only the translucent-status bit, leaving the other window
			// flags unchanged.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
	}
	//注册接收广播信息
	void RegReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(Config.ACTIVITY_EXIT);
		if(isReceiver){
			registerReceiver(broadcastReceiver, filter);
			isReceiver = false;
		}
	}
	//解除注册
	void UnRegReceiver(){
		if(!isReceiver){
			unregisterReceiver(broadcastReceiver);
			isReceiver = true;
		}
	};
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// On Config.ACTIVITY_EXIT it opens StartActivity and finishes this activity; other
			// actions are ignored.
			if(action.equals(Config.ACTIVITY_EXIT)){
				//收到退出广播，回到启动页
				Intent intentStart = new Intent(MainActivity.this,StartActivity.class);
				startActivity(intentStart);
				MainActivity.this.finish();
			}
			
		}
	};
	
	/********************** 获取用户信息任务 **********************/
	class AccountTask extends AsyncTask<Void, Void, AccountBean> {
		@Override
		protected void onPostExecute(AccountBean result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			// Nothing is published when the result is null, its b flag is set, or imgUrl is empty;
			// the dialog is closed in every case.
			if (result == null || result.b) {
			} else {
				if ( result.imgUrl == null
						|| result.imgUrl.length()<=0) {
				} else {
					Config.TOU = result.imgUrl;
					Config.NIKE = result.nick;
					
					TcpUserBean info = new TcpUserBean();
					info.nick = result.nick;
					info.imgUrl = result.imgUrl;
					Config.TOU = result.imgUrl;
					Config.NIKE = result.nick;
					// Sends the nick and image URL as a TcpUserBean in a Config.USER_INFO
					// broadcast for any receiver registered for that action.
					Intent intent = new Intent();
					intent.setAction(Config.USER_INFO);
					Bundle bundle = new Bundle();
					bundle.putSerializable(Config.USER_INFO, info);
					intent.putExtras(bundle);
					sendBroadcast(intent);
				}

			}

		}

		@Override
		protected AccountBean doInBackground(Void... params) {
			// Runs off the main thread; onPostExecute handles a null return.
			return HttpPara.HttpAccount();
		}

	}

	/********************** 请求版本任务 **********************/
	class VersionTask extends AsyncTask<Void, Void, InvokeResult<String>> {
		@Override
		protected void onPostExecute(final InvokeResult<String> result) {
			super.onPostExecute(result);
			// Result codes "6" and "15" both start UpdateManager with the returned data; "11" and
			// any other code do nothing.
			if (result == null) {
				MyToast.makeText(MainActivity.this, R.string.msg0,
						Toast.LENGTH_LONG).show();
			} else if (result.b) {
				MyToast.makeText(MainActivity.this, R.string.msg1,
						Toast.LENGTH_LONG).show();
			} else if ("6".equals(result.result)) {
				UpdateManager mUpdateManager = new UpdateManager(
						MainActivity.this, result.data, ""+result.result);
				mUpdateManager.checkUpdate();
			} else if ("11".equals("" + result.result)) {

			} else if ("15".equals("" + result.result)) {
				UpdateManager mUpdateManager = new UpdateManager(
						MainActivity.this, result.data, ""+result.result);
				mUpdateManager.checkUpdate();
			}
		}

		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			PackageManager packageManager = MainActivity.this
					.getPackageManager();
			// If the package lookup fails, the version name stays empty and the request is still
			// sent.
			String versionName = "";
			try {
				PackageInfo packInfo = packageManager.getPackageInfo(
						getPackageName(), 0);
				versionName = packInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return HttpPara.HttpSystemVersion("user", ""+versionName);
		}

	}

}
