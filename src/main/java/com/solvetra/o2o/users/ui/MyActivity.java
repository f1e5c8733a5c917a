/*
 * Calls MobclickAgent.onResume and onPause after the framework's own callbacks, so every subclass
 * that keeps the super calls has its screen time reported.
 */
package com.solvetra.o2o.users.ui;

import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the app's screens: a support FragmentActivity that reports each screen's resume and
 * pause to the analytics agent.
 */
public class MyActivity extends FragmentActivity {

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
