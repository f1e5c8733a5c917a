package com.solvetra.o2o.users.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.AddrBean;
import com.solvetra.o2o.users.ui.AddrEditActivity;
import com.solvetra.o2o.users.ui.ShopCartokNewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Address picker. checkId is the list index of the selected row, not an address _id.
 */
public class AddrAdapter extends BaseAdapter{
	
	ViewHolder holder;
	
	List<AddrBean> list=new ArrayList<AddrBean>();
	
	Context context;
	
	int checkId=0;
	
	public AddrAdapter(Context context){
		this.context=context;
	}
	
	public AddrAdapter(Context context,List<AddrBean> list){
		this.context=context;
		this.list=list;
	}
	
	
	/**
	 * The address _id is turned into its list index. If no entry matches (e.g. it was deleted),
	 * the first row is checked. Passing the held list again keeps its entries.
	 */
	public void SetList(List<AddrBean> list,int id){
		if(this.list!=list)
			this.list.clear();
		this.list=list;
		checkId=0;
		for(int i=0;i<list.size();i++){
			if(list.get(i)._id==id){
				checkId=i;
				break;
			}
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * True only if an address with this _id is in the current list.
	 */
	public boolean getDeleteId(int id) {
		boolean b = false;
		for (int i = 0; i < list.size(); i++) {
			if (id == list.get(i)._id) {
				b = true;
				break;
			}
		}
		return b;
	}
	
	/**
	 * Returns null when the list is empty; otherwise the entry at checkId.
	 */
	public AddrBean getBean(){
		return list!=null&&list.size()>0?list.get(checkId):null;
	}
	
	public void addBean(AddrBean bean){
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
			convertView=LayoutInflater.from(context).inflate(R.layout.addr_adapter, null);
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		AddrBean bean=new AddrBean();
		bean=list.get(position);
		holder.addr.setText(bean.address);
		holder.phone.setText(bean.mobile);
		holder.name.setText(bean.name);
		// INVISIBLE rather than GONE keeps the check mark's space, so unselected rows stay
		// aligned.
		if(position==checkId){
			holder.check.setVisibility(View.VISIBLE);
		}else{
			holder.check.setVisibility(View.INVISIBLE);
		}
		holder.edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i=new Intent(context,AddrEditActivity.class);
				// NEW_TASK lets startActivity run even when context is not an Activity.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle=new Bundle();
				bundle.putSerializable("edit", list.get(position));
				i.putExtras(bundle);
				context.startActivity(i);
			}
		});
		// Selecting an address hands it back to the checkout screen and closes this one
		holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkId=position;
				// The choice is handed back through static fields on the checkout screen, not
				// through an activity result.
				ShopCartokNewActivity.onstart=true;
				ShopCartokNewActivity.addBean=list.get(position);
				AddrAdapter.this.notifyDataSetChanged();
				((Activity)context).finish();
			}
		});
		
		// Only the last row hides holder.bottom.
		if(position==list.size()-1){
			holder.bottom.setVisibility(View.GONE);
		}else{
			holder.bottom.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	class ViewHolder{
		ImageView check;
		ImageView edit;
		TextView addr;
		LinearLayout layout;
		TextView bottom;
		TextView name;
		TextView phone;
		ViewHolder(View view){
			check=(ImageView) view.findViewById(R.id.addr_check);
			edit=(ImageView) view.findViewById(R.id.addr_edit);
			addr=(TextView) view.findViewById(R.id.addr_addr);
			layout=(LinearLayout) view.findViewById(R.id.addr_layout);
			bottom=(TextView) view.findViewById(R.id.addr_bottom);
			name=(TextView) view.findViewById(R.id.addr_name);
			phone=(TextView) view.findViewById(R.id.addr_phone);
		}
	}

	
}
