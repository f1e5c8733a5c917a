/*
 * Shows one product's details, lets the user add it to the cart, and opens a chat with the shop.
 * The activity reads the "detail", "key" and "shopId" intent extras. DetailTask fetches the
 * product in the background and fills the views when it returns. Each onStart decides whether the
 * add button shows and sets Config.CART, then NumberTask recounts the cart for the badge. The add
 * button either opens ShopParameterDialog, when the product has multiple properties, or writes one
 * unit straight to the cart database. AdviceTask fetches the shop's contact and opens the chat
 * screen.
 */
package com.solvetra.o2o.users.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.adapter.ShopAttributeAdapter;
import com.solvetra.o2o.users.adapter.ShopDetailAdapter;
import com.solvetra.o2o.users.bean.ShopDetailAdviceBean;
import com.solvetra.o2o.users.bean.ShopDetailBean;
import com.solvetra.o2o.users.bean.SqlCartBean;
import com.solvetra.o2o.users.bean.TcpUserIdBean;
import com.solvetra.o2o.users.bean.TcpUsersBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.database.CartManager;
import com.solvetra.o2o.users.database.LinkmanManager;
import com.solvetra.o2o.users.fragment.ShopCartTabActivity;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.interfaces.ParameterDialogInterface;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MyGallery;
import com.solvetra.o2o.users.uictrl.MyListView;
import com.solvetra.o2o.users.uictrl.MyToast;
import com.solvetra.o2o.users.uictrl.ShopParameterDialog;

import java.math.BigDecimal;

/**
 * Both Refresh overrides are callbacks that redraw the cart badge from Config.NUMBER, with counts
 * above 99 capped as "99+".
 */
public class ShopDetailActivity extends MyActivity implements View.OnClickListener, ParameterDialogInterface{
	
	private Context context;
	/**
	 * Read from the "shopId" extra, defaulting to 0, and sent with both the detail request and the
	 * advice request.
	 */
	private int shopId = 0;
	/** 退出 */
	private ImageView exit;
	/** 客服 */
	private ImageView advice;
	/** 图片 */
	private MyGallery img;
	/** 名称 */
	private TextView name;
	/** 价格 */
	private TextView price;
	/** 原价 */
	private TextView old;
	/** 活动 */
	private TextView activities;
	/** 购物车 */
	private RelativeLayout cartLayout;
	/** 购物车中数量 */
	private TextView cartText;
	/** 产品属性 toggle */
	private TextView attributeText;
	/** 产品属性 */
	private MyListView attributeList;
	/** 产品详情 */
	private TextView detail;
	/** 确定 */
	private LinearLayout ok;
	
	/** 已选择的属性值 */
	public TextView value;
	/**
	 * One indicator per gallery image, taken from the children of detail_ll by initDots; the
	 * disabled dot marks the image on screen.
	 */
	private ImageView[] dots;
	/**
	 * Index of the dot that is currently disabled; it starts at 0 to match initDots, which
	 * disables dots[0].
	 */
	private int currentIndex = 0;
	/** 每一项的id */
	int id = 0;
	/**
	 * Read from the "key" extra. A value of 2 hides the add button and the cart badge; 0 and 1
	 * show the button when a location is known.
	 */
	private int key = 0;
	
	/** 返回的数据 */
	ShopDetailBean bean;
	ShopDetailAdapter imgAdapter;
	ShopAttributeAdapter attAdapter;
	
	/** 产品属性toggle */
	private LinearLayout attributeLayout;
	
	/** 已选择属性 */
	public String[] values;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.shop_detail);
		context = this;
		init();
	}
	
	/**
	 * Views are looked up before DetailTask starts because its onPostExecute writes into them. The
	 * product id and shop id are passed to the task as strings.
	 */
	private void init(){
		exit = (ImageView) this.findViewById(R.id.detail_exit);
		exit.setOnClickListener(this);
		advice = (ImageView) this.findViewById(R.id.detail_advice);
		advice.setOnClickListener(this);
		img = (MyGallery) this.findViewById(R.id.detail_img);
		name = (TextView) this.findViewById(R.id.detail_name);
		price = (TextView) this.findViewById(R.id.detail_price);
		old = (TextView) this.findViewById(R.id.detail_old);
		activities = (TextView) this.findViewById(R.id.detail_activities);
		cartLayout = (RelativeLayout) this.findViewById(R.id.cart_top);
		cartLayout.setOnClickListener(this);
		cartText = (TextView) this.findViewById(R.id.cart_text);
		attributeText = (TextView) this.findViewById(R.id.detail_attribute_text);
		attributeText.setOnClickListener(this);
		attributeList = (MyListView) this.findViewById(R.id.detail_attribute_list);
		detail = (TextView) this.findViewById(R.id.detail_detail);
		ok = (LinearLayout) this.findViewById(R.id.detail_ok);
		ok.setOnClickListener(this);
		value = (TextView) this.findViewById(R.id.detail_value);
		imgAdapter = new ShopDetailAdapter(this);
		img.setAdapter(imgAdapter);
		attAdapter = new ShopAttributeAdapter(this);
		attributeList.setAdapter(attAdapter);
		attributeLayout = (LinearLayout) this.findViewById(R.id.detail_attribute_layout);
		// Product id from the "detail" extra, 0 if it is missing. It is also used as the cart row
		// id when adding directly.
		id = this.getIntent().getIntExtra("detail", 0);
		key = this.getIntent().getIntExtra("key", 0);
		shopId = this.getIntent().getIntExtra("shopId", 0);
		new DetailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new String[]{""+id,""+shopId});
	}
	
	@Override
	protected void onStart() {
        super.onStart();
        // A location of 0,0 counts as unknown: the button is hidden and Config.CART is false
        // whatever key is. A key other than 0, 1 or 2 leaves both unchanged.
        if (Config.LAT == 0 && Config.LNG == 0) {
			ok.setVisibility(View.GONE);
			Config.CART = false;
		}else if(key == 0){
			ok.setVisibility(View.VISIBLE);
			Config.CART = true;
		}else if(key == 1){
			ok.setVisibility(View.VISIBLE);
			Config.CART = true;
		}else if(key == 2){
			Config.CART = false;
			ok.setVisibility(View.GONE);
		}
        // The cart is recounted on every start, so the badge is current when returning from
        // another screen.
        new NumberTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The values are joined with "+" and the leading "+" is dropped, e.g. {"red","L"} gives
        // "+red+L", then "red+L".
        if (values != null && values.length > 0) {
        	String valueStr = "";
        	for (int i = 0; i < values.length; i++) {
				valueStr += "+"+values[i];
			}
        	value.setText("已选择属性："+valueStr.substring(1, valueStr.length()));
        	value.setVisibility(View.VISIBLE);
		}else{
			value.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_exit:
			this.finish();
			break;
		case R.id.detail_advice:
			// Needs a non-empty userId. The loading dialog shown here is closed in
			// AdviceTask.onPostExecute.
			if (Config.userId != null && Config.userId.length() > 0) {
				LoadDialog.getInstance().showDialog(context);
				new AdviceTask()
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				MyToast.makeText(context, "你已掉线，请重新登录！", Toast.LENGTH_LONG)
						.show();
			}
			
			break;
		case R.id.cart_top:
			Intent cartIntent = new Intent(this,ShopCartTabActivity.class);
			startActivity(cartIntent);
			break;
		case R.id.detail_attribute_text:
			// Toggles the property list and swaps the arrow drawable on the right to match.
			if (attributeList.getVisibility() == View.VISIBLE) {
				attributeList.setVisibility(View.GONE);
				attributeText.setCompoundDrawablesWithIntrinsicBounds(null,
						null, this.getResources().getDrawable(R.drawable.icon_xia), null);
			}else{
				attributeList.setVisibility(View.VISIBLE);
				attributeText.setCompoundDrawablesWithIntrinsicBounds(null,
						null, this.getResources().getDrawable(R.drawable.icon_shang), null);
			}
			break;
		case R.id.detail_ok:
			// Products with multiple properties get a cart record carrying shopId and the
			// location, handed to the bottom dialog so the user can choose. Otherwise one unit is
			// added at once, and this path is also taken while bean is still null.
			if (bean != null && bean.mulitiProps != null && bean.mulitiProps.size() > 0) {
				bean.cart = new SqlCartBean();
				bean.cart.shopId = shopId;
				bean.cart.lat = Config.LAT;
				bean.cart.lng = Config.LNG;
				bean.cart.addr = Config.ADDR;
				ShopParameterDialog pd = new ShopParameterDialog(
						this,R.style.dialog1,bean);
				Window window = pd.getWindow();
				window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		        window.setWindowAnimations(R.style.animation);
		        pd.show();
				// The width is applied after show(), so the dialog spans the full screen width.
				WindowManager m = this.getWindowManager();
		        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		        WindowManager.LayoutParams p = pd.getWindow().getAttributes(); // 获取对话框当前的参数值
		        p.width = d.getWidth(); // 宽度设置为屏幕宽度
		        System.out.println(p.width);
		        pd.getWindow().setAttributes(p);
			}else{
				// Direct add: the row uses the product id, a quantity of 1, the Config location
				// fields and Config.SHOPID, with an empty parameter string. The activity then
				// closes.
				CartManager manager = new CartManager(this);
				SqlCartBean cbean = new SqlCartBean();
				cbean._id = id;
				cbean.number = 1;
				cbean.distance = ""+Config.DISTANCE;
				cbean.loc = Config.ADDRID;
				cbean.shopId = Config.SHOPID;
				cbean.lat = Config.LAT;
				cbean.lng = Config.LNG;
				cbean.addr = Config.ADDR;
				cbean.parameter = "";
				manager.add(cbean);
				MyToast.makeText(this, "已加入购物车!", Toast.LENGTH_LONG).show();
				this.finish();
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Exposes the product id read from the "detail" extra.
	 */
	public int getId(){
		return id;
	}

	class DetailTask extends AsyncTask<String, Void, InvokeResult<ShopDetailBean>>{

		@Override
		protected InvokeResult<ShopDetailBean> doInBackground(String... params) {
			// params[0] is the product id and params[1] is the shop id.
			return HttpPara.HttpShopDetail(params[0],params[1]);
		}

		@Override
		protected void onPostExecute(InvokeResult<ShopDetailBean> result) {
			super.onPostExecute(result);
			// A null result shows msg0. A result other than "SUCCESS" leaves every view untouched.
			if (result == null) {
				MyToast.makeText(ShopDetailActivity.this,
						R.string.msg0, Toast.LENGTH_LONG).show();
			} else {
				if ("SUCCESS".equals(result.result)) {
					bean = result.data;
					// Copies key and shopId onto the bean, so that ShopParameterDialog, which
					// receives the bean, carries them.
					bean.key = key;
					bean._shopId = shopId;
					imgAdapter.SetList(bean.imgUrls);
					img.setAdapter(imgAdapter);
					// The dot count is the number of images, or 1 when the list is null or empty,
					// so dots[0] always exists.
					initDots((bean.imgUrls != null && bean.imgUrls.size() > 0) ? bean.imgUrls.size() : 1);
					img.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id) {
							// The gallery position is reduced modulo the image count, e.g. pos 7
							// with 3 images gives dot 1. The dots then swap enabled states only
							// when the index changes.
							int position = pos % ((bean.imgUrls != null && bean.imgUrls.size() > 0) ? bean.imgUrls.size() : 1);
							if (position >= 0
									&& position <= ((bean.imgUrls != null && bean.imgUrls.size() > 0) ? bean.imgUrls.size() : 1) - 1 && currentIndex != position) {
								dots[position].setEnabled(false);
								dots[currentIndex].setEnabled(true);
								currentIndex = position;
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
					name.setText(bean.name);
					// Shown price is price × rate/10, with a rate of 0 or less treated as 10 (no
					// discount). For example, 50 at rate 8 gives 40.00. Dividing by 10 always
					// terminates, so the exact divide cannot throw. The result is rounded
					// half-even to 2 places.
					price.setText("价格："
							+ new BigDecimal(""+bean.price)
									.multiply(
											new BigDecimal(bean.rate > 0 ? ""+bean.rate
													: "10").divide(new BigDecimal(10)))
							.setScale(2, BigDecimal.ROUND_HALF_EVEN).toString()
							+ "元");
					
					// When an activity name is present, the undiscounted price is also shown as
					// the original price.
					if (bean.actName != null && bean.actName.length() > 0) {
						activities.setText("活动：" + bean.actName + "(折扣" + bean.rate
								+ ")");
						old.setText("原价："
								+ new BigDecimal(""+bean.price)
										.setScale(2, BigDecimal.ROUND_HALF_EVEN).toString() + "元");
						old.setVisibility(View.VISIBLE);
					} else {
						activities.setText("");
						old.setVisibility(View.GONE);
					}
					if (bean.desc != null && bean.desc.length() > 0) {
						detail.setText("产品详情：" + bean.desc);
						detail.setVisibility(View.VISIBLE);
					}else{
						detail.setVisibility(View.GONE);
					}
					// The property section appears only when props is non-empty.
					if (bean.props != null && bean.props.size() > 0) {
						attributeLayout.setVisibility(View.VISIBLE);
						attAdapter.setList(bean.props);
					}else{
						attributeLayout.setVisibility(View.GONE);
					}
				}
			}
		}
		
	}
	 
	/**
	 * Enables and shows the first imgs children of detail_ll, then disables the first. The layout
	 * must have at least imgs ImageView children, or the cast or the index fails.
	 */
	private void initDots(int imgs) {
		LinearLayout ll = (LinearLayout)this.findViewById(R.id.detail_ll);
		dots = new ImageView[imgs];
		for (int i = 0; i < imgs; i++) {
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setEnabled(true);
			dots[i].setVisibility(View.VISIBLE);
		}
		dots[0].setEnabled(false);
	}
	 
	class NumberTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			CartManager manager = new CartManager(ShopDetailActivity.this);
			// The cart quantity is read from the database off the main thread.
			Config.NUMBER = new BigDecimal(manager.queryNumber());
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The badge shows only when the count is above 0, Config.MI is set, key is not 2 and a
			// location is known. Counts above 99 show "99+", e.g. 120.
			if(Config.NUMBER.compareTo(new BigDecimal(0)) == 1 && Config.MI && (key != 2) && (Config.LAT != 0 || Config.LNG != 0)){
				cartLayout.setVisibility(View.VISIBLE);
				if (Config.NUMBER.compareTo(new BigDecimal(99)) == 1) {
					cartText.setText("99+");
				}else{
					cartText.setText(""+Config.NUMBER);
				}
			}else{
				cartLayout.setVisibility(View.GONE);
			}
		}
		
	}

	@Override
	public void Refresh() {
		// Unlike NumberTask, this shows the badge without checking the count or the location.
		if (cartLayout.getVisibility() != View.VISIBLE && Config.MI && key!=2) {
			cartLayout.setVisibility(View.VISIBLE);
		}
		if(Config.NUMBER.compareTo(new BigDecimal(99)) == 1){
			cartText.setText("99+");
		}else{
			cartText.setText(""+Config.NUMBER);
		}
	}
	
	/**
	 * Paged refresh has no effect on this screen.
	 */
	@Override
	public void Refresh(int page) {
		
	}
	
	@SuppressWarnings("rawtypes")
	class AdviceTask extends
			AsyncTask<Void, Void, InvokeResult<ShopDetailAdviceBean>> {

		@Override
		protected InvokeResult<ShopDetailAdviceBean> doInBackground(Void... params) {
			// Requests the shop's chat contact for shopId.
			return HttpPara.HttpShopDetailAdvice(""+shopId);
		}

		@Override
		protected void onPostExecute(InvokeResult<ShopDetailAdviceBean> result) {
			super.onPostExecute(result);
			// The loading dialog is cancelled first, so it closes on every outcome.
			LoadDialog.getInstance().cancelDialog();
			if (result == null) {
				MyToast.makeText(ShopDetailActivity.this, R.string.msg0,
						Toast.LENGTH_LONG).show();
			} else {
				if ("SUCCESS".equals(result.result)) {
					// Builds the chat target from the shop user's id, avatar, nick and online
					// state, addressed to the current user. It is passed under "socket" and saved
					// through LinkmanManager.updateAdvice.
					TcpUsersBean ubean = new TcpUsersBean();
					TcpUserIdBean idbean = new TcpUserIdBean();
					idbean._id = ""+result.data._id;
					idbean.imgUrl = result.data.imgUrl;
					idbean.nick = result.data.nick;
					idbean.onOffLine = result.data.onOffLine;
					idbean.to = Config.userId;
					ubean._shopUserId = idbean;
					Intent intent = new Intent(
							context,
							AdviceSocketActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("socket", ubean);
					intent.putExtras(bundle);
					context.startActivity(intent);
					LinkmanManager manager = new LinkmanManager(context);
					manager.updateAdvice(ubean);
				} else if("7".equals(result.result)){
					MyToast.makeText(context, "没有这个店铺", Toast.LENGTH_LONG).show();
				} else {
					MyToast.makeText(context, R.string.msg2,
							Toast.LENGTH_LONG).show();
				}
			}
		}

	}
}
