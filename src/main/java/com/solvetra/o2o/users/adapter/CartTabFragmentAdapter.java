/*
 * Adds nothing to OrderTabFragmentAdapter: the fragments it is given are the pages, in list order.
 */
package com.solvetra.o2o.users.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/** One page per delivery position of the cart; the pages work as the order tabs' do. */
public class CartTabFragmentAdapter extends OrderTabFragmentAdapter {
	public CartTabFragmentAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm, list);
	}
}
