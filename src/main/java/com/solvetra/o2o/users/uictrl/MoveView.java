/*
 * Makes a LinearLayout into a button that can be dragged. It takes every touch away from its
 * children, moves itself by translation while the finger drags, and reports a click only when the
 * gesture never went past the touch slop. ACTION_DOWN stores the start point and translation that
 * ACTION_MOVE measures against, and ACTION_UP reads the flag that MOVE set.
 */
package com.solvetra.o2o.users.uictrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A floating button the user can drag anywhere inside its parent; a tap without dragging goes to
 * the OnClickLinearLayoutListener.
 */
public class MoveView extends LinearLayout {

	public interface OnClickLinearLayoutListener {
		public void onClickLinearLayout(View view);
	}

	private OnClickLinearLayoutListener mListener;
	/**
	 * Raw screen points, because the view's own coordinates shift as it moves; mStartX and mStartY
	 * are the translation at ACTION_DOWN.
	 */
	private float mDownX, mDownY, mStartX, mStartY;
	private boolean mMoved;

	public MoveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnClickLinearLayoutListener(OnClickLinearLayoutListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// True for every event, so children never get touches and the whole gesture reaches
		// onTouchEvent.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getRawX();
			mDownY = event.getRawY();
			mStartX = getTranslationX();
			mStartY = getTranslationY();
			mMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getRawX() - mDownX, dy = event.getRawY() - mDownY;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			// Once past the slop the flag stays set for the rest of the gesture, so drifting back
			// to the start does not turn a drag into a click.
			mMoved |= Math.abs(dx) > slop || Math.abs(dy) > slop;
			View parent = (View) getParent();
			if (mMoved && parent != null) {
				// Clamps the view inside its parent: with left 300, right 400 and parent width
				// 480, translation X stays between -300 and 80.
				setTranslationX(Math.max(-getLeft(), Math.min(parent.getWidth() - getRight(), mStartX + dx)));
				setTranslationY(Math.max(-getTop(), Math.min(parent.getHeight() - getBottom(), mStartY + dy)));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mMoved && mListener != null) {
				mListener.onClickLinearLayout(this);
			}
			break;
		}
		return true;
	}
}
