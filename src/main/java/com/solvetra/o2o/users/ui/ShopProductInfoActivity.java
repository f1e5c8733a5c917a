/*
 * Shows a product's details in a sliding drawer over a background: name, price, an image pager
 * with up to four page dots, and a description list, all loaded by ProductInfoTask for the
 * productId extra. When the "imgurls" extra is false or absent, the drawer opens at once and the
 * background is a blur of the shared Config.infoBitmap made by BackTask, or a translucent black
 * without a bitmap. When the extra is true, the background is near-opaque black and the toggle
 * button is shown. Once the product arrives, the dots, the divider lines and the drawer height
 * follow the two adapters' counts. The contact button runs AdviceTask for the shopId extra and
 * opens a chat screen.
 */
package com.solvetra.o2o.users.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.adapter.InfoPagerAdapter;
import com.solvetra.o2o.users.adapter.ShopProductInfoAdapter;
import com.solvetra.o2o.users.bean.ShopDetailAdviceBean;
import com.solvetra.o2o.users.bean.ShopProductInfoBean;
import com.solvetra.o2o.users.bean.TcpUserIdBean;
import com.solvetra.o2o.users.bean.TcpUsersBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.database.LinkmanManager;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MySlidingDrawer;
import com.solvetra.o2o.users.uictrl.MyToast;
import com.solvetra.o2o.users.util.ImageFuzzyUtil;
import com.solvetra.o2o.users.util.MathUtil;
import com.solvetra.o2o.users.util.SizeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShopProductInfoActivity extends Activity implements View.OnClickListener{
	private Context context;
	private LinearLayout backLayout;//点击关闭背景
	private LinearLayout layout;//滑动视图布局
	
	private View topLine;//各个布局间隔行
	private ImageView bottom;//弹出按钮
	private ImageView advice;//联系商家
	private MySlidingDrawer slid;//滑动视图
	
	private TextView name;//商品名称
	private TextView price;//商品价格
	private TextView ratePrice;//商品原价
	private View bottomLine;//点点间隔行
	private ViewPager pager;
	private LinearLayout datLayout;//小点布局
	private ImageView[] dots;//小点
	/**
	 * Index of the dot currently disabled to mark the shown image; only indexes 0 to 3 are ever
	 * stored.
	 */
	private int page = 0;
	private InfoPagerAdapter pagerAdapter;//商品图像广告适配器
	
	private LinearLayout listLayout;//描述列表布局
	private ListView list;//商品描述列表
	private ShopProductInfoAdapter adapter;
	
	/**
	 * Both ids come from intent extras and stay 0 when an extra is missing; productId feeds the
	 * info request, shopId the contact request.
	 */
	private int productId = 0;
	private int shopId = 0;
	/**
	 * Up to two decimals with trailing zeros dropped: 12.0 prints "12", 12.5 prints "12.5", 3.456
	 * prints "3.46".
	 */
	private DecimalFormat df = new DecimalFormat("#####0.##");
	
	/**初始化
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_product_info);
		// Set before init because the tasks' callbacks show toasts and start activities through
		// this field.
		context = this;
		init();
	}
	
	/**注册控件，设置监听，初始化数据
	 * 
	 */
	private void init(){
		topLine = findViewById(R.id.info_top_line);
		bottomLine = findViewById(R.id.info_bottom_line);
		datLayout = (LinearLayout) findViewById(R.id.info_dat_layout);
		backLayout = (LinearLayout) findViewById(R.id.info_layout_back);
		backLayout.setOnClickListener(this);
		layout = (LinearLayout) findViewById(R.id.info_layout);
		bottom = (ImageView) findViewById(R.id.info_bottom);
		bottom.setOnClickListener(this);
		advice = (ImageView) findViewById(R.id.info_advice);
		advice.setOnClickListener(this);
		slid = (MySlidingDrawer) findViewById(R.id.info_slid);
		slid.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			
			@Override
			public void onDrawerOpened() {
				// The arrow image flips while the drawer is open and returns to 0 on close.
				bottom.setRotation(180);
				// Dots exist only for more than one image, so they are hidden while open and shown
				// again on close under that same test.
				if(pagerAdapter != null && pagerAdapter.getCount() > 1 && datLayout != null){
					datLayout.setVisibility(View.GONE);
				}
			}
		});
		slid.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			
			@Override
			public void onDrawerClosed() {
				bottom.setRotation(0);
				if(pagerAdapter != null && pagerAdapter.getCount() > 1 && datLayout != null){
					datLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		name = (TextView) findViewById(R.id.info_name);
		price = (TextView) findViewById(R.id.info_price);
		ratePrice = (TextView) findViewById(R.id.info_rate_price);
		pager = (ViewPager) findViewById(R.id.info_pager);
		pager.setOnClickListener(this);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Keeps the dot row in step with the swiped image.
				setPage(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		
		list = (ListView) findViewById(R.id.info_list);
		listLayout = (LinearLayout) findViewById(R.id.info_list_layout);
		
		adapter = new ShopProductInfoAdapter(this);
		list.setAdapter(adapter);
		
		slid.setTouchableIds(new int[]{R.id.info_advice});
		
		productId = this.getIntent().getIntExtra("productId", 0);
		shopId = this.getIntent().getIntExtra("shopId", 0);
		boolean imgurlsBoo = this.getIntent().getBooleanExtra("imgurls",false);
		if(!imgurlsBoo){
			slid.animateOpen();
			final Bitmap bitmap = Config.infoBitmap;
			if(bitmap != null && backLayout != null){
				// The blur starts only after the first layout, so backLayout has been laid out
				// when it is handed to the blur. The listener is never removed, so isFirst stops
				// later layouts from starting more tasks.
				backLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					boolean isFirst = true;
					@Override
					public void onGlobalLayout() {
						if (isFirst) {
							isFirst = false;
							new BackTask(bitmap,backLayout).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}
				});
			}else{
				backLayout.setBackgroundColor(Color.parseColor("#99000000"));
			}
		}else{
			bottom.setVisibility(View.VISIBLE);
			backLayout.setBackgroundColor(Color.parseColor("#FE000000"));
		}
		// The request runs in both branches; its result is applied on the UI thread in
		// onPostExecute.
		new ProductInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, productId);
	}

	
	/**点击事件
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.info_layout_back:
			// Tapping the background closes with the same exit animation as the back key.
			finish();
			overridePendingTransition(R.anim.alpha_left_in, R.anim.alpha_left_out);
			break;
		case R.id.info_advice:
			// The logged-in id becomes the chat's "to" field, so a null or empty id shows a toast
			// and sends no request.
			if(Config.userId == null || Config.userId.length()<=0){
				MyToast.makeText(context, "你已掉线，请重新登录！", Toast.LENGTH_LONG).show();
				return;
			}
			// AdviceTask.onPostExecute cancels this dialog before it checks the result, so every
			// outcome closes it.
			LoadDialog.getInstance().showDialog(context);
			new AdviceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		case R.id.info_bottom:
			slid.animateToggle();
			break;
		}
	}
	
	/**商品描述获取行高
	 * 
	 */
	public void getHeightofListView() {
		// With rows, the height waits for the next layout so that listLayout is measured with its
		// rows. Without rows, the height is set at once from the current sizes and the list is
		// then hidden.
		if(list != null && adapter != null && adapter.getCount()>0){
			list.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				boolean isFirst = true;

				@Override
				public void onGlobalLayout() {
					if (isFirst) {
						isFirst = false;
						setHeight(true);
					}
				}

			});
		}else{
			setHeight(false);
			listLayout.setVisibility(View.GONE);
		}
	}
	
	/**设置布局高度
	 * @param boo
	 */
	public void setHeight(boolean boo){
		int space = 0;
		// One dp is subtracted only when there are zero or one rows. Example: list 300px, top
		// layout 500px, one row at density 2 gives 300 + 500 - 2 = 798px.
		if((adapter != null && adapter.getCount()>1)){
			space = 0;
		}else{
			space = SizeUtil.dip2px(this, 1);
		}
		ViewGroup.LayoutParams lp = slid.getLayoutParams();
		lp.height = listLayout.getMeasuredHeight()
				+ layout.getMeasuredHeight() - space;
		slid.setLayoutParams(lp); 
		slid.requestLayout();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.alpha_left_in, R.anim.alpha_left_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both image caches are emptied on every destroy, so images load again on the next visit.
		ImageLoader.getInstance().clearDiskCache();
		ImageLoader.getInstance().clearMemoryCache();
		// Config.infoBitmap is shared static state; it is recycled and cleared here, so it must
		// not be used after this screen is destroyed. The lock waits for a running BackTask.
		if(Config.infoBitmap != null)
			synchronized (Config.infoBitmap) {
				Config.infoBitmap.recycle();
			}
		System.gc();
		// After the recycle the field is nulled, so a later open of this screen with no new bitmap
		// gets the plain translucent background.
		Config.infoBitmap = null;
	}
	
	/**模糊背景处理
	 * 
	 *
	 */
	class BackTask extends AsyncTask<Void, Void, Bitmap>{

		Bitmap bitmap;
		View view;
		public BackTask(Bitmap bitmap,View view){
			this.bitmap = bitmap;
			this.view = view;
		}
		@Override
		protected Bitmap doInBackground(Void... params) {
			// Under the lock onDestroy takes to recycle the bitmap; once recycled it is not read.
			synchronized (bitmap) {
				if (bitmap.isRecycled()) return null;
				return ImageFuzzyUtil.blur2(ShopProductInfoActivity.this, bitmap, view);
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if(result != null){
				view.setBackgroundDrawable(new BitmapDrawable(result));
			}
		}

	}
	
	/**初始化图像点点
	 * @param size
	 */
	private void initDots(int size){
		// The dots are the first four children of datLayout, so only the first four images get
		// dots. For size 2, dots 0 and 1 show; for size 6, all four show. Disabling dot 0 marks
		// the first page.
		dots = new ImageView[4];
		for(int i = 0;i<4;i++){
			dots[i] = (ImageView) datLayout.getChildAt(i);
			dots[i].setEnabled(true);
			if(size > i){
				dots[i].setVisibility(View.VISIBLE);
			}else{
				dots[i].setVisibility(View.GONE);
			}
		}
		page = 0;
		dots[page].setEnabled(false);
	}
	
	/**设置点点图像广告
	 * @param position
	 */
	private void setPage(int position){
		// Positions of 4 and above are ignored, so the last marked dot stays disabled; a null dots
		// array, as before initDots, is also skipped.
		if(position < 4 && dots != null){
			dots[page].setEnabled(true);	
			dots[position].setEnabled(false);
			page = position;
		}
	}
	
	/**获取商品信息
	 * 
	 *
	 */
	class ProductInfoTask extends AsyncTask<Integer, Void, InvokeResult<ShopProductInfoBean>>{

		@Override
		protected InvokeResult<ShopProductInfoBean> doInBackground(Integer... params) {
			// params[0] is the productId passed from init.
			return HttpPara.HttpShopProductInfo(params[0]);
		}

		@Override
		protected void onPostExecute(InvokeResult<ShopProductInfoBean> result) {
			super.onPostExecute(result);
			if(result == null){
				MyToast.makeText(ShopProductInfoActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
			}else{
				// A result code other than SUCCESS fills nothing and shows no message, but the
				// visibility and height steps below still run.
				if("SUCCESS".equals(result.result)){
					ShopProductInfoBean bean = result.data;
					name.setText(bean.name);
					// A nonzero rate shows the price from MathUtil and the original price struck
					// through; otherwise only the formatted price shows.
					if(bean.rate != 0){
						price.setText("￥" + MathUtil.getProductRatePrice(bean.price, bean.rate));
						ratePrice.setText(df.format(bean.price));
						ratePrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
						ratePrice.setVisibility(View.VISIBLE);
						
					}else{
						price.setText("￥" + df.format(bean.price));
						ratePrice.setVisibility(View.INVISIBLE);
					}
					final List<View> list = new ArrayList<View>();
					// The description rows are filled whether or not the product has images.
					adapter.setList(bean);
					if(bean.imgUrls != null && bean.imgUrls.size()>0){
						for(int i = 0;i<bean.imgUrls.size();i++){
							View view = LayoutInflater.from(ShopProductInfoActivity.this).inflate(R.layout.shop_product_info_pager_adapter, null);
							list.add(view);
						}
						pagerAdapter = new InfoPagerAdapter(ShopProductInfoActivity.this,list,bean.imgUrls);
						pager.setAdapter(pagerAdapter);
						// The limit equals the page count, so every image page stays alive while
						// swiping.
						pager.setOffscreenPageLimit(list.size());
					}
					
				}
				
			}
			// This also runs after a failure; pagerAdapter is then still null, so the dots stay
			// hidden.
			if(pagerAdapter != null && pagerAdapter.getCount()>1){
				datLayout.setVisibility(View.VISIBLE);
				initDots(pagerAdapter.getCount());
			}else{
				datLayout.setVisibility(View.GONE);
			}
			if(adapter!= null && adapter.getCount()>=1){
				topLine.setVisibility(View.VISIBLE);
				bottomLine.setVisibility(View.VISIBLE);
			}else{
				topLine.setVisibility(View.GONE);
				bottomLine.setVisibility(View.GONE);
			}
			// Sizing comes last, after the visibility changes above, so the measured heights
			// include them.
			getHeightofListView();
		}

	}
	
	/**联系商家，接口调用
	 * 
	 *
	 */
	class AdviceTask extends AsyncTask<Void, Void, InvokeResult<ShopDetailAdviceBean>>{

		@Override
		protected InvokeResult<ShopDetailAdviceBean> doInBackground(Void... params) {
			// The shop id is sent as text.
			return HttpPara.HttpShopDetailAdvice(shopId+"");
		}

		@Override
		protected void onPostExecute(InvokeResult<ShopDetailAdviceBean> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if(result == null){
				MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG).show();
			}else{
				if("SUCCESS".equals(result.result)){
					TcpUsersBean ubean = new TcpUsersBean();
					TcpUserIdBean idbean = new TcpUserIdBean();
					// Builds the chat peer from the shop user's data, with the current user as the
					// receiver, and passes it to the chat screen as the "socket" extra.
					idbean._id = result.data._id+"";
					idbean.imgUrl = result.data.imgUrl;
					idbean.nick = result.data.nick;
					idbean.onOffLine = result.data.onOffLine;
					idbean.to = Config.userId;
					ubean._shopUserId = idbean;
					Intent intent = new Intent(context, AdviceSocketActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("socket", ubean);
					intent.putExtras(bundle);
					context.startActivity(intent);
					LinkmanManager manager = new LinkmanManager(context);
					manager.updateAdvice(ubean);
				}else if("7".equals(result.result)){
					MyToast.makeText(context, "没有这个店铺", Toast.LENGTH_LONG).show();
				}else{
					MyToast.makeText(context, R.string.msg2, Toast.LENGTH_LONG).show();
				}
			}
		}

	}
	
}
