/*
 * Lists product types as tappable names and keeps one of them highlighted as the current
 * selection. Tapping a name does several things in order. It clears the color flag on every type,
 * sets the flag on the tapped one and redraws. It then passes that type's id to the hosting
 * ShopProductActivity, shows the loading dialog and starts ProductTask with the shop id and the
 * type id. The task's result drives the ShopProductAdapter given to the constructor, which is
 * emptied, refilled or left as it was, with a toast where needed.
 */
package com.solvetra.o2o.users.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.ShopProTypeBean;
import com.solvetra.o2o.users.bean.ShopProductBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.ui.ShopProductActivity;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MyToast;

import java.util.ArrayList;
import java.util.List;

public class ShopProTypeAdapter extends BaseAdapter{
	List<ShopProTypeBean> list=new ArrayList<ShopProTypeBean>();
	Context context;
	/**
	 * Shared by every getView call and valid only for the row currently being bound; the click
	 * listener does not use it.
	 */
	ViewHolder holder;
	ShopProductAdapter adapter;
	public ShopProTypeAdapter(Context context,ShopProductAdapter adapter){
		this.context=context;
		this.adapter=adapter;
	}
	public ShopProTypeAdapter(Context context,List<ShopProTypeBean> list,ShopProductAdapter adapter){
		this.context=context;
		this.list=list;
		this.adapter=adapter;
	}
	/**
	 * Empties the currently held list object itself before swapping in types, so any caller still
	 * holding the old list sees it cleared; passing the held list again keeps it. With a null
	 * types, getCount() reports 0 and the next call has nothing to clear.
	 */
	public void SetList(List<ShopProTypeBean> types){
		if(list!=null&&list!=types)
			list.clear();
		list=types;
		notifyDataSetChanged();
	}
	public void addBean(ShopProTypeBean bean){
		list.add(bean);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return (list!=null)?(list.size()):(0);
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
		if (convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.shop_protype_adapter, null);
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		ShopProTypeBean bean=new ShopProTypeBean();
		bean=list.get(position);
		holder.name.setText(bean.name);
		holder.name.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// highlight only the selected type, then load its products
				for(ShopProTypeBean bean:list)
					bean.color=false;
				list.get(position).color=true;
				notifyDataSetChanged();
				// The cast requires the adapter's context to be a ShopProductActivity; any other
				// context throws ClassCastException on the first tap.
				ShopProductActivity activity=(ShopProductActivity) context;
				activity.setTypeId(list.get(position)._id);
				LoadDialog.getInstance().showDialog(context);
				new ProductTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ""+Config.SHOPID,""+list.get(position)._id);
			}
		});
		// Both branches set a color because a recycled row view would otherwise keep the color of
		// the type it showed before.
		if (bean.color) {
			holder.name.setTextColor(Color.parseColor("#007AFF"));
		}else {
			holder.name.setTextColor(Color.parseColor("#AA111111"));
		}
		return convertView;
	}
	class ViewHolder{
		TextView name;
		 ViewHolder(View convertView){
			 name=(TextView) convertView.findViewById(R.id.type_name);
		}
	}
	
	/**
	 * Takes the shop id and then the type id, both as strings, and reports back on the main
	 * thread.
	 */
	class ProductTask extends AsyncTask<String, Void, InvokeResult<List<ShopProductBean>>>{

		@Override
		protected InvokeResult<List<ShopProductBean>> doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPostExecute(InvokeResult<List<ShopProductBean>> result) {
			super.onPostExecute(result);
			// The loading dialog opened in onClick is closed before any branch, so it also closes
			// on failure.
			LoadDialog.getInstance().cancelDialog();
			if(result==null){
				MyToast.makeText(context, "网络连接失败", Toast.LENGTH_LONG).show();
			}else if (result.b) {
				MyToast.makeText(context, "暂无产品!", Toast.LENGTH_LONG).show();
				adapter.SetList(null);
			}else if("SUCCESS".equals(result.result)){
				// On success the product adapter takes result.data as its list; otherwise the
				// product list stays unchanged and the R.string.msg2 toast is shown.
				adapter.SetList(result.data);
			}else{
				MyToast.makeText(context, R.string.msg2, Toast.LENGTH_LONG).show();
			}
		}
		
	}
}
