/*
 * Drives a floating cart badge in the given activity, whose layout must contain a MoveView with id
 * cart_layout and a TextView with id cart_num. Tapping the badge opens ShopCartTabActivity. onTask
 * reads the cart count from CartManager on a background thread, stores it in Config.NUMBER, and
 * then shows it through setNum on the UI thread.
 */
package com.solvetra.o2o.users.uictrl;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.database.CartManager;
import com.solvetra.o2o.users.fragment.ShopCartTabActivity;

import java.math.BigDecimal;

public class MoveViewUtil implements MoveView.OnClickLinearLayoutListener{

	private MoveView moveView;
	private CartManager manager;
	private TextView numView;
	private Activity activity;
	public MoveViewUtil(Activity activity){
		this.activity = activity;
		moveView = (MoveView) activity.findViewById(R.id.cart_layout);
		numView = (TextView) activity.findViewById(R.id.cart_num);
		moveView.setOnClickLinearLayoutListener(this);
		manager = new CartManager(activity);
	}
	
	@Override
	public void onClickLinearLayout(View view) {
		switch (view.getId()) {
		case R.id.cart_layout:
			Intent intent = new Intent(activity, ShopCartTabActivity.class);
			activity.startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	public void setNum(int num){
		// A zero count hides the whole badge and any other value shows it; the text is updated in
		// both cases.
		if (num == 0) {
			moveView.setVisibility(View.GONE);
		}else{
			moveView.setVisibility(View.VISIBLE);
		}
		numView.setText(num+"");
	}
	
	public void onTask(){
		new NumberTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	class NumberTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// Config.NUMBER is shared static state, so other code reading it sees this count once
			// the task has run.
			Config.NUMBER = new BigDecimal(manager.queryNumber()); 
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// intValue() drops any fraction, so 3.0 shows as "3".
			setNum(Config.NUMBER.intValue());
		}
		
	}
}
