package com.solvetra.o2o.users.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.TcpUsersBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.library.emoji.EmojiParser;
import com.solvetra.o2o.users.library.emoji.ParseMsgUtil;
import com.solvetra.o2o.users.service.BasicExample;
import com.solvetra.o2o.users.ui.AdviceSocketActivity;
import com.solvetra.o2o.users.uictrl.RoundImageView;
import com.solvetra.o2o.users.util.AnimateFirstDisplayListener;
import com.solvetra.o2o.users.util.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shop contact list. page is passed unchanged to the chat screen as "socketpage".
 */
public class AdviceAdapter extends BaseAdapter{
	
	BasicExample basicExample ;
	
	ViewHolder holder;
	
	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	
	List<TcpUsersBean> list=new ArrayList<TcpUsersBean>();
	
	public int num=0;
	
	Context context;
	
	int count=0;
	
	long firClick=0,secClick=0;
	
	private Map<String, Object> map=new HashMap<String, Object>();
	
	int page=0;
	
	public AdviceAdapter(Context context){
		this.context=context;
	}
	public AdviceAdapter(Context context,int page){
		this.context=context;
		this.page=page;
	}
	
	public AdviceAdapter(Context context,List<TcpUsersBean> list){
		this.context=context;
		this.list=list;
	}
	
	public AdviceAdapter(Context context,List<TcpUsersBean> list,int page){
		this.context=context;
		this.list=list;
		this.page=page;
	}
	
	/**
	 * Swaps the rows and the page value in one refresh.
	 */
	public void SetList(List<TcpUsersBean> list,int page){
		this.list.clear();
		this.list=list;
		this.page=page;
		this.notifyDataSetChanged();
	}
	
	public void addBean(TcpUsersBean bean){
		list.add(bean);
		this.notifyDataSetChanged();	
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
			convertView=LayoutInflater.from(context).inflate(R.layout.adapter_advice, null);
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		TcpUsersBean bean=new TcpUsersBean();
		bean=list.get(position);
		holder.name.setText(bean._shopUserId.nick);
		if(bean!=null){
			if(bean._shopUserId.signature!=null){
				// The signature is converted to message text, emoji codes are replaced, and the
				// result is rendered as HTML.
				String senStr = ParseMsgUtil.convertToMsg(bean._shopUserId.signature, context);
				System.out.println("啊="+senStr);
				String str=EmojiParser.getInstance(context).parseEmoji(senStr);
				holder.record.setText(ParseMsgUtil.convetToHtml(str, context));
			}
		}
		if(bean._shopUserId.onOffLine!=null&&bean._shopUserId.onOffLine.equals("on")){
			holder.onoffline.setText("在线");
		}else{
			holder.onoffline.setText("离线");
		}
		
		// distance is in kilometres; below 1 km it is shown in metres
		String distance="";
		// A distance of 0 leaves the text empty. Distances are in km: 0.05 gives 50 m, shown as
		// "100米以内"; 0.5 gives "500米"; 1.2 gives "1.2公里".
		if(bean.distance!=0){
			
			if(bean.distance<1){
				// The value is rounded to two decimals and parsed back only to compare it with 100
				// m.
				String ceil=new DecimalFormat("#0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(new BigDecimal(bean.distance*1000)).toString();
				Double dis=new Double(ceil);
				if(dis<100){
					distance="100米以内";
				}else{
					distance=new DecimalFormat("0").format(new BigDecimal(bean.distance*1000)).toString()+"米";
				}
			}else{
				distance=new DecimalFormat("#0.##").format(new BigDecimal(bean.distance)).toString()+"公里";
			}
		}
		holder.distance.setText(distance);
		
		// The badge shows number plus offnumber. It is hidden, but keeps its space, when the sum
		// is below 1.
		if(bean._shopUserId.number+bean._shopUserId.offnumber<1){
			holder.number.setVisibility(View.INVISIBLE);
		}else{
			holder.number.setVisibility(View.VISIBLE);
			holder.number.setText((bean._shopUserId.number+bean._shopUserId.offnumber)+"");
		}
		
		holder.layout.setOnClickListener(new View.OnClickListener() {			
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(context,AdviceSocketActivity.class);
				Bundle bunle=new Bundle();
				bunle.putSerializable("socket", list.get(position));
				i.putExtras(bunle);
				i.putExtra("socketpage", AdviceAdapter.this.page);
				context.startActivity(i);
			}
		});
		
		if(list.get(position)._shopUserId.imgUrl!=null&&list.get(position)._shopUserId.imgUrl.length()>0){
			// Bitmaps the listener already holds under the full URL are set directly, skipping the
			// loader.
			if(!animateFirstListener.map.containsKey(Config.ImgServer+list.get(position)._shopUserId.imgUrl+Config.ImgLast)){
				ImageLoader.getInstance().displayImage(Config.ImgServer+list.get(position)._shopUserId.imgUrl+Config.ImgLast, holder.img,OptionsUtil.getOptionsAdvice(), animateFirstListener);
			}else{
				// A load still pending for this recycled view is cancelled, so it can't land later.
				ImageLoader.getInstance().cancelDisplayTask(holder.img);
				holder.img.setImageBitmap(animateFirstListener.map.get(Config.ImgServer+list.get(position)._shopUserId.imgUrl+Config.ImgLast));
			}
		}else{
			// An empty URI still goes through the loader, so the recycled row's earlier request
			// and image are replaced.
			ImageLoader.getInstance().displayImage("", holder.img,OptionsUtil.getOptionsAdvice(), animateFirstListener);
		}
		
		return convertView;
	}
	
	
	
	class ViewHolder{
		RoundImageView img;
		TextView name;
		TextView distance;
		TextView record;
		LinearLayout layout;
		TextView number;
		TextView onoffline;
		
		
		ViewHolder(View view){
			img=(RoundImageView) view.findViewById(R.id.advice_img);
			name=(TextView) view.findViewById(R.id.advice_name);
			distance=(TextView) view.findViewById(R.id.advice_distance);
			record=(TextView) view.findViewById(R.id.advice_record);
			layout=(LinearLayout) view.findViewById(R.id.advice_layout);
			number=(TextView) view.findViewById(R.id.advice_number);
			onoffline=(TextView) view.findViewById(R.id.advice_onoffline);
		}
	}
	
	/**
	 * Click listeners read page when they fire, so this affects later clicks without a refresh.
	 */
	public void SetPage(int page){
		this.page=page;
	}

	
}
