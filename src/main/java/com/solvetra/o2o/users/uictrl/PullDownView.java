/*
 * Builds a vertical layout that holds a ListView with a text footer. A tap on the footer, or a
 * scroll that comes to rest with the footer as the last visible item, calls onMore once.
 * mLoadingMore then blocks further calls until notifyDidMore clears it. setShowFooter and
 * setHideFooter switch the footer and this loading on or off together.
 */
package com.solvetra.o2o.users.uictrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a footer that asks for more rows, by a tap or by scrolling to it. After onMore the
 * footer shows loading until notifyDidMore. There is no pull header, so onRefresh is never called.
 */
public class PullDownView extends LinearLayout implements AbsListView.OnScrollListener, View.OnClickListener {

	public interface OnPullDownListener {
		public void onRefresh();

		public void onMore();
	}

	private final TextView mFooter;
	private final ListView mListView;
	/**
	 * 50 dp in pixels, used only as the footer's minimum height; for example 150 px at density 3.
	 */
	private final int mPullHeight;
	private OnPullDownListener mListener;
	/**
	 * mShowFooter blocks onMore while the footer is hidden; mLoadingMore keeps a running load from
	 * being requested twice.
	 */
	private boolean mShowFooter = true, mLoadingMore;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mPullHeight = (int) (50 * getResources().getDisplayMetrics().density);
		mListView = new ListView(context);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setMinHeight(mPullHeight);
		mFooter.setText("更多");
		mFooter.setOnClickListener(this);
		// Not selectable as a list row, so taps reach the footer's own OnClickListener.
		mListView.addFooterView(mFooter, null, false);
		mListView.setOnScrollListener(this);
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mListener = listener;
	}

	public ListView getListView() {
		return mListView;
	}

	public void setHideHeader() {
	}

	public void setShowFooter() {
		mShowFooter = true;
		mFooter.setVisibility(VISIBLE);
	}

	public void setHideFooter() {
		mShowFooter = false;
		mFooter.setVisibility(GONE);
	}

	/** The rows asked for by onMore have arrived (or none will): the footer can ask again. */
	public void notifyDidMore() {
		mLoadingMore = false;
		mFooter.setText("更多");
	}

	@Override
	public void onClick(View v) {
		// Does nothing without a listener, with the footer hidden, or with a load already running,
		// so reaching the footer twice before notifyDidMore asks only once.
		if (mShowFooter && !mLoadingMore && mListener != null) {
			mLoadingMore = true;
			mFooter.setText("加载中…");
			mListener.onMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer, so with 10 rows the count is 11 and a last visible
		// position of 10 means the footer is showing; an empty list still has the footer at
		// position 0.
		if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
			onClick(mFooter);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
