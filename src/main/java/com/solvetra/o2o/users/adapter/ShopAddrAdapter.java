/*
 * Shows saved address entries by their abbreviation, each with a delete control. Tapping a name
 * copies its lat, lng and abbr into Config's static fields and sets Config.firstShop to 2. It then
 * returns the same values to the calling screen as an OK result and finishes it, so the context
 * must be an Activity. Tapping delete starts a DelectTask that sends the entry's id to the server;
 * on a SUCCESS result the task drops that bean from the list and refreshes.
 */
package com.solvetra.o2o.users.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.ShopAddrBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.fragment.MainActivity;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.uictrl.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopAddrAdapter extends BaseAdapter {
	Context context;
	List<ShopAddrBean> list=new ArrayList<ShopAddrBean>();
	ViewHolder holder;
	private String address="未知";
	private double lat = 0.0;
	private double lng = 0.0;
	private LocationClient locationClient = null;
	public ShopAddrAdapter(Context context){
		this.context=context;
	}

	public ShopAddrAdapter (Context context,List<ShopAddrBean> list){
		this.context=context;
		// The list is used as given, not copied; null is accepted, and getCount then reports 0.
		this.list=list;
	}
	/**
	 * The given list becomes the adapter's list without a copy, so later removals after a delete
	 * also change the caller's list. Passing the held list again keeps its entries.
	 */
	public void SetList(List<ShopAddrBean> list){
		if(this.list!=null&&this.list!=list)
			this.list.clear();
		this.list=list;
		notifyDataSetChanged();
	}

	public void addBean(ShopAddrBean bean){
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.shop_addr_adapter, null);
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		final ShopAddrBean bean=list.get(position);
		holder.name.setText(""+bean.abbr);//地址名

		holder.name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Config is set from the list at click time, while the intent uses the bean bound
				// when the row was drawn; both name the same entry unless the list changed in
				// between.
				Config.LAT=list.get(position).lat;
				Config.LNG=list.get(position).lng;
				Config.ADDR=list.get(position).abbr;
				Config.firstShop=2;
				Intent intent = new Intent(context, MainActivity.class);
				intent.putExtra("LAT", bean.lat);
				intent.putExtra("LNG", bean.lng);
				intent.putExtra("ADDR", bean.abbr);
				((Activity)context).setResult(Activity.RESULT_OK,intent);
				((Activity)context).finish();
			}	
		});

		holder.delect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The location id is sent as a string; running on the thread pool lets several
				// deletes be in flight at once, each removing its own row.
				new DelectTask(list.get(position)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,list.get(position)._id+"");
			}
		});

		return convertView;
	}

	/**
	 * Caches the name and delete views and is kept as the view's tag, so recycled rows reuse it.
	 */
	class ViewHolder{
		TextView name;
		LinearLayout delect;

		ViewHolder(View view){
			name = (TextView) view.findViewById(R.id.addr_name);
			delect = (LinearLayout) view.findViewById(R.id.addr_delect);
		}
	}

	public class DelectTask extends AsyncTask<String, Void, InvokeResult<Boolean>> {
		/**
		 * The row being deleted; on success it is removed from the list wherever it is by then.
		 */
		private ShopAddrBean bean;//地址条目

		public DelectTask(ShopAddrBean bean) {
			this.bean = bean;
		}

		@Override
		protected InvokeResult<Boolean> doInBackground(String... param) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("locId", param[0]);
			// Runs off the main thread; the request map carries only the locId key.
			return HttpPara.HttpShopAddrDelete(map);
		}

		@Override
		protected void onPostExecute( InvokeResult<Boolean> result) {
			super.onPostExecute(result);
			// A null result shows no message and leaves the list unchanged.
			if (result != null) {
				if ("SUCCESS".equals(result.result)){
					MyToast.makeText(context, "删除成功！", Toast.LENGTH_LONG).show();
					list.remove(bean);
					notifyDataSetChanged();
				}else{
					MyToast.makeText(context, "删除失败！", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
