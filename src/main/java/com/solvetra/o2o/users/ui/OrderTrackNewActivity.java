/*
 * Shows the tracking details of one order and lets the user hurry, message or phone its shop.
 * onCreate registers a broadcast receiver and calls init, which reads the order id from the
 * "track" extra and starts TrackTask to fetch the order. TrackTask's onPostExecute fills the
 * address, delivery time, fees, promotions, total, shop, status list, comments and products, and
 * stores the result in bean. The sliding drawer's actions read bean and hurryBoo, so contacting or
 * phoning the shop only works once that fetch has succeeded. The receiver is unregistered in
 * onDestroy, and screenShot captures the window into Config.infoBitmap.
 */
package com.solvetra.o2o.users.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.adapter.OrderTrackAdapter;
import com.solvetra.o2o.users.adapter.OrderTrackProductAdapter;
import com.solvetra.o2o.users.bean.NoticeBean;
import com.solvetra.o2o.users.bean.OrderTrackAddrX1Bean;
import com.solvetra.o2o.users.bean.OrderTrackX1Bean;
import com.solvetra.o2o.users.bean.ShopCartokPromotionsBean;
import com.solvetra.o2o.users.bean.TcpAdviceBean;
import com.solvetra.o2o.users.bean.TcpUserIdBean;
import com.solvetra.o2o.users.bean.TcpUsersBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MyToast;
import com.solvetra.o2o.users.util.AnimateFirstDisplayListener;
import com.solvetra.o2o.users.util.OptionsUtil;
import com.solvetra.o2o.users.util.SizeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class OrderTrackNewActivity extends MyActivity implements  View.OnClickListener{
	
	private ImageView exit,img;//退出,图片
	private TextView name,phone,addr;//收货人,电话,地址
	private TextView number,type,time;//订单编号,类型,送达时间
	private TextView message,messageLine;//订单留言,线
	private TextView shopName;//店名
	private TextView deliveryPrice,price;//运送费,实际支付
	private TextView deliveryLine;//运送线
	private TextView first,firstPrice,firstLine,man,manLine,manPrice;//首单活动,满减活动
	private ListView list,productList;
	private LinearLayout deliveryLayout,firstLayout,manLayout;
	private LinearLayout messageLayout;
	private LinearLayout priceLayout;
	private OrderTrackAdapter adapter;
	private OrderTrackProductAdapter productAdapter;
	private SlidingDrawer slid;
	private ImageView dian,hurry,hurryLine,advice,mobile;
	
	/**
	 * -1 is the sentinel for a missing "track" extra; while it holds, neither the order fetch nor
	 * the hurry request is sent.
	 */
	private int orderId=-1;
	/**
	 * At least one integer digit and at most two decimals, with trailing zeros dropped: 12.5 gives
	 * "12.5" and 3.0 gives "3".
	 */
	DecimalFormat df = new DecimalFormat("#####0.##");  
	/**
	 * Pads the integer part to at least two digits, so 5 becomes "05"; it is used for the minutes
	 * of the delivery time.
	 */
	DecimalFormat df0 = new DecimalFormat("####00.##"); 
	/**
	 * Stays true until a hurry request returns SUCCESS, after which the drawer only shows a toast
	 * saying the owner was already hurried.
	 */
	boolean hurryBoo=true;
	private Context context;
	private Bitmap bitmap;
	/**
	 * Null until TrackTask returns a result; the advice and phone actions check it before reading
	 * the shop id or the shop's mobile number.
	 */
	private OrderTrackX1Bean bean;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_new_track);
		// Kept for the loading dialog and for the toasts in AdviceTask, which run outside this
		// class's own methods.
		context=this;
		// Registered before init starts any request; the matching unregister is in onDestroy.
		RegReceiver();
		init();
	}
	
	//初始化
	private void init()
	{
		exit=(ImageView)findViewById(R.id.track_exit);
		exit.setOnClickListener(this);
		
		slid=(SlidingDrawer)findViewById(R.id.track_slid);
		findViewById(R.id.track_slid_dian).setOnClickListener(this);

		name=(TextView)findViewById(R.id.track_name);
		phone=(TextView)findViewById(R.id.track_phone);
		addr=(TextView)findViewById(R.id.track_addr);
		
		img=(ImageView)findViewById(R.id.track_img);
		
		number=(TextView)findViewById(R.id.track_order_number);
		type=(TextView)findViewById(R.id.track_type);
		time=(TextView)findViewById(R.id.track_time);
		
		message=(TextView)findViewById(R.id.track_message);
		messageLine=(TextView)findViewById(R.id.track_message_line);
		
		shopName=(TextView)findViewById(R.id.track_shop_name);
		productList=(ListView)findViewById(R.id.track_product_list);
		deliveryPrice=(TextView)findViewById(R.id.track_delivery_price);
		price=(TextView)findViewById(R.id.track_price);
		
		deliveryLine=(TextView)findViewById(R.id.track_delivery_line);
		deliveryLayout=(LinearLayout)findViewById(R.id.track_delivery_layout);
		
		
		
		first=(TextView)findViewById(R.id.track_first_name);
		firstPrice=(TextView)findViewById(R.id.track_first_price);
		firstLayout=(LinearLayout)findViewById(R.id.track_first_layout);
		firstLine=(TextView)findViewById(R.id.track_first_line);
		
		
		man=(TextView)findViewById(R.id.track_man_name);
		manLine=(TextView)findViewById(R.id.track_man_line);
		manPrice=(TextView)findViewById(R.id.track_man_price);
		manLayout=(LinearLayout)findViewById(R.id.track_man_layout);//满减布局
		
		
		priceLayout=(LinearLayout)findViewById(R.id.track_price_layout);
		messageLayout=(LinearLayout)findViewById(R.id.track_message_layout);
		messageLayout.setOnClickListener(this);
		
		dian=(ImageView) findViewById(R.id.track_slid_dian);
		
		hurry=(ImageView)findViewById(R.id.track_slid_hurry);
		hurry.setOnClickListener(this);
		
		hurryLine=(ImageView)findViewById(R.id.track_slid_hurry_or);
		
		advice=(ImageView)findViewById(R.id.track_slid_advice);
		advice.setOnClickListener(this);
		
		mobile=(ImageView)findViewById(R.id.track_slid_phone);
		mobile.setOnClickListener(this);
		
		list=(ListView)findViewById(R.id.track_list);
		adapter=new OrderTrackAdapter(this);
		list.setAdapter(adapter);
		
		productAdapter=new OrderTrackProductAdapter(this);
		productList.setAdapter(productAdapter);
		
		// Without the extra this stays -1, so no request is made and the number row reads
		// "订单编号:-1".
		orderId=this.getIntent().getIntExtra("track", -1);
		
		number.setText("订单编号:"+orderId);
		
		if(orderId!=-1)//网络请求
		{
			// The thread pool executor lets this task run alongside other AsyncTasks instead of
			// queuing on the default serial executor.
			new TrackTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,""+orderId);
		}
		
		// The avatar URL is the concatenation of the image server prefix, Config.TOU and the
		// suffix; an empty or null TOU falls back to the default drawable.
		if(Config.TOU!=null&&Config.TOU.length()>0)
		{
			ImageLoader.getInstance().displayImage(Config.ImgServer+Config.TOU+Config.ImgLast, img, OptionsUtil.getOptionsAdviceOval(),animateFirstListener);
		}else{
			img.setImageResource(R.drawable.icon_moren);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The global Config.CART flag is cleared each time this screen starts.
		Config.CART=false;
	}

	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.track_exit://退出
			finish();
			break;
		case R.id.track_message_layout://点击切换留言显示
			// Only reachable when the layout is visible, which TrackTask allows only when the
			// order has comments.
			if(message.getVisibility()==View.VISIBLE)
			{
				message.setVisibility(View.GONE);
			}else{
				message.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.track_slid_dian://点击抽屉
			slid.animateToggle();
			break;
		case R.id.track_slid_hurry://提醒店家
			slid.animateClose();
			// Hurrying is allowed once per successful request, and only with a real order id.
			if(hurryBoo)
			{
				if(orderId!=-1)
				{
					// This dialog is dismissed in HurryTask.onPostExecute on both success and
					// failure.
					LoadDialog.getInstance().showDialog(context);
					new HurryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,""+orderId);
				}else{
					MyToast.makeText(this, "网络正忙，请稍等片刻", Toast.LENGTH_LONG).show();
				}
			}else{
				MyToast.makeText(this, "你已经催过店主了", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.track_slid_advice://联系店主
			slid.animateClose();
			// Without a loaded order that has a shop, the tap only closes the drawer.
			if(bean!=null&&bean._shopId!=null)
			{
				LoadDialog.getInstance().showDialog(context);
				new AdviceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,""+bean._shopId._id);
			}
			break;
		case R.id.track_slid_phone://拨打电话
			slid.animateClose();
			// ACTION_DIAL opens the dialer prefilled with the trimmed number, so no call
			// permission is needed.
			if(bean!=null&&bean.shopUser!=null&&bean.shopUser.mobile!=null&&bean.shopUser.mobile.length()>=1)
			{
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+bean.shopUser.mobile.trim()));
				startActivity(intent);
			}else {
				MyToast.makeText(getApplicationContext(), "没有电话号码", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	/**
	 * True means not registered. The flag stops a second register or an unregister of a receiver
	 * that was never registered, which Android rejects with an exception.
	 */
	private boolean isReceiver=true;
	void RegReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(Config.ORDER_NOTICE);
		if(isReceiver)
		{
			registerReceiver(broadcastReceiver, filter);
			isReceiver=false;
		}
	}
	
	void UnRegReceiver()
	{
		if(!isReceiver)
		{
			unregisterReceiver(broadcastReceiver);
			isReceiver=true;
		}
	}
	
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();//获得Action
				// The filter holds only ORDER_NOTICE, so every intent delivered here matches this
				// check.
				if (action.equals(Config.ORDER_NOTICE)) {
					NoticeBean bean=(NoticeBean) intent.getSerializableExtra(Config.ORDER_NOTICE);//订单状态再变动
				}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		UnRegReceiver();
	}
	
	//订单跟踪
	class TrackTask extends AsyncTask<String, Void, OrderTrackX1Bean>
	{
		@Override
		protected OrderTrackX1Bean doInBackground(String... params){
			return HttpPara.HttpOrderX1Track(params[0]);
		}
		@Override
		protected void onPostExecute(OrderTrackX1Bean result) {
			super.onPostExecute(result);
			// Dismisses the shared loading dialog singleton whatever the result.
			LoadDialog.getInstance().cancelDialog();
			if(result==null)
			{
				MyToast.makeText(OrderTrackNewActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
			}else{
				// Stored so the drawer actions can later read the shop id and the shop user's
				// mobile number.
				bean=result;
				if(result._addrId!=null)
				{
					OrderTrackAddrX1Bean address=result._addrId;
					name.setText(address.name);
					phone.setText(address.mobile);
					addr.setText(address.address);
				}
				
				// A value of 0 means immediate delivery. Otherwise the hours come from value/3600
				// and the minutes from the remainder divided by 60, so 50400 gives 14 and 0, shown
				// as "14:00".
				if(result.deliveryTime==0)
				{
					time.setText("立即送达");
				}else{
					time.setText(df.format(result.deliveryTime/3600)+":"+df0.format(result.deliveryTime%3600/60));
				}
				
				// The fee row and its divider appear only for a nonzero delivery price.
				if(result.deliPrice!=0)
				{
					deliveryPrice.setText("￥"+df.format(result.deliPrice));
					deliveryLayout.setVisibility(View.VISIBLE);
					deliveryLine.setVisibility(View.VISIBLE);
				}else{
					deliveryLayout.setVisibility(View.GONE);
					deliveryLine.setVisibility(View.GONE);
				}
				
				List<ShopCartokPromotionsBean> promotion=result.promotions;
				// Accumulates the price of every promotion in the list, including ids other than 1
				// to 3 that get no row of their own.
				BigDecimal activitiesPrice=new BigDecimal(0);//促销优惠总额
				
				if(promotion!=null&&promotion.size()>0)
				{
					boolean firstBoo=false;
					boolean manBoo=false;
					for(ShopCartokPromotionsBean cartokPromotionsBean:promotion)
					{
						// Ids 1 and 2 share the first-order row, so if both appear the later one's
						// text and price overwrite the earlier.
						if(cartokPromotionsBean._id==1)//新用户首单
						{
							firstBoo=true;
							first.setText("新用户首单");
							firstPrice.setText("￥"+df.format(cartokPromotionsBean.price));
						}else if(cartokPromotionsBean._id==2){//每日首单
							firstBoo=true;
							first.setText("每日首单");
							firstPrice.setText("￥"+df.format(cartokPromotionsBean.price));
						}else if(cartokPromotionsBean._id==3)
						{
							manBoo=true;
							man.setText("满"+df.format(cartokPromotionsBean.man)+"减"+df.format(cartokPromotionsBean.price));
							manPrice.setText("￥"+df.format(cartokPromotionsBean.price));
						}
						// new BigDecimal(double) keeps the double's exact binary value; the
						// rounding happens only later, in df.format.
						activitiesPrice=activitiesPrice.add(new BigDecimal(cartokPromotionsBean.price));
					}
					if(firstBoo)
					{
						firstLine.setVisibility(View.VISIBLE);
						firstLayout.setVisibility(View.VISIBLE);
					}else{
						firstLine.setVisibility(View.GONE);
						firstLayout.setVisibility(View.GONE);
					}
					if(manBoo)
					{
						manLine.setVisibility(View.VISIBLE);
						manLayout.setVisibility(View.VISIBLE);
					}else{
						manLine.setVisibility(View.GONE);
						manLayout.setVisibility(View.GONE);
					}
				}else{
					firstLine.setVisibility(View.GONE);
					firstLayout.setVisibility(View.GONE);
					manLine.setVisibility(View.GONE);
					manLayout.setVisibility(View.GONE);
				}
				
				//总的价钱
				BigDecimal priceBig=new BigDecimal(result.price).subtract(activitiesPrice);
				// The total is price minus discounts, floored at zero, plus the delivery fee.
				// Price 30, discounts 5 and fee 3 give "￥28"; price 10, discounts 12 and fee 3
				// give "￥3".
				price.setText("￥"+df.format(priceBig.compareTo(new BigDecimal(0))>0?(priceBig.add(new BigDecimal(result.deliPrice))):(new BigDecimal(result.deliPrice))));
				
				if(result._shopId!=null)
				{
					shopName.setText(result._shopId.name);
				}
				
				adapter.SetList(result.status);
				// The hurry button shows only while the last status entry has _id 1.
				if(result.status!=null&&result.status.size()>0&&result.status.get(result.status.size()-1)._id==1)//显示催单
				{
					hurry.setVisibility(View.VISIBLE);
					hurryLine.setVisibility(View.VISIBLE);
				}else{
					hurry.setVisibility(View.GONE);
					hurryLine.setVisibility(View.GONE);
				}
				
				// The comment text, its clickable layout and its divider are shown or hidden
				// together.
				if(result.comments!=null&&result.comments.length()>0)
				{
					message.setText(result.comments);
					message.setVisibility(View.VISIBLE);
					messageLayout.setVisibility(View.VISIBLE);
					messageLine.setVisibility(View.VISIBLE);
				}else{
					message.setVisibility(View.GONE);
					messageLayout.setVisibility(View.GONE);
					messageLine.setVisibility(View.GONE);
				}
				
				// The shop id is set only when the order has a shop; notifyDataSetChanged runs
				// after both setters so one refresh covers them.
				productAdapter.SetList(result.products);//显示商品
				if(result._shopId!=null)
				{
					productAdapter.setShopId(result._shopId._id);//店铺id
				}
				productAdapter.notifyDataSetChanged();
			}
		}
	}
	
	//催单
	class HurryTask extends AsyncTask<String, Void, InvokeResult<String>>
	{
		@Override
		protected InvokeResult<String> doInBackground(String... params){
			// The order id arrives as a string from the click handler.
			return HttpPara.HttpOrderOwner(params[0]);
		}
		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if(result==null)
			{
				MyToast.makeText(OrderTrackNewActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
			}else{
				// Comparing from the constant side makes a null result.result count as failure
				// instead of throwing.
				if("SUCCESS".equals(result.result))
				{
					MyToast.makeText(OrderTrackNewActivity.this, "店主已收到！", Toast.LENGTH_LONG).show();
					// Cleared only on success, so a failed request can be retried.
					hurryBoo=false;
				}else{
					MyToast.makeText(OrderTrackNewActivity.this, "催店主失败，店主没有收到", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	//联系店主
	public class AdviceTask extends AsyncTask<String, Void, InvokeResult<TcpAdviceBean>>
	{
		@Override
		protected InvokeResult<TcpAdviceBean> doInBackground(
				String... params) {
			return HttpPara.HttpOrderAdvice(params[0]);
		}
		@Override
		protected void onPostExecute(InvokeResult<TcpAdviceBean> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if(result==null)
			{
				MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG).show();
			}else{
				// When b is set, only the msg1 toast is shown and no chat screen opens; otherwise
				// the chat screen opens only on SUCCESS.
				if(result.b)
				{
					MyToast.makeText(context, R.string.msg1, Toast.LENGTH_LONG).show();
				}else{
					if("SUCCESS".equals(result.result))
					{
						Intent intent=new Intent(OrderTrackNewActivity.this,AdviceSocketActivity.class);
						// Builds the peer description the chat activity expects, copying the shop
						// user's id, nick, avatar and online state; it is passed under the
						// "socket" extra, so TcpUsersBean must be Serializable or Parcelable.
						TcpUsersBean bean=new TcpUsersBean();
						bean.isFollow="";
						TcpUserIdBean beanId=new TcpUserIdBean();
						beanId._id=""+result.data._id;
						beanId.nick=result.data.nick;
						beanId.imgUrl=result.data.imgUrl;
						beanId.onOffLine=result.data.onOffLine;
						bean._shopUserId=beanId;
						intent.putExtra("socket", bean);
						startActivity(intent);
					}
				}
			}
		}
	}
	
	/**全屏截屏**/
	public Bitmap screenShot(){
		// Returns null if any step throws, and in that case Config.infoBitmap keeps its previous
		// value.
		Bitmap bmp=null;
		try {
			View view = getWindow().getDecorView();
			
			//获得屏幕分辨率
			Display display=getWindowManager().getDefaultDisplay();
			
			//获得状态栏高度
			Rect frame=new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			// The top of the visible display frame is used as the status bar height.
			int statusBarHeight=frame.top;				
			int bottomHeight=frame.bottom;
			
			// Forces the decor view to the full display size so the drawing cache covers the whole
			// screen.
			view.layout(0,0,display.getWidth(),display.getHeight());
			view.setDrawingCacheEnabled(true);
			// Crops below the status bar and above the navigation bar: on a 1920-pixel display
			// with a 75-pixel status bar and a 126-pixel navigation bar, the height is
			// 1920-75-126=1719.
			bmp=Bitmap.createBitmap(view.getDrawingCache(),0,statusBarHeight,display.getWidth(),display.getHeight()-statusBarHeight-SizeUtil.getNavigationBarHeight(this));
			ByteArrayOutputStream baos=new ByteArrayOutputStream(); 
			// JPEG quality 20. The bitmap is then decoded back from these bytes, so the stored
			// screenshot carries that compression loss.
			bmp.compress(Bitmap.CompressFormat.JPEG, 20, baos); 
			System.out.println("图片压缩后大小："+baos.toByteArray().length+"byte");
			bmp=BitmapFactory.decodeByteArray(baos.toByteArray(), 0,baos.toByteArray().length);
			Config.infoBitmap=bmp;
		} catch (Exception e) {
			
		}
		return bmp;
	}
}
