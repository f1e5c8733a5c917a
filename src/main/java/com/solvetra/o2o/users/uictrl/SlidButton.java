/*
 * Draws an on/off switch without any image resources: a rounded track, green when on and grey when
 * off, with a white knob at the right end when on and the left end when off. Each finger lift
 * flips mChecked, redraws the view and reports the new value to the listener.
 */
package com.solvetra.o2o.users.uictrl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on/off switch: a tap flips it and tells the OnChangedListener the new state. It starts on.
 */
public class SlidButton extends View {

	public interface OnChangedListener {
		public void OnChanged(boolean checkState);
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private OnChangedListener mListener;
	private boolean mChecked = true;

	public SlidButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// Asks for 50 x 28 dp when the parent leaves the size free; resolveSize follows an exact
		// spec and caps the size at an AT_MOST limit.
		setMeasuredDimension(resolveSize((int) (50 * d), widthMeasureSpec), resolveSize((int) (28 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// r is half the height, so the track ends are semicircles; a knob radius of r - 2 leaves a
		// 2 px rim. At a height of 56 px the knob has radius 26 and sits 28 px from one end.
		float h = getHeight(), r = h / 2;
		mRect.set(0, 0, getWidth(), h);
		mPaint.setColor(mChecked ? 0xFF4CD964 : 0xFFCCCCCC);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(0xFFFFFFFF);
		canvas.drawCircle(mChecked ? getWidth() - r : r, r, r - 2, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every ACTION_UP flips the state, wherever the finger is lifted. Returning true for all
		// events consumes DOWN, so the UP arrives.
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			mChecked = !mChecked;
			invalidate();
			if (mListener != null) {
				mListener.OnChanged(mChecked);
			}
		}
		return true;
	}
}
