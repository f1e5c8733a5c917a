/*
 * Shows an order's status history as a vertical timeline with the newest entry on top. getView
 * reads the list from its end, so the last appended status becomes row 0 and gets the highlighted
 * dot and blue text. Status ids map to labels through statu[_id-1]; id 2 adds an estimated
 * delivery time and id 5 adds the reason, if present. The line segment above the first row and the
 * one below the last row are hidden, so the line only joins dots.
 */
package com.solvetra.o2o.users.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.OrderStatuBean;
import com.solvetra.o2o.users.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderTrackAdapter extends BaseAdapter{

	ViewHolder holder;
	List<OrderStatuBean> list=new ArrayList<OrderStatuBean>();

	/**
	 * Indexed by _id - 1, so status ids run from 1 to 10.
	 */
	String[] statu={"已下单","已发货","交易完成","用户取消订单","商家取消订单","商家长时间未处理订单,交易自动关闭","等待发货","未完成","交易关闭","订单失效"};

	Context context;

	public OrderTrackAdapter(Context context) {
		this.context = context;
	}
	/**
	 * Keeps the caller's list itself rather than a copy.
	 */
	public OrderTrackAdapter(Context context,List<OrderStatuBean> list) {
		this.context = context;
		this.list= list;
	}
	/**
	 * Keeps the given list itself, so later addBean calls append to the caller's list. Clearing
	 * first also empties the previous list for anyone else holding it, unless it is the list
	 * passed in.
	 */
	public void SetList(List<OrderStatuBean> list ) {
		if(this.list != list)
			this.list.clear();
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * A new status goes to the end of the list, which getView shows as the top row.
	 */
	public void addBean(OrderStatuBean bean) {
		list.add(bean);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list!=null?list.size():0;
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
	public View getView(int position, View view, ViewGroup viewgroup) {

		if (view == null) {        
			view = LayoutInflater.from(context).inflate(R.layout.order_track_adapter, null);           
			holder = new ViewHolder(view);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}

		OrderStatuBean bean=new OrderStatuBean();
		// Positions run backwards: with 3 statuses, position 0 shows index 2 and position 2 shows
		// index 0.
		bean=list.get(list.size()-position-1);
		holder.time.setText(MathUtil.getOrderTrackDate(bean.time));
		if(bean._id==2){
			String timeStr="";
			if(bean.deliveryTime>0)
				timeStr="\n预计"+MathUtil.getOrderTrackDate(bean.time+bean.deliveryTime)+"送达";
			holder.track.setText(statu[bean._id-1]+timeStr);
		}else if(bean._id==5){
			holder.track.setText(statu[bean._id-1]+(bean.reason!=null&&bean.reason.length()>0?"\n"+bean.reason:""));
		}else
			holder.track.setText(statu[bean._id-1]);

		// INVISIBLE rather than GONE keeps the hidden segment's space, so the dot stays in the
		// same place on every row.
		if(position==0)			
			holder.top.setVisibility(View.INVISIBLE);
		else
			holder.top.setVisibility(View.VISIBLE);

		if(list.size()>0&&position==list.size()-1)
			holder.bottom.setVisibility(View.INVISIBLE);
		else
			holder.bottom.setVisibility(View.VISIBLE);

		if(position==0){
			holder.center.setBackgroundResource(R.drawable.order_oval_pressed);
			holder.track.setTextColor(Color.parseColor("#007AFF"));
		}else{
			holder.center.setBackgroundResource(R.drawable.order_oval_normal);
			holder.track.setTextColor(Color.parseColor("#999999"));
		}

		return view;
	}

	class ViewHolder {
		public TextView top;
		public TextView bottom;
		public TextView center;
		public LinearLayout layout;
		public TextView track;
		public TextView time;
		ViewHolder(View view){
			top=(TextView) view.findViewById(R.id.track_line_top);
			bottom=(TextView) view.findViewById(R.id.track_line_bottom);
			center=(TextView) view.findViewById(R.id.track_oval_center);
			layout=(LinearLayout) view.findViewById(R.id.track_layout);
			track=(TextView) view.findViewById(R.id.track_track);
			time=(TextView) view.findViewById(R.id.track_time);		
		}
	}

}
