/*
 * Turns a product's details into key/value rows and shows them in a list.
 * setList(ShopProductInfoBean) flattens categories, multi-value properties, single attributes and
 * the description into rows, in that order. SetList and addBean replace or extend the rows
 * directly, and getView binds each row's key and value into a recycled layout.
 */
package com.solvetra.o2o.users.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.ShopAttributeBean;
import com.solvetra.o2o.users.bean.ShopParameterBean;
import com.solvetra.o2o.users.bean.ShopProductInfoBean;
import com.solvetra.o2o.users.bean.ShopProductInfoItemBean;

import java.util.ArrayList;
import java.util.List;

public class ShopProductInfoAdapter extends BaseAdapter {
	
	List<ShopProductInfoItemBean> list = new ArrayList<ShopProductInfoItemBean>();
	Context context;
	ViewHolder holder;
	
	public ShopProductInfoAdapter(Context context) {
		this.context  = context;
	}
	public ShopProductInfoAdapter(Context context,List<ShopProductInfoItemBean> list) {
		this.context  = context;
		this.list = list;
	}
	/**
	 * The existing list is cleared in place; a null bean leaves it empty.
	 */
	public void setList(ShopProductInfoBean pbean){
		if(list == null){
			list = new ArrayList<ShopProductInfoItemBean>();
		}else{
			list.clear();
		}
		if(pbean != null){
			if(pbean.cates != null && pbean.cates.size() > 0){
				ShopProductInfoItemBean nbean = new ShopProductInfoItemBean();
				nbean.key = "分类";
				nbean.value = "";
				// Each category gets a leading "/", then the first one is cut off: ["A", "B"]
				// becomes "/A/B" and then "A/B".
				for(int i = 0; i < pbean.cates.size();i++){
					nbean.value += "/"+pbean.cates.get(i);
				}
				// Safe without a length check because this branch runs only with at least one
				// category.
				nbean.value = nbean.value.substring(1);
				list.add(nbean);
			}
			if(pbean.mulitiProps != null && pbean.mulitiProps.size() > 0){
				for(ShopParameterBean multiProp : pbean.mulitiProps){
					ShopProductInfoItemBean nbean = new ShopProductInfoItemBean();
					nbean.key = multiProp.prop;
					nbean.value = "";
					// Null or empty values leave "", and the row then shows no value.
					for(int i = 0; multiProp.values != null && i < multiProp.values.size();i++){
						nbean.value += "/"+multiProp.values.get(i);
					}
					if(nbean.value.length() > 0){
						nbean.value = nbean.value.substring(1);
					}
					list.add(nbean);
				}
			}
			if(pbean.props != null && pbean.props.size() > 0){
				// Single attributes are copied one row each, key and value unchanged.
				for(ShopAttributeBean attr : pbean.props){
					ShopProductInfoItemBean nbean = new ShopProductInfoItemBean();
					nbean.key = attr.prop;
					nbean.value = attr.value;
					list.add(nbean);
				}
			}
			// The description row is added only when non-empty, and always comes last.
			if(pbean.desc != null && pbean.desc.length() > 0){
				ShopProductInfoItemBean nbean = new ShopProductInfoItemBean();
				nbean.key = "详情";
				nbean.value = pbean.desc;
				list.add(nbean);
			}
		}
		this.notifyDataSetChanged();
	}
	
	public void SetList(List<ShopProductInfoItemBean> list){
		// The old list is emptied before being replaced, so a list the caller handed in earlier is
		// cleared too; the list held now is kept as it is when it is passed again.
		if(this.list != null && this.list != list){
			this.list.clear();
		}
		this.list = list;
		this.notifyDataSetChanged();
	}
	public void addBean(ShopProductInfoItemBean bean){
		// Needs a non-null list; a list passed as null through the second constructor or SetList
		// would make this throw.
		list.add(bean);
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.shop_product_info_adapter,null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		ShopProductInfoItemBean bean = list.get(position);
		holder.key.setText(bean.key);
		holder.value.setText(bean.value);
		// The empty listener makes the row layout clickable, so taps stop here and do nothing.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		return convertView;
	}
	class ViewHolder{
		TextView key,value;
		LinearLayout layout;
		public ViewHolder(View view) {
			key = (TextView) view.findViewById(R.id.info_key);
			value = (TextView) view.findViewById(R.id.info_value);
			layout = (LinearLayout) view.findViewById(R.id.info_layout);
		}
	}
}
