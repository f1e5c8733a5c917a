package com.solvetra.o2o.users.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.TcpUsersBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.database.LinkmanManager;
import com.solvetra.o2o.users.fragment.AdviceOneFragment;
import com.solvetra.o2o.users.ui.AdviceOrderActivity;
import com.solvetra.o2o.users.ui.AdviceSocketActivity;
import com.solvetra.o2o.users.ui.AdviceSystemActivity;
import com.solvetra.o2o.users.util.AnimateFirstDisplayListener;
import com.solvetra.o2o.users.util.MathUtil;
import com.solvetra.o2o.users.util.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Mixed conversation list of chat contacts, order notices and system messages. The owning fragment
 * is told after each delete.
 */
public class AdviceOneAdapter extends BaseAdapter{
	
	ViewHolder holder;
	
	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	
	List<TcpUsersBean> list=new ArrayList<TcpUsersBean>();
	
	Context context;
	
	int pos;
	
	private AdviceOneFragment fragment;
	
	public AdviceOneAdapter(Context context,AdviceOneFragment fragment){
		this.context=context;
		this.fragment=fragment;
	}
	
	public AdviceOneAdapter(Context context,List<TcpUsersBean> list,AdviceOneFragment fragment){
		this.context=context;
		this.list=list;
		this.fragment=fragment;
	}
	
	
	
	/**
	 * The caller's list object is stored, so addList, addTopBean and getList all work on that same
	 * object.
	 */
	public void SetList(List<TcpUsersBean> list){
		this.list=list;
		notifyDataSetChanged();
	}
	/**
	 * A null or empty list adds nothing, but the view still refreshes.
	 */
	public void addList(List<TcpUsersBean> list){
		if(list!=null&&list.size()>0){
			this.list.addAll(list);
		}
		notifyDataSetChanged();
	}
	
	public void addBean(TcpUsersBean bean){
		list.add(bean);
		this.notifyDataSetChanged();	
	}
	
	/**
	 * Index 0 puts the entry at the top of the list.
	 */
	public void addTopBean(TcpUsersBean bean){
		list.add(0,bean);
		notifyDataSetChanged();
	}
	
	public List<TcpUsersBean> getList(){
		return list;
		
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.advice_one_adapter, null);
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		TcpUsersBean bean=new TcpUsersBean();
		bean=list.get(position);
		
		System.out.println("bean.page="+position+"="+bean.page);
		
		// page 1: chat contact, 2: order notices, 3: system messages
		if(bean.page==1){
			
			if(list.get(position)._shopUserId.imgUrl!=null&&list.get(position)._shopUserId.imgUrl.length()>0){
				if(!animateFirstListener.map.containsKey(Config.ImgServer+list.get(position)._shopUserId.imgUrl+Config.ImgLast)){
					ImageLoader.getInstance().displayImage(Config.ImgServer+list.get(position)._shopUserId.imgUrl+Config.ImgLast, holder.img,OptionsUtil.getOptionsAdvice(), animateFirstListener);
				}else{
					// A load still pending for this recycled view is cancelled, so it can't land
					// later.
					ImageLoader.getInstance().cancelDisplayTask(holder.img);
					holder.img.setImageBitmap(animateFirstListener.map.get(Config.ImgServer+list.get(position)._shopUserId.imgUrl+Config.ImgLast));
				}
			}else{
				ImageLoader.getInstance().displayImage("drawable://"+R.drawable.icon_moren, holder.img);
			}
			
		}else if(bean.page==3){
			ImageLoader.getInstance().displayImage("drawable://"+R.drawable.icon_advice_system, holder.img);
		}else if(bean.page==2){
			ImageLoader.getInstance().displayImage("drawable://"+R.drawable.icon_advice_order, holder.img);
		}else{
			// Any other page value gets the same image as a chat contact without an avatar.
			ImageLoader.getInstance().displayImage("drawable://"+R.drawable.icon_moren, holder.img);
		}
		holder.name.setText(bean._shopUserId.nick);
		// Unlike AdviceAdapter, a distance of 0 hides the view with GONE instead of showing empty
		// text.
		if(bean.distance!=0){
			holder.distance.setText(MathUtil.getDistance(bean.distance));
			holder.distance.setVisibility(View.VISIBLE);
		}else{
			holder.distance.setVisibility(View.GONE);
		}
		if(bean!=null&&bean._shopUserId.signature!=null){
			holder.record.setText(MathUtil.getMsg(bean._shopUserId.signature,context));
		}else{
			holder.record.setText("");
		}
		if(bean._shopUserId.number+bean._shopUserId.offnumber<1){
			holder.number.setVisibility(View.INVISIBLE);
		}else{
			// The badge caps at "99+". For example, 60+45=105 shows "99+", while 40+59=99 shows
			// "99".
			if(bean._shopUserId.number+bean._shopUserId.offnumber>99){
				holder.number.setVisibility(View.VISIBLE);
				holder.number.setText("99+");
			}else{
				holder.number.setVisibility(View.VISIBLE);
				holder.number.setText((bean._shopUserId.number+bean._shopUserId.offnumber)+"");
			}
		}
		// A chatDate of 0 clears the text, so a recycled row never shows another row's time.
		if(bean.chatDate!=0){
			holder.onoffline.setText(MathUtil.getDate(bean.chatDate));
		}else{
			holder.onoffline.setText("");
		}
		
		holder.layout.setOnClickListener(new View.OnClickListener() {			
			
			@Override
			public void onClick(View v) {
				
				// page is read from the list when the click fires. Pages other than 1 to 3 do
				// nothing, and chats always open with socketpage 0.
				if(list.get(position).page==1){
					Intent i=new Intent(context,AdviceSocketActivity.class);
					Bundle bunle=new Bundle();
					bunle.putSerializable("socket", list.get(position));
					i.putExtras(bunle);
					i.putExtra("socketpage", 0);
					context.startActivity(i);
				}else if(list.get(position).page==2){
					Intent i=new Intent(context,AdviceOrderActivity.class);
					context.startActivity(i);
				}else if(list.get(position).page==3){
					Intent i=new Intent(context,AdviceSystemActivity.class);
					context.startActivity(i);
				}
				
			}
		});
		
		holder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pos=position;
				// THREAD_POOL_EXECUTOR keeps deletes from queuing behind other AsyncTasks on the
				// default serial executor.
				new DeleteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Resets the stored contact entry, broadcasts its unread count and removes it from the list.
	 * The task keeps the row tapped when it was started, so a later tap can't change it.
	 */
	class DeleteTask extends AsyncTask<Void, Void, Void>{
		TcpUsersBean bean=list.get(pos);
		
		@Override
		protected Void doInBackground(Void... params) {
			// The database update runs off the main thread; the list and the views change only in
			// onPostExecute.
			LinkmanManager ac=new LinkmanManager(context);
			ac.update(bean._shopUserId._id,bean._shopUserId.to,"0","",bean.chatDate);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			System.out.println("发发发发发发发发发发发发");
			// The same intent goes both system-wide and through LocalBroadcastManager, so
			// receivers registered either way get it.
			Intent intent=new Intent();
			intent.setAction(Config.NOTICE_NOTIFYORDERCONFIRM);
			intent.putExtra(Config.NOTICE_NOTIFYORDERCONFIRM, bean._shopUserId.number);
			context.sendBroadcast(intent);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			list.remove(bean);
			notifyDataSetChanged();
			// The fragment is notified only after the row is gone from the list.
			fragment.SetShop();
		}
		
		
	}
	
	
	
	class ViewHolder{
		ImageView img;
		TextView name;
		TextView distance;
		TextView record;
		LinearLayout layout;
		TextView number;
		TextView onoffline;
		LinearLayout delete;
		
		
		ViewHolder(View view){
			img=(ImageView) view.findViewById(R.id.advice_img);
			name=(TextView) view.findViewById(R.id.advice_name);
			distance=(TextView) view.findViewById(R.id.advice_distance);
			record=(TextView) view.findViewById(R.id.advice_record);
			layout=(LinearLayout) view.findViewById(R.id.advice_one_layout);
			number=(TextView) view.findViewById(R.id.advice_number);
			onoffline=(TextView) view.findViewById(R.id.advice_onoffline);
			delete=(LinearLayout) view.findViewById(R.id.advice_one_delete);
		}
	}

}
