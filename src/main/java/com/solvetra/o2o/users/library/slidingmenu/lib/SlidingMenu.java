/*
 * Keeps all position state in mOffset, the content's horizontal translation: positive shows the
 * left menu, negative the secondary one, zero the content. place is the only method that sets it,
 * and it also switches which menu layer is visible. moveTo wraps place with the close callbacks. A
 * drag is claimed through startDrag from either touch handler, follows the finger through clamp,
 * and on release snaps by the half-width rule. mStartOffset, taken at each down, decides whether a
 * drag may reach the secondary side.
 */
package com.solvetra.o2o.users.library.slidingmenu.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A content view over a left menu and a secondary right menu. The content slides aside by call
 * (showMenu, showSecondaryMenu, showContent, toggle); a drag opens only the left menu and brings
 * the content back over either open menu. The close listeners run whenever an open menu closes.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1, TOUCHMODE_NONE = 2;

	public interface OnCloseListener {
		public void onClose();
	}

	public interface OnClosedListener {
		public void onClosed();
	}

	private final FrameLayout mMenu, mSecondary, mAbove;
	private final int mTouchSlop;
	/**
	 * The widths stay zero until the width setters run, so before then showMenu and
	 * showSecondaryMenu leave the content in place.
	 */
	private int mTouchMode = TOUCHMODE_FULLSCREEN, mLeftWidth, mRightWidth, mShadowWidth;
	private Drawable mShadow, mSecondaryShadow;
	private OnCloseListener mCloseListener;
	private OnClosedListener mClosedListener;
	/**
	 * mOffset is the content's translation in pixels; mStartOffset is its value at the last down.
	 */
	private float mOffset, mStartOffset, mDownX, mDownY;
	private boolean mDragging;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMenu = new FrameLayout(context);
		mSecondary = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		addView(mSecondary, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The content is opaque like the window, so the menus show only where it slid away.
		TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		mAbove.setBackgroundDrawable(a.getDrawable(0));
		a.recycle();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Starts closed, with both menu layers invisible.
		place(0);
	}

	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view);
	}

	public void setMenu(View view) {
		mMenu.removeAllViews();
		mMenu.addView(view);
	}

	public void setSecondaryMenu(int res) {
		mSecondary.removeAllViews();
		LayoutInflater.from(getContext()).inflate(res, mSecondary);
	}

	/** Only LEFT: a drag opens the left menu alone. */
	public void setMode(int mode) {
	}

	/** TOUCHMODE_FULLSCREEN or TOUCHMODE_NONE. */
	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public void setBehindWidthRes(int res) {
		mLeftWidth = getResources().getDimensionPixelSize(res);
		// Uses the layout params added in the constructor, so the left menu frame takes this width
		// at its left gravity.
		mMenu.getLayoutParams().width = mLeftWidth;
		requestLayout();
	}

	public void setRightBehindWidthRes(int res) {
		mRightWidth = getResources().getDimensionPixelSize(res);
		mSecondary.getLayoutParams().width = mRightWidth;
		requestLayout();
	}

	public void setShadowDrawable(int res) {
		mShadow = getResources().getDrawable(res);
		invalidate();
	}

	public void setSecondaryShadowDrawable(int res) {
		mSecondaryShadow = getResources().getDrawable(res);
		invalidate();
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		invalidate();
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mCloseListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public boolean isMenuShowing() {
		// True while either the left or the secondary menu is open.
		return mOffset != 0;
	}

	public void showMenu() {
		moveTo(mLeftWidth, false);
	}

	public void showSecondaryMenu() {
		moveTo(-mRightWidth, false);
	}

	public void showContent() {
		// Counts as closing only when a menu was open, so the close listeners do not fire on an
		// already closed menu.
		moveTo(0, isMenuShowing());
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void moveTo(float offset, boolean closing) {
		if (closing && mCloseListener != null) {
			mCloseListener.onClose();
		}
		place(offset);
		if (closing && mClosedListener != null) {
			mClosedListener.onClosed();
		}
	}

	private void place(float offset) {
		mOffset = offset;
		mAbove.setTranslationX(offset);
		// Only the menu on the exposed side is visible; the other one is neither drawn nor
		// touched.
		mMenu.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
		mSecondary.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
		invalidate();
	}

	private boolean onAbove(float x) {
		// Hit test against where the content is drawn: its laid-out bounds shifted by the
		// translation. Example: content 0..480 and mOffset 300 put x 320 on the content and x 200
		// on the menu.
		return x >= mAbove.getLeft() + mOffset && x < mAbove.getRight() + mOffset;
	}

	private boolean canDrag(float x) {
		if (isMenuShowing()) {
			return onAbove(x);
		}
		// While closed, a drag may start anywhere in TOUCHMODE_FULLSCREEN and nowhere in
		// TOUCHMODE_NONE.
		return mTouchMode == TOUCHMODE_FULLSCREEN;
	}

	private float clamp(float offset) {
		// The secondary side is reachable only when the drag began with it open, so a drag from
		// closed can open the left menu alone. Example: left width 300, right 250; from 0 the
		// range is 0..300, from -250 it is -250..300.
		float min = mStartOffset < 0 ? -mRightWidth : 0;
		return Math.max(min, Math.min(mLeftWidth, offset));
	}

	private void down(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mStartOffset = mOffset;
		mDragging = false;
	}

	private boolean startDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		if (!mDragging && canDrag(mDownX) && Math.abs(dx) > mTouchSlop
				&& Math.abs(dx) > Math.abs(ev.getY() - mDownY) && clamp(mStartOffset + dx) != mStartOffset) {
			mDragging = true;
			// Moving the reference to the claim point keeps the content from jumping by the slop.
			mDownX = ev.getX();
		}
		return mDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			// A touch on the content beside an open menu belongs to the menu: it closes it.
			return isMenuShowing() && onAbove(mDownX);
		case MotionEvent.ACTION_MOVE:
			return startDrag(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			// Returning true keeps the following moves coming to this view when no child took the
			// down.
			return canDrag(mDownX);
		case MotionEvent.ACTION_MOVE:
			if (startDrag(ev)) {
				place(clamp(mStartOffset + ev.getX() - mDownX));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				// Past half of a menu's width the menu opens, otherwise the content comes back.
				float target = mOffset > mLeftWidth / 2f ? mLeftWidth : mOffset < -mRightWidth / 2f ? -mRightWidth : 0;
				// Close listeners fire only when a drag that began from an open menu ends with the
				// content back. Example: left width 300, release at 140 is under 150, so the
				// target is 0.
				moveTo(target, target == 0 && mStartOffset != 0);
			} else if (isMenuShowing() && onAbove(ev.getX())) {
				showContent();
			}
			mDragging = false;
			return true;
		}
		return false;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The shadow edges follow the translated content, not its laid-out bounds.
		int left = (int) (mAbove.getLeft() + mOffset), right = (int) (mAbove.getRight() + mOffset);
		if (mOffset > 0 && mShadow != null) {
			// The left shadow sits just left of the content's edge, over the menu; the secondary
			// shadow mirrors it on the right.
			mShadow.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadow.draw(canvas);
		} else if (mOffset < 0 && mSecondaryShadow != null) {
			mSecondaryShadow.setBounds(right, 0, right + mShadowWidth, getHeight());
			mSecondaryShadow.draw(canvas);
		}
	}
}
