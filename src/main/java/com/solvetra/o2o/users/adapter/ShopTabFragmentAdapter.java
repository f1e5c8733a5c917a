/*
 * Supplies the category pager: list holds one fragment per category and beans holds the matching
 * categories, whose names are the tab titles. SetList swaps both without notifying, so a caller
 * changing them after the adapter is set must notify itself.
 */
package com.solvetra.o2o.users.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solvetra.o2o.users.bean.ShopClassifyBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per shop category, titled by the category name for the TabPageIndicator. Pages are
 * removed with their adapter, so a new adapter shows its own fragments (those of a new position).
 */
public class ShopTabFragmentAdapter extends FragmentStatePagerAdapter {
	private List<Fragment> list = new ArrayList<Fragment>();
	private List<ShopClassifyBean> beans = new ArrayList<ShopClassifyBean>();

	public ShopTabFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	public ShopTabFragmentAdapter(FragmentManager fm, List<Fragment> list, List<ShopClassifyBean> beans) {
		super(fm);
		SetList(list, beans);
	}

	public void SetList(List<Fragment> list, List<ShopClassifyBean> beans) {
		this.list = list;
		this.beans = beans;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A title falls back to empty when beans is null or shorter than list, e.g. 3 fragments
		// with 2 categories leave the third tab blank.
		return beans != null && position < beans.size() ? beans.get(position).name : "";
	}

	@Override
	public int getCount() {
		// The page count follows the fragments, not the categories.
		return list != null ? list.size() : 0;
	}
}
