/*
 * Holds one shared loading dialog in a static field, behind a lazily created singleton. showDialog
 * dismisses any dialog still open, builds a new one for the given context and adds the
 * activity_main_load layout after show(). cancelDialog dismisses the current dialog.
 */
package com.solvetra.o2o.users.uictrl;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvetra.o2o.users.R;

public class LoadDialog extends Application{

	static Dialog dialog;
	TextView textView;
	
	private static LoadDialog instance;
	
	private LoadDialog(){}
	
	/**
	 * synchronized so that two threads cannot each create their own instance.
	 */
	public static synchronized LoadDialog getInstance(){
		if(instance == null){
			instance = new LoadDialog();
		}
		return instance;
	}
	
	public void cancelDialog(){
		if(dialog != null){
			dialog.dismiss();
		}
	}
	
	public Dialog showDialog(Context context){
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new Dialog(context,R.style.dialog);
		dialog.show();
		LayoutInflater li = LayoutInflater.from(context);
		View layout = li.inflate(R.layout.activity_main_load, null);
		dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return dialog;
	}
}
