/*
 * Asks the user to confirm cancelling an order and hands the confirmation back to the
 * OrderStickyAdapter that created the dialog.
 */
package com.solvetra.o2o.users.uictrl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.adapter.OrderStickyAdapter;

/**
 * Asks before cancelling an order. Confirming calls adapter.onDialogOk() and then closes the
 * dialog.
 */
public class QuitOrderDialog extends Dialog implements View.OnClickListener {

	Context context;
	Button left, right;
	OrderStickyAdapter adapter;

	public QuitOrderDialog(Context context, int theme, OrderStickyAdapter adapter) {
		super(context, theme);
		this.context = context;
		this.adapter = adapter;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the shared shop_cartok_dialog layout, so the button and message texts set below
		// replace whatever that layout holds.
		this.setContentView(R.layout.shop_cartok_dialog);
		left = (Button) findViewById(R.id.cartok_left);
		left.setOnClickListener(this);
		left.setText("取消");
		right = (Button) findViewById(R.id.cartok_right);
		right.setOnClickListener(this);
		right.setText("确定");
		((TextView) findViewById(R.id.cartok_name)).setText("确定要取消该订单吗？");
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener and are told apart by view id.
		switch (v.getId()) {
		case R.id.cartok_left:
			cancel();
			break;
		case R.id.cartok_right:
			// onDialogOk runs before cancel, so the adapter acts while the dialog is still
			// showing; cancel then closes it exactly as the left button does.
			adapter.onDialogOk();
			cancel();
			break;
		default:
			break;
		}
	}
}
