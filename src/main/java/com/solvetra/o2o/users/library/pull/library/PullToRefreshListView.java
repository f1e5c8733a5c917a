/*
 * Supplies the ListView half of the pull. It creates the list with the layout's attributes and the
 * id android.R.id.list, and tests whether the list is scrolled to its top.
 */
package com.solvetra.o2o.users.library.pull.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.solvetra.o2o.users.library.pull.library.internal.EmptyViewMethodAccessor;

/**
 * A ListView that refreshes when pulled down at its first row. The layout's attributes style the
 * inner list.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new InternalListView(context, attrs);
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView lv = getRefreshableView();
		// An empty list is always ready. Otherwise the first row must be on screen with its top
		// not above the top padding, so a partly scrolled first row blocks the pull.
		return lv.getChildCount() == 0
				|| (lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop());
	}

	/**
	 * Exposes ListView's own setEmptyView through EmptyViewMethodAccessor.
	 */
	static class InternalListView extends ListView implements EmptyViewMethodAccessor {

		InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
