/*
 * Puts a new SlidingMenu in the window during onCreate and routes the content and menu setters to
 * its frames, so those setters only work after super.onCreate. The layout-id overloads inflate and
 * pass the view on, and the show and toggle calls forward to the menu.
 */
package com.solvetra.o2o.users.library.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.solvetra.o2o.users.library.slidingmenu.lib.SlidingMenu;

/**
 * A support FragmentActivity whose window holds a SlidingMenu: setContentView fills the sliding
 * content, setBehindContentView the left menu.
 */
public class SlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase {

	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		// Calls super because this class's own setContentView fills the menu's content frame
		// instead of the window.
		super.setContentView(mSlidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflated with a null root, so the layout root's own layout attributes are not applied.
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		mSlidingMenu.setContent(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// The params go on the view itself because setContent adds it without params.
		view.setLayoutParams(params);
		setContentView(view);
	}

	@Override
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
		view.setLayoutParams(layoutParams);
		setBehindContentView(view);
	}

	@Override
	public void setBehindContentView(View v) {
		mSlidingMenu.setMenu(v);
	}

	@Override
	public void setBehindContentView(int resId) {
		setBehindContentView(getLayoutInflater().inflate(resId, null));
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void showContent() {
		mSlidingMenu.showContent();
	}

	@Override
	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	@Override
	public void showSecondaryMenu() {
		mSlidingMenu.showSecondaryMenu();
	}

	@Override
	public void toggle() {
		mSlidingMenu.toggle();
	}

	/** The screens have no action bar, so there is nothing to slide with the content. */
	@Override
	public void setSlidingActionBarEnabled(boolean b) {
	}
}
