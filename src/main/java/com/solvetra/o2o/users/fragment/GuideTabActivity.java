/*
 * Runs the guide as a ViewPager over a fixed array of three fragments, created once with the
 * activity. A page listener starts the animation of GuideFourFragment and GuideFiveFragment pages
 * when they are selected and already have views.
 */
package com.solvetra.o2o.users.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.ui.MyActivity;

/**
 * Guide shown on the first start of a version: three pages; a page's animation starts when it is
 * shown. The last page's button goes on to login.
 */
public class GuideTabActivity extends MyActivity {
	/**
	 * Fixed order: the index the pager passes is the array index.
	 */
	private Fragment[] pages = { new GuideOneFragment(), new GuideFourFragment(), new GuideFiveFragment() };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_tab);
		ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Returns the same instance every time; FragmentPagerAdapter asks only when it has
				// no fragment for the position yet.
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Only pages whose views exist (onActivityCreated has filled their images) animate.
				Fragment page = pages[position];
				if (page.getView() == null) {
					return;
				}
				// A GuideOneFragment page has no animation call and starts nothing.
				if (page instanceof GuideFourFragment) {
					((GuideFourFragment) page).setStartAnim();
				} else if (page instanceof GuideFiveFragment) {
					((GuideFiveFragment) page).setStartAnim();
				}
			}
		});
	}
}
