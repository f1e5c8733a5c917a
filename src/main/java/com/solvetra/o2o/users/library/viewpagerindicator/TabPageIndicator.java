/*
 * Builds one TextView tab per adapter page in notifyDataSetChanged and keeps mSelectedIndex as the
 * single record of the current tab. setCurrentItem moves the pager, marks the tab selected,
 * redraws the underline and posts a scroll that centres the tab. onPageSelected calls
 * setCurrentItem, so swipes and taps end in the same state. The inner layout's dispatchDraw reads
 * mSelectedIndex to paint the bar over the tabs, and the other pager events are only forwarded.
 */
package com.solvetra.o2o.users.library.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable row of tabs titled with the pager adapter's page titles. Tapping a tab shows its
 * page; the current tab is selected, underlined in its text colour and scrolled into view. The
 * tabs take their text colour from the theme of the context the indicator is made in.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	private final LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * Index of the underlined tab, read by the inner layout at every draw.
	 */
	private int mSelectedIndex;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabLayout = new LinearLayout(context) {
			private final Paint mPaint = new Paint();

			@Override
			protected void dispatchDraw(Canvas canvas) {
				super.dispatchDraw(canvas);
				// getChildAt gives null for an index with no tab, and null fails the instanceof
				// test, so with no tabs no bar is drawn.
				View tab = getChildAt(mSelectedIndex);
				if (tab instanceof TextView) {
					mPaint.setColor(((TextView) tab).getCurrentTextColor());
					// The bar is 3dp high along the bottom edge under the tab, for example 6 px at
					// density 2.0.
					int h = (int) (3 * getResources().getDisplayMetrics().density);
					canvas.drawRect(tab.getLeft(), getHeight() - h, tab.getRight(), getHeight(), mPaint);
				}
			}
		};
		addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// Takes the pager's single listener slot; anyone else gets the events through
		// setOnPageChangeListener.
		view.setOnPageChangeListener(this);
		// Tabs appear only if the pager already has an adapter; with none the row is empty.
		notifyDataSetChanged();
	}

	/** Rebuilds the tabs from the pager's current adapter. */
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		// Each tab gets 16dp of side padding and half that above and below.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(pad, pad / 2, pad, pad / 2);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// Keeps the pager's current item within the tab range; with no tabs it is 0.
		mSelectedIndex = Math.min(mViewPager.getCurrentItem(), Math.max(count - 1, 0));
		setCurrentItem(mSelectedIndex);
		requestLayout();
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mSelectedIndex = item;
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			mTabLayout.getChildAt(i).setSelected(i == item);
		}
		final View tab = mTabLayout.getChildAt(item);
		if (tab != null) {
			// Posted so the scroll uses the tab's position after any pending layout, such as right
			// after a rebuild.
			post(new Runnable() {
				@Override
				public void run() {
					// Centres the tab. Example: a tab at 400 px, 100 wide, in a 300-wide indicator
					// scrolls to 300; HorizontalScrollView keeps the value within its range.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
		// Redraws the inner layout so the underline moves under the new tab.
		mTabLayout.invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
