/*
 * Lets chosen child views of a SlidingDrawer keep their touches: each ACTION_DOWN is hit-tested
 * against those views in screen coordinates, and the result decides interception for the whole
 * gesture.
 */
package com.solvetra.o2o.users.uictrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SlidingDrawer;

/**
 * A SlidingDrawer whose views named by setTouchableIds get their own touches instead of dragging
 * the drawer.
 */
public class MySlidingDrawer extends SlidingDrawer {

	private int[] mTouchableIds;
	/**
	 * Set on each ACTION_DOWN and kept for the rest of that gesture, so the MOVE and UP events of
	 * a touch that began on a touchable view are also passed through.
	 */
	private boolean mPass;

	public MySlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchableIds(int[] ids) {
		mTouchableIds = ids;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mPass = false;
			int[] loc = new int[2];
			for (int i = 0; mTouchableIds != null && i < mTouchableIds.length; i++) {
				View v = findViewById(mTouchableIds[i]);
				if (v != null && v.isShown()) {
					v.getLocationOnScreen(loc);
					// Half-open hit test in screen pixels: a view at (100, 600) sized 200 x 80
					// takes raw x from 100 up to below 300 and y from 600 up to below 680. Ids
					// that are not found or not shown are skipped, and a null array passes
					// nothing.
					mPass |= event.getRawX() >= loc[0] && event.getRawX() < loc[0] + v.getWidth()
							&& event.getRawY() >= loc[1] && event.getRawY() < loc[1] + v.getHeight();
				}
			}
		}
		// While mPass is set the drawer never intercepts, so the child handles the touch instead
		// of the drawer's drag.
		return !mPass && super.onInterceptTouchEvent(event);
	}
}
