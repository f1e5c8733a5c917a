/*
 * The contract both indicators follow: setViewPager installs the indicator as the pager's
 * listener, and setOnPageChangeListener lets callers still receive the pager's events through it.
 */
package com.solvetra.o2o.users.library.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * A view that shows which page of a ViewPager is current. It takes the pager's page change
 * listener slot and forwards the events to the listener set on it.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	public void setViewPager(ViewPager view);

	public void setCurrentItem(int item);

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
