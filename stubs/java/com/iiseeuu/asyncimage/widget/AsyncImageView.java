// Stand-in for the iiseeuu asyncimage library: a plain ImageView (images are set by its callers).
package com.iiseeuu.asyncimage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AsyncImageView extends ImageView {
	public AsyncImageView(Context context, AttributeSet attrs) { super(context, attrs); }
}
