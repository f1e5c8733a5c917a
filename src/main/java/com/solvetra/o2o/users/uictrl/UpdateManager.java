/*
 * Holds the context, download address and code passed to the constructor until checkUpdate builds
 * the prompt from them.
 */
package com.solvetra.o2o.users.uictrl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Tells the user that the version check found a newer version and offers it: "下载" opens data
 * (the download address) in the browser. Code "15" is a forced update: no "later" button and the
 * dialog cannot be dismissed.
 */
public class UpdateManager {
	private Context context;
	private String data;
	private String code;

	public UpdateManager(Context context, String data, String code) {
		this.context = context;
		this.data = data;
		this.code = code;
	}

	public void checkUpdate() {
		// The comparison is made on the literal, so a null code counts as an optional update.
		boolean force = "15".equals(code);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("版本更新");
		builder.setMessage(force ? "发现新版本，请更新后使用" : "发现新版本，是否下载更新？");
		// In forced mode the back key and taps outside do not close the dialog.
		builder.setCancelable(!force);
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_VIEW hands the parsed address to whichever app handles that Uri, normally
				// a browser.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data)));
			}
		});
		if (!force) {
			// With a null listener the button only closes the dialog.
			builder.setNegativeButton("以后再说", null);
		}
		builder.show();
	}
}
