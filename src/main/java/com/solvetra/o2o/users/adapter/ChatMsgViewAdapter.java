/*
 * Feeds the chat list from one TcpSayBean list, which setList adopts and the add methods extend at
 * the bottom (addListBottom, addChatMsgEntity) or at the top (addList), each followed by a notify.
 * getView picks one of two layouts by isComMeg, and getViewTypeCount with getItemViewType keeps a
 * recycled row of one side from being reused for the other. Avatars come from Config.TOU for the
 * user's own messages and from userImg, set through setUserImg, for the shop's.
 */
package com.solvetra.o2o.users.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.TcpSayBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.util.MathUtil;
import com.solvetra.o2o.users.util.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat rows, oldest first. isComMeg marks the user's own messages (right, own avatar, a spinner
 * while load is set, i.e. until say_stats confirms); the others are the shop's (left, userImg).
 * setList keeps the caller's list, which the chat screen appends to and then only notifies.
 */
public class ChatMsgViewAdapter extends BaseAdapter {
	Context context;
	/**
	 * Never null: setList swaps null for an empty list, and the add methods change whatever list
	 * is current, including one the caller passed in.
	 */
	List<TcpSayBean> list = new ArrayList<TcpSayBean>();
	/**
	 * Relative image path of the other party; null or empty shows the default icon.
	 */
	String userImg;
	ViewHolder holder;

	public ChatMsgViewAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<TcpSayBean> list) {
		this.list = list != null ? list : new ArrayList<TcpSayBean>();
		notifyDataSetChanged();
	}

	public void setUserImg(String userImg) {
		this.userImg = userImg;
		notifyDataSetChanged();
	}

	public void addListBottom(List<TcpSayBean> beans) {
		list.addAll(beans);
		notifyDataSetChanged();
	}

	/** Puts an older page above the rows shown. */
	public void addList(List<TcpSayBean> beans) {
		// Inserting at index 0 keeps the page's own order, e.g. [a,b] added above [c] gives
		// [a,b,c].
		list.addAll(0, beans);
		notifyDataSetChanged();
	}

	public void addChatMsgEntity(TcpSayBean bean) {
		list.add(bean);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Type 0 is a received message and type 1 an own one; this count must cover every value
		// getItemViewType returns.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return list.get(position).isComMeg ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TcpSayBean bean = list.get(position);
		if (convertView == null) {
			// Inflated with the parent but not attached, so the XML layout params apply; a
			// recycled convertView is always of this row's type, so the layout choice here holds
			// for reuse too.
			convertView = LayoutInflater.from(context).inflate(
					bean.isComMeg ? R.layout.chat_msg_item_right : R.layout.chat_msg_item_left, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// respDate is formatted when it is above 0; otherwise msgId is formatted as the time, e.g.
		// an unconfirmed message with respDate 0 shows msgId's time.
		holder.time.setText(MathUtil.getDate(bean.respDate > 0 ? bean.respDate : bean.msgId));
		holder.content.setText(MathUtil.getMsg(bean.msg, context));
		String img = bean.isComMeg ? Config.TOU : userImg;
		if (img != null && img.length() > 0) {
			ImageLoader.getInstance().displayImage(Config.ImgServer + img + Config.ImgLast, holder.tou,
					OptionsUtil.getOptionsAdviceOval());
		} else {
			holder.tou.setImageResource(R.drawable.icon_moren);
		}
		// load is touched only on own rows, so on received rows its lookup result is never used.
		if (bean.isComMeg) {
			holder.load.setVisibility(bean.load ? View.VISIBLE : View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView time, content;
		ImageView tou;
		View load;

		ViewHolder(View view) {
			time = (TextView) view.findViewById(R.id.chat_time);
			content = (TextView) view.findViewById(R.id.chat_content);
			tou = (ImageView) view.findViewById(R.id.chat_tou);
			load = view.findViewById(R.id.chat_load);
		}
	}
}
