/*
 * Serves a fixed list of fragments as ViewPager pages, where page i is list.get(i) and a null list
 * gives no pages; FragmentPagerAdapter keeps each fragment once it has been created.
 */
package com.solvetra.o2o.users.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class OrderTabFragmentAdapter extends FragmentPagerAdapter {
	private List<Fragment> list;

	public OrderTabFragmentAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}
}
