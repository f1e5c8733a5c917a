/*
 * ImageView that feeds its touch events to a GestureDetector and reports single taps through its
 * own OnClickViewListener. Normal click handling still runs, because onTouchEvent always returns
 * the result of the superclass handler.
 */
package com.solvetra.o2o.users.uictrl;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class MyImageView extends ImageView implements GestureDetector.OnGestureListener {

	String TAG = "MyImageView";

	public MyImageView(Context context, AttributeSet attribute) {
		this(context, attribute, 0);
	}

	public MyImageView(Context context, AttributeSet attribute, int style) {
		super(context, attribute);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every action reaches the detector, since all the cases share the default branch.
		int iAction = event.getAction();
		switch (iAction) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_DOWN:
		default:
			detector.onTouchEvent(event);
		}
		// If the view is not clickable, the superclass returns false on ACTION_DOWN and the later
		// events of the gesture are not delivered, so the tap callback never fires. Setting a
		// click listener makes the view clickable.
		return super.onTouchEvent(event);
	}

	public interface OnClickViewListener {
		void onClickView(View v);
	}

	public void setOnClickViewListener(
			OnClickViewListener onClickViewListener) {
		this.onClickViewListener = onClickViewListener;
	}

	private OnClickViewListener onClickViewListener = null;

	/**
	 * Created in a field initializer, so it exists before the first touch event, with this view as
	 * its listener.
	 */
	GestureDetector detector = new GestureDetector(this);

	@Override
	public boolean onDown(MotionEvent e) {
		Log.e(TAG, "ONDOWN");
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.e("aaa", "aaa");
		// The listener is optional; without one, a tap is only logged.
		if (onClickViewListener != null) {
			onClickViewListener.onClickView(this);
		}
		return false;
	}
}
