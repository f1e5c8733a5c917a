/*
 * A FrameLayout with no behaviour of its own; it only holds what is added to it.
 */
package com.solvetra.o2o.users.library.swipebacklayout.lib;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The layout a swipe-back activity wraps its content in (see app.SwipeBackActivityBase).
 */
public class SwipeBackLayout extends FrameLayout {

	public SwipeBackLayout(Context context) {
		super(context);
	}
}
