/*
 * Builds toasts with the custom toast_view layout. The given context is used only to inflate the
 * layout, while the Toast itself is created on the application instance. Each call makes a new
 * Toast and keeps it in the static mToast field.
 */
package com.solvetra.o2o.users.uictrl;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.core.MyApplication;

public class MyToast {
	private static Toast mToast;
	private static Handler mHandler = new Handler();
	private static Runnable r = new Runnable() {
		public void run() {
			mToast.cancel();
		}
	};
	
	static MyToast mytoast = new MyToast();

	public static Toast makeText(Context mContext, String text, int duration) {
		View toastRoot = LayoutInflater.from(mContext).inflate(R.layout.toast_view, null);
		mToast = new Toast(MyApplication.getInstance());
		mToast.setView(toastRoot);
		TextView tv = (TextView) toastRoot.findViewById(R.id.toast_text);
		tv.setText(text + "");
		return mToast;
	}

	public static Toast makeText(Context mContext, int resId, int duration) {
		// Resolves the string resource with the caller's context and delegates to the String
		// version.
		return makeText(mContext, mContext.getResources().getString(resId), duration);
	}

}
