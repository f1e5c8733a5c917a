/*
 * Drives pull-to-refresh by touch. onInterceptTouchEvent watches each gesture and claims it once
 * the finger moves down past the touch slop, more vertically than sideways, while the subclass
 * reports isReadyForPull. onTouchEvent then grows the header by half the finger's travel. On
 * release it either locks the header at mHeaderHeight and calls the listener, or collapses it to
 * zero. mRefreshing blocks new pulls until onRefreshComplete clears it, and setHeaderHeight picks
 * the label from mRefreshing and the height, so every height change also updates the text.
 */
package com.solvetra.o2o.users.library.pull.library;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A view that can be pulled down from its top to refresh: a header with the loading labels sits
 * above the refreshable view T. Releasing past the header's height calls the OnRefreshListener,
 * and the header stays open until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final LoadingLayout mHeader;
	private final T mRefreshableView;
	/**
	 * mHeaderHeight is 60dp in pixels: the height a pull must reach to refresh, and the height the
	 * header holds while refreshing.
	 */
	private final int mTouchSlop, mHeaderHeight;
	private OnRefreshListener<T> mOnRefreshListener;
	/**
	 * mPulling is set once interception claims a gesture, and only then does onTouchEvent act; it
	 * is reset on each down and on release.
	 */
	private boolean mEnabled = true, mRefreshing, mPulling;
	private float mDownX, mDownY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Example: at density 2.0 this is 120 px, so the finger must travel 240 px past the claim
		// point, since the header grows by half the travel.
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new LoadingLayout(context);
		// The header starts at zero height, so it stays hidden until a pull stretches it.
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Runs inside this constructor, before the subclass's own field initializers, so
		// createRefreshableView must not rely on subclass fields.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its top, so a pull down starts a refresh. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return mHeader;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void setPullToRefreshEnabled(boolean enable) {
		mEnabled = enable;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		mHeader.getLayoutParams().height = height;
		// Refreshing wins; otherwise the release label shows once the height reaches
		// mHeaderHeight, and the pull label below that.
		mHeader.mLabel.setText(mRefreshing ? mHeader.mRefreshing : height >= mHeaderHeight ? mHeader.mRelease : mHeader.mPull);
		mHeader.requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While disabled or refreshing no gesture is claimed, so the refreshable view gets every
		// touch.
		if (!mEnabled || mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX) && isReadyForPull()) {
				// Moving the reference to the claim point makes the header start from zero instead
				// of jumping by the slop already travelled.
				mDownY = ev.getY();
				mPulling = true;
			}
			break;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPulling) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Half the travel since the claim point, never negative; moving back above that point
			// shrinks the header to zero.
			setHeaderHeight((int) Math.max(0, (ev.getY() - mDownY) / 2));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Cancel is handled like a release, so a cancelled gesture past the threshold still
			// starts a refresh.
			mPulling = false;
			if (mHeader.getLayoutParams().height >= mHeaderHeight) {
				// Set before setHeaderHeight so the refreshing label shows, and before the
				// listener so the listener may call onRefreshComplete at once.
				mRefreshing = true;
				setHeaderHeight(mHeaderHeight);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh(this);
				}
			} else {
				setHeaderHeight(0);
			}
			break;
		}
		return true;
	}

	static class LoadingLayout extends LinearLayout implements ILoadingLayout {
		/**
		 * mLastUpdated stays gone until setLastUpdatedLabel gets a non-empty label.
		 */
		final TextView mLabel, mLastUpdated;
		final ImageView mImage;
		/**
		 * setHeaderHeight reads these labels, so a label changed by a setter shows at the next
		 * height change.
		 */
		CharSequence mPull = "下拉刷新", mRefreshing = "正在刷新…", mRelease = "松开刷新";

		LoadingLayout(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			mImage = new ImageView(context);
			addView(mImage);
			LinearLayout labels = new LinearLayout(context);
			labels.setOrientation(VERTICAL);
			labels.setGravity(Gravity.CENTER_HORIZONTAL);
			mLabel = new TextView(context);
			mLastUpdated = new TextView(context);
			mLastUpdated.setTextSize(12);
			mLastUpdated.setVisibility(GONE);
			labels.addView(mLabel);
			labels.addView(mLastUpdated);
			addView(labels);
		}

		public void setPullLabel(CharSequence pullLabel) {
			mPull = pullLabel;
		}

		public void setRefreshingLabel(CharSequence refreshingLabel) {
			mRefreshing = refreshingLabel;
		}

		public void setReleaseLabel(CharSequence releaseLabel) {
			mRelease = releaseLabel;
		}

		public void setLoadingDrawable(Drawable imageDrawable) {
			mImage.setImageDrawable(imageDrawable);
		}

		public void setLastUpdatedLabel(CharSequence label) {
			mLastUpdated.setText(label);
			mLastUpdated.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
		}

		public void setTextTypeface(Typeface tf) {
			mLabel.setTypeface(tf);
			mLastUpdated.setTypeface(tf);
		}
	}
}
