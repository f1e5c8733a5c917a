/*
 * Sets a TextView up as a single-line marquee that scrolls without end and without needing real
 * focus.
 */
package com.solvetra.o2o.users.uictrl;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line TextView whose text keeps scrolling: it always counts as focused, so the marquee runs
 * without focus.
 */
public class MyMarqueeTextView extends TextView {

	public MyMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the marquee forever.
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		// TextView runs its marquee only for a focused or selected view; reporting focus starts it
		// without taking focus from other views.
		return true;
	}
}
