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
import com.solvetra.o2o.users.bean.AccountAuditBean;
import com.solvetra.o2o.users.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Audit rows. page picks the extra line: 0 and 1 hide it, 2 shows a reason, 3 shows a settled
 * amount.
 */
public class AccountAuditAdapter extends BaseAdapter{
	
	ViewHolder holder;
	
	List<AccountAuditBean> list=new ArrayList<AccountAuditBean>();
	
	Context context;
	
	int page=0;
	
	public AccountAuditAdapter(Context context){
		this.context=context;
	}
	
	public AccountAuditAdapter(Context context,List<AccountAuditBean> list){
		this.context=context;
		this.list=list;
	}
	
	
	/**
	 * The list and the page mode are replaced together. The caller's list object is kept, so a
	 * later addBean appends to it.
	 */
	public void SetList(List<AccountAuditBean> list,int page){
		this.list.clear();
		this.list=list;
		this.page=page;
		
		this.notifyDataSetChanged();
	}
	
	public void addBean(AccountAuditBean bean){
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
		// Recycled rows keep their holder in the view tag, so findViewById runs once per inflated
		// row.
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.account_statistics_auidt_adapter, null);
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		AccountAuditBean bean=new AccountAuditBean();
		bean=list.get(position);
		// The date comes from the first vet entry, taken as epoch milliseconds. "yyyy-M-d" gives
		// no zero padding on month or day.
		if(bean.vet!=null&&bean.vet.size()>0){
			String str=DateTimeUtil.dateFormat((new Date(bean.vet.get(0).time)), "yyyy-M-d");
			holder.date.setText(str);
		}else{
			holder.date.setText("没有时间");
		}
		
		if(bean._shopId!=null&&bean._shopId.name.length()>0){
			holder.name.setText(bean._shopId.name);
		}else{
			holder.name.setText("无名店铺");
		}
		
		// Page values other than 0 to 3 leave the layout's visibility as the recycled row last had
		// it.
		if(page==0||page==1){
			holder.layout.setVisibility(View.GONE);
		}else{
			
			if(page==2){
				
				holder.layout.setVisibility(View.VISIBLE);
				holder.price.setVisibility(View.GONE);
				holder.reason.setVisibility(View.VISIBLE);
				holder.left.setText("原因     ");
				holder.left.setTextColor(Color.parseColor("#F36334"));
				holder.reason.setText(bean.vet.get(0).reason);
			}else if(page==3){
				holder.layout.setVisibility(View.VISIBLE);
				holder.price.setVisibility(View.VISIBLE);
				holder.reason.setVisibility(View.GONE);
				holder.left.setText("已结算：    ");
				holder.left.setTextColor(Color.parseColor("#999999"));
				holder.price.setText("¥ "+bean.vet.get(0).money);
			}
		}
		
		return convertView;
	}
	
	
	
	class ViewHolder{
		LinearLayout layout;
		TextView name;
		TextView date;
		TextView left;
		TextView price;
		TextView reason;
		
		ViewHolder(View view){
			name=(TextView) view.findViewById(R.id.statistics_name);
			date=(TextView) view.findViewById(R.id.statistics_date);
			layout=(LinearLayout) view.findViewById(R.id.statistics_layout);
			left=(TextView) view.findViewById(R.id.statistics_left);
			price=(TextView) view.findViewById(R.id.statistics_price);
			reason=(TextView) view.findViewById(R.id.statistics_reason);
		}
	}

	
}
