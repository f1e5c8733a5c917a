/*
 * Input bar layout that can hide its face panel on request.
 */
package com.solvetra.o2o.users.library.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.solvetra.o2o.users.R;

/**
 * The chat's input bar with its face (emoji) panel, the child ll_facechoose.
 */
public class FaceRelativeLayout extends RelativeLayout {

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void hideFaceView() {
		// Looks the panel up on every call; if the layout has no ll_facechoose child, nothing
		// happens.
		View face = findViewById(R.id.ll_facechoose);
		if (face != null) {
			face.setVisibility(View.GONE);
		}
	}
}
