/*
 * Footer of one shop-cart page: it shows the delivery address, a check box over the page's items
 * and a checkout button. newInstance stores the page index and address as arguments, which
 * onCreate reads back. Each action goes through the host ShopCartTabActivity's getFragment(page),
 * whose adapter and numInt hold the page's items and total. Checkout is refused when an item fails
 * the minimum-price check or the total is not above zero; otherwise the item list and address go
 * to ShopCartokNewActivity.
 */
package com.solvetra.o2o.users.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.ShopCartBean;
import com.solvetra.o2o.users.ui.ShopCartokNewActivity;
import com.solvetra.o2o.users.uictrl.MyToast;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * @see 购物车内的碎片
 */
public class CartItemFragment extends Fragment implements OnClickListener {
	private static String ItemPage="itempage";
	private static String ItemAddr="itemaddr";
	private int page;
	/**
	 * Starts true to match check.setChecked(true) in init and is flipped by the box's click
	 * listener.
	 */
	public boolean isChecked=true;
	private View view;
	private ShopCartTabActivity activity;
	public CheckBox check;
	public TextView price, num, addr;
	private String addrStr;
	/**
	 * The page index picks which of the host's fragments this footer reads and changes.
	 */
	public static Fragment newInstance(int page, String addr) {
		CartItemFragment fragment = new CartItemFragment();
		Bundle bdl = new Bundle(2);
		bdl.putInt(ItemPage, page);
		bdl.putString(ItemAddr, addr);
		fragment.setArguments(bdl);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments exist only when the fragment was built through newInstance.
		page = getArguments().getInt(ItemPage);
		addrStr = getArguments().getString(ItemAddr);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.shop_cart_item, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a ShopCartTabActivity, or this cast throws.
		activity = (ShopCartTabActivity) getActivity();
		init();
	}
	
	private void init() {
		view.findViewById(R.id.cart_next).setOnClickListener(this);
		
		addr = (TextView) view.findViewById(R.id.cart_addr);
		addr.setText(addrStr);
		
		price = (TextView) view.findViewById(R.id.cart_price);
		num = (TextView) view.findViewById(R.id.cart_num);
		
		check = (CheckBox) view.findViewById(R.id.cart_check);
		check.setChecked(true);
		check.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag, not check.isChecked(), decides the new state; the box is then set to
				// match and the same value goes to that page's adapter.
				isChecked = !isChecked;
				if (isChecked) {
					check.setChecked(true);
					activity.getFragment(page).adapter.setTrue(true);
				} else {
					check.setChecked(false);
					activity.getFragment(page).adapter.setTrue(false);
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cart_next:
			List<ShopCartBean> list = activity.getFragment(page).adapter.getList();
			if(list!=null&&list.size()>0) {
				// an order below the minimum delivery price blocks checkout
				for (ShopCartBean shopCartBean : list) {
					// Blocks checkout only when both hold, e.g. manzu false with deliPrice 0;
					// manzu false with deliPrice 5 passes.
					if(shopCartBean.manzu==false&&shopCartBean.deliPrice==0) {
						MyToast.makeText(getActivity(), "有订单不足起送价,不能配送!", Toast.LENGTH_LONG).show();
						return;
					}
				}
			}
			
			// compareTo gives 1 only when numInt is strictly above zero, so a total of 0.00 falls
			// to the "no orders" toast.
			if (activity.getFragment(page).numInt.compareTo(new BigDecimal(0)) == 1) {
				Intent intent = new Intent(getActivity(), ShopCartokNewActivity.class);
				Bundle bundle = new Bundle();
				// The cast requires the adapter's list type to be Serializable; putSerializable
				// does not check it here.
				bundle.putSerializable("shopcartok", (Serializable) activity.getFragment(page).adapter.getList());
				bundle.putSerializable("shopcartok_addr", addrStr);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				MyToast.makeText(getActivity(),"您没有需要提交的订单", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

}
