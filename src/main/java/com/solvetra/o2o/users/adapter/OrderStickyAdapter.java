/*
 * Shows orders in a list with sticky headers grouped by day, with row buttons to hurry or cancel
 * an order. SetList and addList store a day string on each order and build two index lists.
 * childInt maps each position to its group number, which getHeaderId returns so that adjacent
 * orders of one day share a header. groupInt holds the start position of each group after the
 * first, plus a trailing last-position marker, and getSections and getPositionForSection read it.
 * getView binds rows from the order list and starts HurryTask directly, while cancelling goes
 * through QuitOrderDialog, cancelId and onDialogOk to CancelTask.
 */
package com.solvetra.o2o.users.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.OrderX1Bean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.solvetra.o2o.users.ui.OrderTrackNewActivity;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MyToast;
import com.solvetra.o2o.users.uictrl.QuitOrderDialog;
import com.solvetra.o2o.users.util.ImageCartDisplayListener;
import com.solvetra.o2o.users.util.MathUtil;
import com.solvetra.o2o.users.util.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderStickyAdapter extends BaseAdapter implements StickyListHeadersAdapter,SectionIndexer{

	/**
	 * Holder of the row most recently bound; getView reassigns it on every call, so it is only
	 * meaningful inside that call.
	 */
	ViewHolder  holder;
	GroupViewHolder  groupHolder;

	/**
	 * Formats prices with no grouping and at most two decimals, e.g. 12.50 becomes "12.5" and 8.0
	 * becomes "8".
	 */
	DecimalFormat df=new DecimalFormat("#####0.##");
	DecimalFormat df0=new DecimalFormat("####00.##");
	private final Context context;
	private LayoutInflater mInflater;
	/**
	 * Start position of each day group after the first, followed by the last position as an end
	 * marker; days A,A,B give [2,2].
	 */
	List<Integer> groupInt=new ArrayList<Integer>();
	/**
	 * Group number per position, equal to the number of groupInt entries added before that
	 * position; days A,A,B give [0,0,1].
	 */
	List<Integer> childInt=new ArrayList<Integer>();
	private List<OrderX1Bean> list=new ArrayList<OrderX1Bean>();
	
	private ImageCartDisplayListener animateFirstListener=ImageCartDisplayListener.getInstance();
	
	private int imgNum=1;
	/**
	 * Indexed directly by status._id; entries 0 and 7 are empty.
	 */
	private String[] status={"","已下单","已发货","交易完成","用户取消","商家取消","商家未处理","","未完成","交易关闭","订单失效"};
	
	public OrderStickyAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		//获取宽度，动态显示图片
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		int width = wm.getDefaultDisplay().getWidth();
		float density= context.getResources().getDisplayMetrics().density;
		// Number of thumbnail slots per row: the screen width in dp, rounded, split into 60dp
		// cells, minus one. E.g. 1080px at density 3 is 360dp, 360.5/60 gives 6, so 5 slots.
		imgNum=(int) ((width/density+0.5f)/60f)-1;
		System.out.println("imgNum="+imgNum);
	}
	/**
	 * Keeps the given list itself (null becomes a new empty list), empties the previous list if it
	 * is a different object, then rebuilds both index lists from scratch; it does not call
	 * notifyDataSetChanged.
	 */
	public void SetList(List<OrderX1Bean> list){
		if(list == null)
			list = new ArrayList<OrderX1Bean>();

		if(this.list != null && this.list != list)
			this.list.clear();
		groupInt.clear();
		childInt.clear();

		this.list=list;

		for (int i = 0; i < this.list.size(); i++) {
			OrderX1Bean bean=this.list.get(i);
			// The day string is stored on each bean; grouping and header text both use it.
			bean.time=MathUtil.getDay(bean.status.time);
			// A group starts wherever the day differs from the previous order, so orders of one
			// day that are not adjacent end up in separate groups.
			if(i>0&&!bean.time.equals(this.list.get(i-1).time))
				groupInt.add(i);
			childInt.add(groupInt.size());
			// Only the final position is appended as the end marker.
			if(i==this.list.size()-1)
				groupInt.add(i);
		}

	}
	/**
	 * Appends more orders and extends the index lists without rescanning the earlier orders.
	 */
	public void addList(List<OrderX1Bean> list){
		if(list == null)
			list = new ArrayList<OrderX1Bean>();

		if(this.list==null)
			this.list = new ArrayList<OrderX1Bean>();

		// temp is the old last position (0 when the list was empty), where the scan restarts.
		int temp=this.list.size()-1;
		if(temp<0){
			temp=0;
		}

		// Dropping the end marker and the old last item's group number lets the scan below add
		// them again, with the marker now at the new last position.
		if(groupInt.size()>0)
			groupInt.remove(groupInt.size()-1);
		if(childInt.size()>0)
			childInt.remove(childInt.size()-1);
		this.list.addAll(list);

		for (int i = temp; i < this.list.size(); i++) {
			OrderX1Bean bean=this.list.get(i);
			bean.time=MathUtil.getDay(bean.status.time);
			if(i>0&&!bean.time.equals(this.list.get(i-1).time))
				groupInt.add(i);
			childInt.add(groupInt.size());
			if(i==this.list.size()-1 )
				groupInt.add(i);
		}

	}
	public List<OrderX1Bean> getList(){
		return list;
	}

	@Override
	public int getCount() {
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list!=null?list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {

		OrderX1Bean bean=list.get(position);			
		// A fresh row gets imgNum thumbnail slots plus the text-and-image block; recycled rows
		// reuse them through the tag, so the slot count set here stays with the row.
		if (view == null) {
			view = mInflater.inflate(R.layout.order_child_adapter, viewgroup, false);
			holder=new ViewHolder(view);
			holder.img=new ImageView[imgNum];
			
			View[] imgItems=new View[imgNum];
			for (int i = 0; i < imgNum; i++) {
				imgItems[i] = mInflater.inflate(R.layout.order_sticky_img, null);
				holder.img[i]=(ImageView) imgItems[i].findViewById(R.id.sticky_img);

				holder.img_layout.addView(imgItems[i]);
			}
			
			View textItem = mInflater.inflate(R.layout.order_sticky_text, null);
			holder.text=(TextView) textItem.findViewById(R.id.sticky_text);
			holder.imgText=(ImageView)  textItem.findViewById(R.id.sticky_img);
			holder.img_layout2.addView(textItem);

			view.setTag(holder);
		}else{
			holder=(ViewHolder) view.getTag();
		}
		// The bottom view shows only when the next order is in the same day group; the last row
		// and the last row of each group hide it.
		if(childInt!=null&&childInt.size()>position+1&&childInt.get(position).equals(childInt.get(position+1)))
			holder.bottom.setVisibility(View.VISIBLE);
		else
			holder.bottom.setVisibility(View.GONE);

		if (position>0){
			holder.name.setText(""+bean.shopName);
		}else {
			holder.name.setText(""+bean.shopName);
		}
		holder.price.setText("价格:￥"+df.format(bean.price));		
		// status._id indexes the status array directly, so it must be 0 to 10.
		holder.status.setText(status[bean.status._id]);
		// Status 1 shows the booking time, if set, and the hurry and cancel buttons; every other
		// status hides both buttons, which recycled rows need.
		if(bean.status._id==1){
			// 待接单  并且预计时间不为0   则显示
			if(bean.status.deliveryTime!=0)
				holder.status.append(",预约"+MathUtil.getOrderHourDate(bean.status.deliveryTime)+"到达");
			holder.hurry.setVisibility(View.VISIBLE);
			holder.cancel.setVisibility(View.VISIBLE);
		}else{
			holder.hurry.setVisibility(View.GONE);
			holder.cancel.setVisibility(View.GONE);
		}
		// For status 2 the arrival estimate is the status time plus deliveryTime.
		if(bean.status._id==2){
			if(bean.status.time!=0)
				holder.status.append(",预计"+MathUtil.getOrderHourDate(bean.status.time+bean.status.deliveryTime)+"送达");				
		}
		
		// Orders with image URLs show up to imgNum thumbnails and hide the name block; slots
		// beyond the URL count are hidden.
		if(bean.imgUrls!=null&&bean.imgUrls.size()>0){
			holder.img_layout.setVisibility(View.VISIBLE);
			holder.img_layout2.setVisibility(View.GONE);
			for (int i = 0; i < imgNum; i++) {
				if (bean.imgUrls!=null&&bean.imgUrls.size()>i){
					holder.img[i].setVisibility(View.VISIBLE);
					if (bean.imgUrls.get(i)!=null&&bean.imgUrls.get(i).length()>0){
						String img=bean.imgUrls.get(i);
						
						// A bitmap already held in the listener's map under the full URL is set
						// directly instead of being loaded again.
						if(!animateFirstListener.map.containsKey(Config.ImgServer+img+Config.ImgLast)){
							ImageLoader.getInstance().displayImage(Config.ImgServer+img+Config.ImgLast,holder.img[i],OptionsUtil.getOptions(),animateFirstListener);
						}else{
							// A load still pending for this recycled slot is cancelled, so it
							// can't land later.
							ImageLoader.getInstance().cancelDisplayTask(holder.img[i]);
							holder.img[i].setImageBitmap(animateFirstListener.map.get(Config.ImgServer+img+Config.ImgLast));
						}
					}
					else{
						ImageLoader.getInstance().displayImage("",holder.img[i],OptionsUtil.getOptions(),animateFirstListener);
					}
				}else {
					holder.img[i].setVisibility(View.GONE);
				}
			}
		}else{
			// Without image URLs, the product name and its single image are shown instead.
			holder.img_layout2.setVisibility(View.VISIBLE);
			holder.img_layout.setVisibility(View.GONE);
			if(holder.imgText!=null&&holder.text!=null&&bean.product!=null){
				holder.text.setText(bean.product.name);				
				String img = bean.product.imgUrl;
				if(img!=null&&img.length()>0){
					
					if(!animateFirstListener.map.containsKey(Config.ImgServer+img+Config.ImgLast)){
						ImageLoader.getInstance().displayImage(Config.ImgServer+img+Config.ImgLast,holder.imgText,OptionsUtil.getOptions(),animateFirstListener);
					}else{
						ImageLoader.getInstance().cancelDisplayTask(holder.imgText);
						holder.imgText.setImageBitmap(animateFirstListener.map.get(Config.ImgServer+img+Config.ImgLast));
					}
				}else{
					ImageLoader.getInstance().displayImage("",holder.imgText,OptionsUtil.getOptions(),animateFirstListener);
				}
			}
		}
		
		// Listeners are attached again on every bind because the captured bean and position change
		// when a row is recycled.
		holder.img_layout0.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,OrderTrackNewActivity.class);
				intent.putExtra("track",bean._id);
				context.startActivity(intent);
			}
		});
		//催促
		holder.hurry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A HurryTask starts only for an order not yet hurried, and only while no other
				// hurry request is running, since hurryBoo is shared by all rows.
				if(bean.hurry==0){
					if(hurryBoo){
						hurryBoo=false;
						LoadDialog.getInstance().showDialog(context);					
						new HurryTask(bean).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}

				}else{
					MyToast.makeText(context,"你已经催过店主了", Toast.LENGTH_LONG).show();
				}
			}
		});
		//取消订单
		holder.cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cancelBoo) {
					// cancelId keeps the position for CancelTask, which reads it later when
					// onDialogOk runs.
					cancelId = position;
					QuitOrderDialog dialog = new QuitOrderDialog(context, R.style.cart_dialog, OrderStickyAdapter.this);
					dialog.show();
				}
			}
		});
	
		return view;
	}
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.order_group_adapter, parent, false);
			groupHolder=new GroupViewHolder(convertView);
			convertView.setTag(groupHolder);
		}else{
			groupHolder=(GroupViewHolder) convertView.getTag();
		}
		// The header text is the day string that SetList or addList stored on the bean at this
		// position.
		OrderX1Bean bean=list.get(position);
		groupHolder.time.setText(bean.time);
		return convertView;
	}
	@Override
	public long getHeaderId(int position) {
		// Rows with the same group number share one sticky header; 0 is returned when no index has
		// been built.
		return childInt!=null&&childInt.size()>0?childInt.get(position):0;
	}
	@Override
	public int getPositionForSection(int sectionIndex) {
		System.out.println("getPositionForSection="+sectionIndex);
		if(groupInt==null||groupInt.size()<1)
			return 0;
		// With at least two entries, section 0 returns the gap between the first two entries, e.g.
		// [2,4] gives 2; other sections give 1.
		if(sectionIndex==0&&groupInt.size()>1)
			return groupInt.get(sectionIndex+1)-groupInt.get(sectionIndex);
		if(sectionIndex==groupInt.size()){
		}
		return 1;
	}
	@Override
	public int getSectionForPosition(int position) {
		System.out.println("getSectionForPosition="+position);
		// Group number from childInt; a position outside the built index makes List.get throw
		// IndexOutOfBoundsException.
		return childInt.get(position);
	}
	@Override
	public Object[] getSections() {
		System.out.println("groupList.toArray()="+groupInt.toArray());
		// The sections are the Integer entries of groupInt, including the end marker.
		return groupInt.toArray();
	}
	class ViewHolder {
		ImageView[] img;
		TextView name;			//商家名字
		TextView price;		//订单详情  价格
		TextView status;		//订单状态
		Button cancel;   //取消订单
		Button hurry;    //催促订单
		LinearLayout img_layout;
		LinearLayout img_layout2;
		LinearLayout  img_layout0;
		LinearLayout  layout;
		ImageView imgText;
		TextView text;
		TextView bottom;	
		ImageView right;
		ViewHolder(View view){
			name=(TextView) view.findViewById(R.id.child_name);
			price=(TextView) view.findViewById(R.id.child_price);
			status=(TextView) view.findViewById(R.id.child_status);
			cancel=(Button) view.findViewById(R.id.child_cancel);
			hurry=(Button) view.findViewById(R.id.child_hurry);
			img_layout=(LinearLayout) view.findViewById(R.id.child_img_layout);
			img_layout2=(LinearLayout) view.findViewById(R.id.child_img_layout2);
			img_layout0=(LinearLayout) view.findViewById(R.id.child_img_layout0);
			layout=(LinearLayout) view.findViewById(R.id.child_layout);
			bottom=(TextView) view.findViewById(R.id.child_bottom);
			right=(ImageView) view.findViewById(R.id.child_right);
		}
	}
	class GroupViewHolder{
		TextView time;
		GroupViewHolder(View view){
			time=(TextView) view.findViewById(R.id.group_time);
		}
	}
	//取消订单
	private int cancelId;//要取消的订单在列表中的位置
	private boolean cancelBoo = true;
	class CancelTask extends AsyncTask<Void,Void,InvokeResult<String>> {
		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();		
			// A null result shows the generic R.string.msg0 message; only the exact result
			// "SUCCESS" counts as cancelled.
			if (result==null){
				MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG).show();
			}else {
				if ("SUCCESS".equals(result.result)){
					MyToast.makeText(context,"订单取消成功",Toast.LENGTH_LONG).show();

					// The ORDER_NOTICE_NEW action goes out both as a global and as a local
					// broadcast, so receivers registered either way get it.
					Intent intent=new Intent();
					intent.setAction(Config.ORDER_NOTICE_NEW);
					context.sendBroadcast(intent);
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				}else{
					MyToast.makeText(context,"订单取消失败", Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			Map<String,Object> map=new HashMap<String, Object>();
			// Runs off the UI thread and reads the shared list and cancelId at that moment.
			map.put("orderId",list.get(cancelId)._id);
			return HttpPara.HttpOrderQuit(map);
		}
	}
	public int getBottomId(){
		// _id of the last loaded order, or 0 when none is loaded.
		return list!=null&&list.size()>0?list.get(list.size()-1)._id:0;
	}
	//用户点击确定取消订单
	public void onDialogOk(){
		// Starts cancelling the order at the position stored in cancelId.
		new CancelTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}
	/**
	 * False while a HurryTask runs; blocks further hurry clicks on every row.
	 */
	private boolean hurryBoo=true;
	class HurryTask extends AsyncTask<Void,Void,InvokeResult<String>>{

		OrderX1Bean bean;
		public HurryTask(OrderX1Bean x1bean) {
			bean = x1bean;
		}
		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			// Enabled again whatever the outcome, including a null result.
			hurryBoo=true;
			if(result==null){
				MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG).show();
			}else{
				if ("SUCCESS".equals(result.result)){
					MyToast.makeText(context, "店主已收到！", Toast.LENGTH_LONG).show();
					// Counting the hurry on the bean makes the next click on this order show the
					// already-hurried toast instead of sending again.
					bean.hurry++;
				}else{
					MyToast.makeText(context, "催店主失败，店主没有收到", Toast.LENGTH_LONG).show();
				}
			}
		}
		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			return HttpPara.HttpOrderOwner(""+bean._id);
		}
		
	}

}
