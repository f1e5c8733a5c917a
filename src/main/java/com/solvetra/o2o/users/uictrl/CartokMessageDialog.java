/*
 * Edits the message of one cart group. onCreate shows the group's shop name and current message.
 * The right button writes the edited text back into group.message and refreshes the adapter, and
 * the left button closes without saving. The cancel icon clears the field and leaves the dialog
 * open.
 */
package com.solvetra.o2o.users.uictrl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.adapter.ShopNewCartokAdapter;
import com.solvetra.o2o.users.bean.ShopCartBean;

public class CartokMessageDialog extends Dialog implements View.OnClickListener{

	Context context;
	Button left,right;
	TextView name;
	TextView text;
	ImageView cancel;
	ShopCartBean group;
	String nameStr;
	String textStr;
	ShopNewCartokAdapter adapter;
	public CartokMessageDialog(Context context,int theme,ShopCartBean group,ShopNewCartokAdapter adapter) {
		super(context, theme);
		this.context = context;
		this.group = group;
		this.adapter = adapter;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.shop_cartok_message_dialog);
		// Keeps the keyboard hidden when the dialog opens and resizes the window when the keyboard
		// appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|
		        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		left = (Button) findViewById(R.id.cartok_left);
		left.setOnClickListener(this);
		right = (Button) findViewById(R.id.cartok_right);
		right.setOnClickListener(this);
		name = (TextView) findViewById(R.id.cartok_name);
		text = (TextView) findViewById(R.id.cartok_edit);
		cancel = (ImageView) findViewById(R.id.cartok_cancel);
		cancel.setOnClickListener(this);
		name.setText(group.shopName);
		text.setText(group.message);
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cartok_left:
			cancel();
			break;
		case R.id.cartok_right:
			// cancel() only closes the window and the view stays reachable, so the text read next
			// is still the edited value.
			cancel();
			group.message = text.getText().toString();
			// Refreshing the adapter makes the list show the new message, because the adapter
			// holds the same group object.
			adapter.notifyDataSetChanged();
			break;
		case R.id.cartok_cancel:
			text.setText("");
			break;
		default:
			break;
		}
	}
}
