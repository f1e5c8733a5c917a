package com.solvetra.o2o.users.uictrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-down header that asks for a refresh and a footer that asks for more rows,
 * by a tap or by scrolling to it. After onMore the footer shows loading until notifyDidMore.
 */
public class PullDownView extends LinearLayout implements AbsListView.OnScrollListener, View.OnClickListener {

	public interface OnPullDownListener {
		public void onRefresh();

		public void onMore();
	}

	private final TextView mHeader, mFooter;
	private final ListView mListView;
	private final int mPullHeight;
	private OnPullDownListener mListener;
	private boolean mHideHeader, mShowFooter = true, mLoadingMore, mPulling;
	private float mDownY;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mPullHeight = (int) (50 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mListView = new ListView(context);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setMinHeight(mPullHeight);
		mFooter.setText("更多");
		mFooter.setOnClickListener(this);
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
		mHideHeader = true;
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
		if (mShowFooter && !mLoadingMore && mListener != null) {
			mLoadingMore = true;
			mFooter.setText("加载中…");
			mListener.onMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
			onClick(mFooter);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void setHeaderHeight(int height) {
		mHeader.getLayoutParams().height = height;
		mHeader.setText(height >= mPullHeight ? "松开刷新" : "下拉刷新");
		mHeader.requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mPulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mHideHeader && ev.getY() - mDownY > 10
				&& (mListView.getChildCount() == 0 || (mListView.getFirstVisiblePosition() == 0
						&& mListView.getChildAt(0).getTop() >= mListView.getPaddingTop()))) {
			mDownY = ev.getY();
			mPulling = true;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPulling) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			setHeaderHeight((int) Math.max(0, (ev.getY() - mDownY) / 2));
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			mPulling = false;
			boolean refresh = mHeader.getLayoutParams().height >= mPullHeight;
			setHeaderHeight(0);
			if (refresh && mListener != null) {
				mListener.onRefresh();
			}
		}
		return true;
	}
}
