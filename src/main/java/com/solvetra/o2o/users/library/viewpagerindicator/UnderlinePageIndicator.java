/*
 * Draws one bar whose width is the inner width divided by the page count, with its left edge at
 * the page position plus the scroll fraction. onPageScrolled feeds the position and fraction
 * during swipes. onPageSelected snaps the bar only while the pager is idle, so a selection in the
 * middle of a swipe leaves the bar to the scroll updates. All three pager events are forwarded to
 * the listener.
 */
package com.solvetra.o2o.users.library.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar one page wide that follows the pager's scrolling. It never fades.
 */
public class UnderlinePageIndicator extends View implements PageIndicator {

	private final Paint mPaint = new Paint();
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * Starts true, so a selection before any scroll snaps the bar.
	 */
	private boolean mIdle = true;
	private int mPosition;
	private float mOffset;

	public UnderlinePageIndicator(Context context) {
		this(context, null);
	}

	public UnderlinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xFF007AFF);
	}

	public void setFades(boolean fades) {
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		mPosition = view.getCurrentItem();
		invalidate();
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mPosition = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn before a pager with an adapter is set, or when there are no pages.
		int count = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
		if (count == 0) {
			return;
		}
		float width = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
		// Example: inner width 300 and 3 pages give a 100 px bar; at position 1 with offset 0.5
		// its left edge is the left padding plus 150.
		float left = getPaddingLeft() + width * (mPosition + mOffset);
		canvas.drawRect(left, getPaddingTop(), left + width, getHeight() - getPaddingBottom(), mPaint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mPosition = position;
		mOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (mIdle) {
			mPosition = position;
			mOffset = 0;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Any state other than SCROLL_STATE_IDLE makes onPageSelected leave the bar to
		// onPageScrolled.
		mIdle = state == ViewPager.SCROLL_STATE_IDLE;
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
