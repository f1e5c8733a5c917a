/*
 * Confirmation dialog that shows a product image, falling back to the bundled icon_product
 * drawable when the bitmap passed in is null. The right button calls the adapter's onDialogOk()
 * and then closes the dialog, while the left button only closes it.
 */
package com.solvetra.o2o.users.uictrl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.adapter.AdviceTwoAdapter;

public class AdviceTwoDialog extends Dialog implements View.OnClickListener{

	Context context;
	Button left,right;
	ImageView img;
	TextView text;
	AdviceTwoAdapter adapter;
	public AdviceTwoDialog(Context context,int theme,AdviceTwoAdapter adapter,Bitmap bitmap) {
		super(context,theme);
		this.context = context;
		this.adapter = adapter;
		// bitmap is declared at the bottom of the class but set here, before onCreate reads it.
		this.bitmap = bitmap;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.advice_two_dialog);
		left = (Button) findViewById(R.id.cartok_left);
		left.setOnClickListener(this);
		right = (Button) findViewById(R.id.cartok_right);
		right.setOnClickListener(this);
		img = (ImageView) findViewById(R.id.dialog_img);
		if (bitmap != null) {
			img.setImageBitmap(bitmap);
		} else {
			img.setImageResource(R.drawable.icon_product);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cartok_left:
			cancel();
			break;
		case R.id.cartok_right:
			// The adapter callback runs before cancel(), so it happens while the dialog is still
			// showing.
			adapter.onDialogOk();
			cancel();
			break;
		default:
			break;
		}
	}
	private Bitmap bitmap;

}
