/*
 * Builds the sliding menu's panel. onCreateView wires each entry in IDS to onClick, fills the
 * header from Config, marks the selected entry and registers the receiver, which onDestroyView
 * unregisters. A tap maps the view id to its index in IDS, stores that index through setSelectPage
 * and closes the menu. The badge rereads the shared Config.adviceNum on every resume and
 * selection, and the receiver either refreshes the header or lowers that count.
 */
package com.solvetra.o2o.users.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.TcpUserBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.library.slidingmenu.lib.app.SlidingFragmentActivity;
import com.solvetra.o2o.users.util.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * MainActivity's left menu. An entry sets Config.page and closes the menu; MainActivity.onClose
 * then shows that page. The header shows the user's avatar and nick (USER_INFO), the messages
 * entry the unread count (Config.adviceNum, lowered by NOTICE_NOTIFYORDERCONFIRM).
 * USER_INFO is sent globally by MainActivity and locally by AccountFragment, so it is received
 * both ways (BasicExample sends both; showing it twice is harmless). NOTICE_NOTIFYORDERCONFIRM is
 * always sent both ways, so it is received locally only and its count subtracted once.
 */
public class LeftFragment extends Fragment implements View.OnClickListener {
	/** Entries in page order: 0 account, 1 shops, 2 orders, 3 messages, 4 followed shops, 5 system. */
	private static final int[] IDS = { R.id.left_account, R.id.left_shop, R.id.left_order,
			R.id.left_advice, R.id.left_attention, R.id.left_system };
	/**
	 * Null until onCreateView; setSelectPage checks it, so it still records the page when called
	 * before the view exists.
	 */
	private View view;
	private ImageView tou;
	private TextView nick, num;
	/**
	 * Read from Config.fragmentId when the fragment is created and reapplied in onCreateView, so a
	 * rebuilt view marks the last chosen entry.
	 */
	private int select = Config.fragmentId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.left_menu_fragment, container, false);
		tou = (ImageView) view.findViewById(R.id.left_tou);
		nick = (TextView) view.findViewById(R.id.left_nick);
		num = (TextView) view.findViewById(R.id.left_advice_num);
		for (int id : IDS) {
			view.findViewById(id).setOnClickListener(this);
		}
		setUser(Config.TOU, Config.NIKE);
		setSelectPage(select);
		IntentFilter filter = new IntentFilter(Config.USER_INFO);
		// The global registration listens for USER_INFO only.
		getActivity().registerReceiver(receiver, filter);
		// Added after the global registration, so only the local registration also receives this
		// action and each notice lowers the count once.
		filter.addAction(Config.NOTICE_NOTIFYORDERCONFIRM);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		setNum();
	}

	@Override
	public void onDestroyView() {
		// Both registrations made in onCreateView are undone here, so a rebuilt view does not
		// register twice.
		getActivity().unregisterReceiver(receiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// Scans all ids; the index is the page number, e.g. a tap on left_order selects page 2.
		for (int i = 0; i < IDS.length; i++) {
			if (IDS[i] == v.getId()) {
				setSelectPage(i);
			}
		}
		((SlidingFragmentActivity) getActivity()).showContent();
	}

	/** Makes page the one MainActivity shows when the menu closes, and marks its entry. */
	public void setSelectPage(int page) {
		select = page;
		Config.page = page;
		if (view == null) {
			return;
		}
		for (int i = 0; i < IDS.length; i++) {
			// The chosen entry gets a translucent white background and the others none.
			view.findViewById(IDS[i]).setBackgroundColor(i == page ? Color.parseColor("#33FFFFFF") : Color.TRANSPARENT);
		}
		// The badge is refreshed along with the selection.
		setNum();
	}

	private void setUser(String img, String name) {
		// A missing or empty avatar path shows the default icon.
		if (img != null && img.length() > 0) {
			ImageLoader.getInstance().displayImage(Config.ImgServer + img + Config.ImgLast, tou,
					OptionsUtil.getOptionsAdviceOval());
		} else {
			tou.setImageResource(R.drawable.icon_moren);
		}
		nick.setText(name);
	}

	private void setNum() {
		// Guards calls made before the view exists.
		if (num != null) {
			num.setText("" + Config.adviceNum);
			// The badge is hidden at 0; e.g. a count of 3 shows "3".
			num.setVisibility(Config.adviceNum > 0 ? View.VISIBLE : View.GONE);
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Config.USER_INFO.equals(intent.getAction())) {
				// The TcpUserBean travels under an extra key equal to the action name.
				TcpUserBean bean = (TcpUserBean) intent.getSerializableExtra(Config.USER_INFO);
				setUser(bean.imgUrl, bean.nick);
			} else {
				// Any other action is the order notice: its int extra is subtracted without going
				// below 0, e.g. 2 minus 5 gives 0, and a missing extra subtracts 0.
				Config.adviceNum = Math.max(0, Config.adviceNum
						- intent.getIntExtra(Config.NOTICE_NOTIFYORDERCONFIRM, 0));
				setNum();
			}
		}
	};
}
