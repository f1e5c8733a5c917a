/*
 * Drives an order confirmation screen. Cart shops from the intent are trimmed to checked products,
 * totalled per shop and sorted, then sent with a location to fetch each shop's delivery window and
 * reduction rules, the default address and any order-level promotion. A chain of AsyncTasks
 * carries this: InitTask starts InitLocTask, whose result fills the time spinner, and each spinner
 * selection runs SpinnerItemTask, which splits shops into those deliverable at the chosen time and
 * the rest and recomputes the payable amount. The ok button runs CartokTask, which posts the
 * deliverable shops as an order. The flags spinner_boo and okboo keep one recompute and one submit
 * in flight, and the static addBean and onstart let onStart reload the address row.
 */
package com.solvetra.o2o.users.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.adapter.ShopNewCartokAdapter;
import com.solvetra.o2o.users.bean.AddrBean;
import com.solvetra.o2o.users.bean.CartokNewLocBean;
import com.solvetra.o2o.users.bean.CartokNewProductBean;
import com.solvetra.o2o.users.bean.CartokNewShoppingcarBean;
import com.solvetra.o2o.users.bean.ShopActivitiesBean;
import com.solvetra.o2o.users.bean.ShopCartBean;
import com.solvetra.o2o.users.bean.ShopCartProBean;
import com.solvetra.o2o.users.bean.ShopCartokFailBean;
import com.solvetra.o2o.users.bean.ShopCartokInitBean;
import com.solvetra.o2o.users.bean.ShopCartokPromotionsBean;
import com.solvetra.o2o.users.bean.ShopCartokTimeBean;
import com.solvetra.o2o.users.bean.ShopCartokTrafficsBean;
import com.solvetra.o2o.users.bean.ShopRuleBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.database.CartManager;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.uictrl.CartDialog;
import com.solvetra.o2o.users.uictrl.MyToast;
import com.solvetra.o2o.users.util.AnimateFirstDisplayListener;
import com.solvetra.o2o.users.util.JsonUtil;
import com.solvetra.o2o.users.util.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCartokNewActivity extends MyActivity implements
		View.OnClickListener {
	/**
	 * When set, the next onStart reloads the address row from the static addBean and clears it;
	 * the shown code only reads and clears it.
	 */
	public static boolean onstart = false;
	private Context context;
	private ImageView exit;// 退出
	private TextView ok;

	// 收货地址
	public static AddrBean addBean = new AddrBean();// 地址

	/**
	 * -1 means no usable address, and the ok button refuses to submit while it holds -1; it takes
	 * the _id of any loaded address that has a name.
	 */
	public int addrId = -1;
	private TextView addr;
	private TextView name;
	private TextView phone;
	private LinearLayout layout;

	private TextView price;// 支付金额
	/**
	 * prices, nums, delis and manPrice are reset and summed over the deliverable shops by each
	 * SpinnerItemTask run, then read on the UI thread to show the payable amount.
	 */
	private BigDecimal prices = new BigDecimal(0);// 价格
	private BigDecimal nums = new BigDecimal(0);// 数量

	/**
	 * delis sums delivery fees of deliverable shops not marked manzu; manPrice sums the amounts
	 * (rule.song) of their reduction rules.
	 */
	private BigDecimal delis = new BigDecimal(0);
	private BigDecimal manPrice = new BigDecimal(0);
	
	
	/**
	 * df prints hours and money with up to two decimals and no padding; df0 pads minutes to two
	 * digits, so 9 hours and 5 minutes print as "9:05".
	 */
	DecimalFormat df = new DecimalFormat("#####0.##");
	DecimalFormat df0 = new DecimalFormat("####00.##");

	private ExpandableListView listtrue;
	private ExpandableListView listfalse;
	private ShopNewCartokAdapter adaptertrue;
	private ShopNewCartokAdapter adapterfalse;
	/**
	 * bean first holds every shop from the intent, then only shops with checked products after
	 * InitTask; beantrue and beanfalse are rebuilt on each selection as the shops inside and
	 * outside the chosen delivery window.
	 */
	List<ShopCartBean> bean;
	List<ShopCartBean> beantrue;
	List<ShopCartBean> beanfalse;

	// 配送时间
	public String[] SPINNER_TIME;
	/**
	 * Index 0 of its labels is immediate delivery; the others are "H:MM" slot labels from
	 * SPINNER_TIME, which SpinnerItemTask and CartokTask parse back into seconds.
	 */
	private Spinner spinner;
	
	private TextView addresstext;//地址文字
	public LinearLayout layout_false;
	public TextView layout_true;
	private ImageView img;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_cartok_new);
		context = ShopCartokNewActivity.this;
		// init looks up views, so it must follow setContentView.
		init();
	}

	private void init() {
		exit = (ImageView) findViewById(R.id.cartok_exit);
		exit.setOnClickListener(this);
		ok = (TextView) findViewById(R.id.cartok_ok);
		ok.setOnClickListener(this);
		addr = (TextView) findViewById(R.id.cartok_addr);
		phone = (TextView) findViewById(R.id.cartok_phone);
		name = (TextView) findViewById(R.id.cartok_name);
		layout = (LinearLayout) findViewById(R.id.cartok_layout);
		layout.setOnClickListener(this);
		price = (TextView) findViewById(R.id.cartok_price);
		// The intent must carry a non-empty serialized List<ShopCartBean> under "shopcartok",
		// since element 0 is read at once for the address text.
		bean = (List<ShopCartBean>) getIntent().getSerializableExtra("shopcartok");
		
		addresstext=(TextView) findViewById(R.id.cartok_address_text);
		addresstext.setText(bean.get(0).cart.addr + "附近");

		listtrue=(ExpandableListView) findViewById(R.id.cartok_list_true); 
		// The second argument tells the two adapters apart: 1 for the deliverable list, 0 for the
		// undeliverable one.
		adaptertrue = new ShopNewCartokAdapter(ShopCartokNewActivity.this,1);
		listtrue.setAdapter(adaptertrue);

		listfalse=(ExpandableListView) findViewById(R.id.cartok_list_false); 
		adapterfalse = new ShopNewCartokAdapter(ShopCartokNewActivity.this,0);
		listfalse.setAdapter(adapterfalse);

		spinner = (Spinner) findViewById(R.id.cartok_spinner);
		layout_true=(TextView) findViewById(R.id.cartok_layout_true);
		layout_false=(LinearLayout) findViewById(R.id.cartok_layout_false);
		img=(ImageView) findViewById(R.id.cartok_img);

		spinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int i, long id) {
						// spinner_boo is false while a SpinnerItemTask runs, so selections made
						// then start no new task; that task's onPostExecute sets it back. i is the
						// selected index, 0 meaning immediate delivery.
						if(spinner_boo){
							spinner_boo=false;
							new SpinnerItemTask().executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, i);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// Loading runs as InitTask, then InitLocTask, then the first spinner selection.
		new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// 设置头像
		if (Config.TOU != null && Config.TOU.length() > 0) {
			// Config.TOU is the avatar path placed between the image server prefix and suffix;
			// without it a default icon is shown.
			ImageLoader.getInstance().displayImage(
					Config.ImgServer + Config.TOU + Config.ImgLast, img,
					OptionsUtil.getOptionsAdviceOval(), animateFirstListener);
		} else {
			img.setImageResource(R.drawable.icon_moren);
		}
	}

	/** +++++++++++++++++++++++++++++导入数据+++++++++++++++++++++++++++++++++ **/
	class InitTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Nothing happens on the UI thread here; InitLocTask is started from doInBackground and
		 * handles the reply.
		 */
		@Override
		protected void onPostExecute(Void result) {

		}

		@Override
		protected Void doInBackground(Void... params) {
			// The TypeToken keeps the generic type List<ShopCartBean> for deserialization.
			bean = JsonUtil.paraseObject(JsonUtil.toJSON(bean),
					new TypeToken<List<ShopCartBean>>() {
					}.getType());
			// 去除不确认的商品和店铺
			for (int i = 0; i < bean.size(); i++) {
				ShopCartBean cbean = bean.get(i);
				for (int j = 0; j < cbean.products.size(); j++) {
					ShopCartProBean pbean = cbean.products.get(j);
					// Unchecked products are removed; j-- makes the product that slid into slot j
					// get checked too. A shop left empty is removed the same way with i--.
					if (!pbean.check) {
						cbean.products.remove(j);
						j--;
					}
				}
				if (cbean.products.size() < 1) {
					bean.remove(i);
					i--;
				}
			}

			// 初始化总价和总数
			for (int i = 0; i < bean.size(); i++) {
				ShopCartBean cbean = bean.get(i);
				// priceBig sums priceTotalBig and numBig sums the counts, e.g. lines of 12.5 and
				// 7.5 with counts 1 and 2 give priceBig 20 and numBig 3; rule choice, sorting and
				// the totals use them.
				cbean.priceBig = new BigDecimal(0);
				cbean.numBig = new BigDecimal(0);
				for (int j = 0; j < cbean.products.size(); j++) {
					ShopCartProBean pbean = cbean.products.get(j);
					cbean.priceBig = cbean.priceBig.add(pbean.priceTotalBig);
					cbean.numBig = cbean.numBig.add(new BigDecimal(
							pbean.number));
				}
			}

			// Highest goods total plus delivery fee first, so the first shop is the one that later
			// carries the order-level promotion.
			Collections.sort(bean, new ComparatorValues());// 排序
			
			//整理地址参数
			List<Double> loc=new ArrayList<Double>();
			List<Integer> shopIds=new ArrayList<Integer>();
			for (ShopCartBean shopcart : bean) {
				shopIds.add(shopcart.shopId);
			}
			// The location is [lng, lat] from the first shop's cart; if filtering left no shop,
			// get(0) throws here.
			loc.add(ShopCartokNewActivity.this.bean.get(0).cart.lng);
			loc.add(ShopCartokNewActivity.this.bean.get(0).cart.lat);
			
			//获取店铺时间和促销规则
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("loc", loc);
			map.put("shopIds", shopIds);
			// The request runs in its own task; this one returns at once.
			new InitLocTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,map);
			return null;
		}
	}
	
	  /**--------------------get初始化配送时间、默认地址和满减规则--------------*/
	 class InitLocTask extends AsyncTask<Map<String, Object>, Void, InvokeResult<ShopCartokInitBean>> {
		    @Override
		    protected void onPostExecute(InvokeResult<ShopCartokInitBean> result) {
		    	  super.onPostExecute(result);
				  if(result==null){
					  MyToast.makeText(ShopCartokNewActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
				  }else{
					  // A result code of "1" is shown as a database error; only "SUCCESS" goes on
					  // to fill the screen.
					  if("1".equals(result.result)){
						  MyToast.makeText(ShopCartokNewActivity.this, "数据库异常,请稍后重试", Toast.LENGTH_LONG).show();
					  }else{
						  if("SUCCESS".equals(result.result)){
							    // An address with a non-empty name is shown and its _id becomes
							    // addrId; otherwise the row prompts to set one and addrId keeps
							    // its value.
							    addBean=result.data.address;
								//初始化收货地址
								if (addBean != null&&addBean.name!=null&&addBean.name.length()>0) {
									name.setText(addBean.name);
									phone.setText(addBean.mobile);
									addr.setText(addBean.address);
									addrId = addBean._id;
									phone.setVisibility(View.VISIBLE);
									addr.setVisibility(View.VISIBLE);
								} else {
									phone.setText("设置地址");
									name.setVisibility(View.GONE);
									addr.setVisibility(View.GONE);
								}
								// SPINNER_TIME was filled in doInBackground on success, so it is
								// ready here; once the spinner reports a selection, the listener
								// in init runs SpinnerItemTask.
								ArrayAdapter<String> adapter = new ArrayAdapter<String>(ShopCartokNewActivity.this,R.layout.shop_cartok_new_spinner_item,SPINNER_TIME);
								adapter.setDropDownViewResource(R.layout.shop_cartok_new_spinner_item);
								spinner.setAdapter(adapter);
								// promotions and isControl are replaced only when the reply
								// carries a promotion; otherwise they keep null and 0.
								if(result.data.promotions!=null){
									promotions=result.data.promotions;
									isControl=result.data.isControl;
								}
						  }else{
							  MyToast.makeText(context,"服务器异常",Toast.LENGTH_LONG).show();
						  }
					  }
				  }
		    }
		    @Override
		    protected InvokeResult<ShopCartokInitBean> doInBackground(Map<String, Object>... params) {
		    	// Shop matching and time parsing run here, off the UI thread, before onPostExecute
		    	// sees the result.
		    	InvokeResult<ShopCartokInitBean> result=HttpPara.HttpCartInitLoc(params[0]);
		    	if(result!=null){
		    		if("SUCCESS".equals(result.result)){
		            	//店铺时间和满减规则
						  	for(int i=0;i<bean.size();i++){
						  		ShopCartBean shopcart=bean.get(i);
						  		for(int j=0;j<result.data.traffics.size();j++){
							  		ShopCartokTrafficsBean traffics=result.data.traffics.get(j);
							  		// Each shop takes the traffics entry with the same shop id; a
							  		// shop without a match keeps the rule, activity and times it
							  		// already had.
							  		if(shopcart.shopId==traffics._shopId){
							  			//满减规则
							  			ShopActivitiesBean activitiesBean=traffics.activity;
							  			if(activitiesBean!=null&&activitiesBean.rule!=null&&activitiesBean.rule.size()>0){
							  				List<ShopRuleBean> ruleBeanList=activitiesBean.rule;
							  				// Rules are ordered by threshold (man), highest first,
							  				// so the first one the shop total reaches is the
							  				// largest met: rules 50 and 30 with a total of 40 pick
							  				// 30, and a total under 30 sets no rule.
							  				Collections.sort(ruleBeanList, new ActivitiesValues());
							  				for(ShopRuleBean ruleBean : ruleBeanList){
							  					if(shopcart.priceBig.compareTo(new BigDecimal(ruleBean.man))>=0){
							  						shopcart.rule=ruleBean;
							  						break;
							  					}
							  				}
							  			}
							  			shopcart.activity=traffics.activity;
							  			// Times arrive as "HH:MM" and become seconds after
							  			// midnight: "09:30" gives 9*3600 + 30*60 = 34200. The
							  			// fixed substrings need two-digit hours and minutes.
							  			shopcart.beginTime=Long.parseLong(traffics.beginTime.substring(0, 2)) * 60 * 60+Long.parseLong(traffics.beginTime.substring(3, 5)) * 60;
							  			shopcart.endTime=Long.parseLong(traffics.endTime.substring(0, 2)) * 60 * 60+Long.parseLong(traffics.endTime.substring(3, 5)) * 60;
							  		}
							  	}
						  	}
						  	//初始化默认配送时间
							if (result.data.deliveryTimes!= null) {
								ShopCartokTimeBean times=result.data.deliveryTimes;
								// Both ends count: begin 32400 (9:00), end 36000 (10:00) and
								// interval 1800 give 3 slots, "9:00", "9:30" and "10:00", after
								// the immediate entry at index 0.
								int nums = (int) ((times.endTime - times.beginTime) / times.interval+1);
								int time = (int) times.beginTime;
								SPINNER_TIME = new String[nums+1];
								SPINNER_TIME[0] = "立即送达";
								for (int i = 1; i < nums+1; i++) {
									// Hours come from integer division by 3600, minutes from the
									// remainder over 60, padded by df0.
									SPINNER_TIME[i] = df.format(time / 3600) + ":" + df0.format((time % 3600) / 60);
									time += result.data.deliveryTimes.interval;
								}
							} else {
								// Without delivery times only immediate delivery is offered.
								SPINNER_TIME = new String[1];
								SPINNER_TIME[0] = "立即送达";
							}
						}
		    	}
		    	return result;
		    }
	 }
	 
	 /**--------------------get获取默认地址---------------------------------------*/
	 class LocTask extends AsyncTask<String, Void, InvokeResult<AddrBean>> {
		    /**
		     * Fetches the default address for the given parameter; unlike InitLocTask it hides the
		     * phone instead of the name when none is set, and a result of "2" changes nothing.
		     */
		    @Override
		    protected void onPostExecute(InvokeResult<AddrBean> result) {
		    	  super.onPostExecute(result);
				  if(result==null){
					  MyToast.makeText(ShopCartokNewActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
				  }else{
					  if("2".equals(result.result+"")){
					  }else if("SUCCESS".equals(result.result)){
						    addBean=result.data;
							//初始化收货地址
							if (addBean != null&&addBean.name!=null&&addBean.name.length()>0) {
								name.setText(addBean.name);
								phone.setText(addBean.mobile);
								addr.setText(addBean.address);
								addrId = addBean._id;
								phone.setVisibility(View.VISIBLE);
								addr.setVisibility(View.VISIBLE);
							} else {
								name.setText("设置地址");
								phone.setVisibility(View.GONE);
								addr.setVisibility(View.GONE);
							}
					  }else{
						  MyToast.makeText(context,"服务器异常",Toast.LENGTH_LONG).show();
					  }
				  }
		    }
		    @Override
		    protected InvokeResult<AddrBean> doInBackground(String... params) {
		    	return HttpPara.HttpCartLoc(params[0]);
		    }
	 }

	 /**------------------时间选择事件------------**/
	 boolean spinner_boo=true;
	 /**
	  * Works out the split and totals for a slot index in doInBackground, then shows price and
	  * lists in onPostExecute; CartokTask reads beantrue and starts only while spinner_boo is
	  * true.
	  */
	 class SpinnerItemTask extends AsyncTask<Integer, Void, Void> {
		 @Override
		 protected void onPostExecute(Void result) {
			 super.onPostExecute(result);
			 BigDecimal promotionsBig=new BigDecimal(0);
			 String promotionsStr;
			 // The promotion is capped by the first deliverable shop: with priceBig 30, a rule
			 // amount of 5 and isControl not 1 the base is 25, so a promotion of 10 takes 10 and
			 // one of 40 takes 25; with isControl 1 the rule amount is not deducted from the base.
			 if(promotions==null||promotions._id==0){
				 promotionsStr="";
			 }else{
				 BigDecimal Big=new BigDecimal(0);
				 if(beantrue!=null&&beantrue.size()>0){
					 ShopCartBean cbean=beantrue.get(0);
					 if(isControl!=1&&cbean.rule!=null&&cbean.rule.song!=0&&cbean.rule.man!=0){
						 Big=cbean.priceBig.subtract(new BigDecimal(cbean.rule.song)); 
					 }else{
						 Big=cbean.priceBig;
					 }
				 }
				 BigDecimal proBig=new BigDecimal(promotions.price);
				 if(Big.compareTo(proBig)==1){
					 promotionsBig=proBig; 
				 }else{
					 promotionsBig=Big;
				 }
				 // promotions._id picks the label from promotionsList, which has entries for ids 1
				 // and 2.
				 promotionsStr= " - "+promotionsList[promotions._id]+"立减"+df.format(proBig)+"元:￥"+df.format(promotionsBig);
			 }
			 String deliProStr="";
			 if (delis.compareTo(new BigDecimal(0)) == 1) {
				 deliProStr=" + 配送费:￥" + df.format(delis);
			 }
			 
			 // Payable is goods plus delivery, minus promotion and reductions, e.g. 50 + 5 - 10 -
			 // 5 = 40.
			 BigDecimal priceBigDecimal=prices.add(delis).subtract(promotionsBig).subtract(manPrice);
			 price.setText("应付金额:￥"+df.format(priceBigDecimal));
			 
			 if(beantrue.size()>0){
				 layout_true.setVisibility(View.VISIBLE);
				 listtrue.setVisibility(View.VISIBLE);
			 }else{
				 layout_true.setVisibility(View.GONE);
				 listtrue.setVisibility(View.GONE);
			 }
			 if(beanfalse.size()>0){
				 layout_false.setVisibility(View.VISIBLE);
				 listfalse.setVisibility(View.VISIBLE);
			 }else{
				 layout_false.setVisibility(View.GONE);
				 listfalse.setVisibility(View.GONE);
			 }
			 
			 
			 // The lists reach the adapters here, on the UI thread, right before they are shown.
			 adaptertrue.SetList(beantrue);
			 adapterfalse.SetList(beanfalse);
			 // Deliverable shops are shown expanded, the others collapsed.
			 for(int i=0;i<beantrue.size();i++){
				 listtrue.expandGroup(i);
			 }
			 for(int i=0;i<beanfalse.size();i++){
				 listfalse.collapseGroup(i);	 
			 }
			 adapterfalse.notifyDataSetChanged();
			 adaptertrue.notifyDataSetChanged();
			 
			 // Set only after the adapters hold the new lists, which re-enables selections and
			 // submitting.
			 spinner_boo=true;
		 }
		 @Override
		 protected Void doInBackground(Integer... params) {
			 int time = 0;//配送时间
			 
			 int i = params[0];
			 // Index 0 leaves time at 0 and puts every shop in beantrue. Other labels become
			 // seconds, the two characters after the colon being minutes, so "9:30" gives 34200.
			 if (i != 0) {
				 time = Integer.parseInt(SPINNER_TIME[i].substring(0, 
			                SPINNER_TIME[i].indexOf(":"))) * 60 * 60
			                + Integer.parseInt(SPINNER_TIME[i].substring(
			                        SPINNER_TIME[i].indexOf(":") + 1,
			                        SPINNER_TIME[i].indexOf(":") + 3)) * 60;
			 }
			 beantrue=new ArrayList<ShopCartBean>();
			 beanfalse=new ArrayList<ShopCartBean>();
			 
			 nums = new BigDecimal(0);
			 prices = new BigDecimal(0);
			 delis = new BigDecimal(0);
			 manPrice=new BigDecimal(0);
			 
			 for (int j = 0; j < bean.size(); j++) {
				 ShopCartBean cbean = bean.get(j);
				 // A shop is undeliverable when the time is before its beginTime or after its
				 // endTime; times equal to either bound count as deliverable.
				 if(i!=0&&(bean.get(j).beginTime > time
						 || cbean.endTime < time)){
					 beanfalse.add(cbean);
				 }else{
					 beantrue.add(cbean);
					 nums = nums.add(cbean.numBig);
					 prices = prices.add(cbean.priceBig);
					 // Shops marked manzu add no delivery fee.
					 if (!cbean.manzu) {
						 delis = delis.add(new BigDecimal(cbean.deliPrice));
					 }
					 //有单店铺时拥有优惠券时不出现减免
					 if(beantrue.size()==1&&isControl==1&&promotions!=null&&promotions._id!=0){
					 }else{
						 // Reached unless this is the first deliverable shop with isControl 1 and
						 // a promotion present; that shop's rule amount then stays out of
						 // manPrice, as CartokTask leaves its rule out of the order.
						 if(cbean.rule!=null&&cbean.rule.song!=0){
							 manPrice=manPrice.add(new BigDecimal(cbean.rule.song));
						 }
					 }
				 }
			 }
			 return null;
		 }
	 }

	/** +++++++++++++++++++++++++++++++++onclick+++++++++++++++++++++++++++++ **/
	protected void onStart() {
		super.onStart();
		// Only when the static onstart flag is set is the row reloaded from the static addBean.
		if (onstart) {
			System.out.println("地址");
			onstart = false;
			if (addBean != null&&addBean.name!=null&&addBean.name.length()>0) {
				name.setText(addBean.name);
				phone.setText(addBean.mobile);
				addr.setText(addBean.address);
				addrId = addBean._id;
				name.setVisibility(View.VISIBLE);
				addr.setVisibility(View.VISIBLE);
			} else {
				phone.setText("设置地址");
				name.setVisibility(View.GONE);
				addr.setVisibility(View.GONE);
				// No address is shown, so none is sent either.
				addrId = -1;
			}
		}	
		// Config.CART is cleared on every start, whether or not the address was reloaded.
		Config.CART=false;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle bundle;
		switch (v.getId()) {
		case R.id.cartok_layout:
			// The address row opens AddrActivity with the current addBean under "addr"; onStart
			// reloads the row from addBean when onstart is set.
			intent=new Intent(this, AddrActivity.class);
			bundle=new Bundle();
			bundle.putSerializable("addr", addBean);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.cartok_exit:
			finish();
			break;
		case R.id.cartok_ok:
			if (addrId == -1) {
				MyToast.makeText(ShopCartokNewActivity.this,
						"请填写收货地址！", Toast.LENGTH_LONG).show();
			} else {
				// This flag blocks a second submit while an order is in flight. It is reset only
				// on failure, so after success the button stays inactive. While a recompute is
				// still sorting the shops (spinner_boo false), or before the first one, a tap does
				// nothing.
				if(okboo&&spinner_boo&&beantrue!=null){
					okboo=false;
					new CartokTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
			break;
		}

	}

	/** +++++++++++++++++++++++++++++++++比较器+++++++++++++++++++++++++++++ **/
	public final class ComparatorValues implements Comparator<ShopCartBean> {
		@Override
		public int compare(ShopCartBean object1, ShopCartBean object2) {
			// Orders shops by goods total plus delivery fee (zero when manzu), highest first;
			// intValue drops the fraction, so 12.9 and 12.1 compare equal and keep their order
			// under the stable Collections.sort.
			int s1 = (object1.priceBig.add(new BigDecimal(
					object1.manzu?0:object1.deliPrice))
					).intValue();
			int s2 = (object2.priceBig.add(new BigDecimal(
					object2.manzu?0:object2.deliPrice))
					).intValue();
			int re = 0;
			if (s1 < s2)
				re = 1;
			if (s1 > s2)
				re = -1;
			return re;
		}
	}
	public final class ActivitiesValues implements Comparator<ShopRuleBean> {
		@Override
		public int compare(ShopRuleBean object1, ShopRuleBean object2) {
			// Orders rules by threshold man, highest first, which the rule lookup in InitLocTask
			// relies on.
			double s1 = object1.man;
			double s2 = object2.man;
			int re = 0;
			if (s1 < s2)
				re = 1;
			if (s1 > s2)
				re = -1;
			return re;
		}
	}

	/** +++++++++++++++++++++++++++++++clean+++++++++++++++++++++++++++++++ **/
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds the order from beantrue in doInBackground and posts it; onPostExecute reports the
	 * reply and cleans the local cart.
	 */
	private class CartokTask extends
			AsyncTask<Void, Void, InvokeResult<List<ShopCartokFailBean>>> {

		@Override
		protected void onPostExecute(InvokeResult<List<ShopCartokFailBean>> result) {
			super.onPostExecute(result);
			if (result == null) {
				MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG)
						.show();
				okboo=true;
			} else {
				if ("SUCCESS".equals(result.result)) {
					CartManager cManager = new CartManager(context);
					// 不合格商品
					if (result.data != null && result.data.size() > 0) {
						// For each returned entry with status 5, every product of the deliverable
						// shop with that id is deleted from the local cart, keyed by product id,
						// first comProp id ("" when none) and cart address.
						for (ShopCartokFailBean fail : result.data) {
							for (ShopCartBean shopcart : beantrue) {
								if (fail.shopId == shopcart.shopId
										&& fail.status == 5) {
									for (ShopCartProBean probean : shopcart.products) {
										String cpropId="";
										if(probean.comProps!=null&&probean.comProps.size()>0){
											cpropId=probean.comProps.get(0)._id;
										}
										cManager.delete(probean._id,cpropId,shopcart.cart.addr);
									}
								}
							}
						}
					}
					
					// The order notice goes out as both a global and a local broadcast, then
					// CartDialog shows the returned list, which may be null or empty.
					Intent intent = new Intent();
					intent.setAction(Config.ORDER_NOTICE_NEW);
					context.sendBroadcast(intent);
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
					CartDialog cartDialog = new CartDialog(context, R.style.cart_dialog,
							result.data);
					cartDialog.show();
				}else{
					MyToast.makeText(context, R.string.msg2, Toast.LENGTH_LONG).show();
					okboo=true;
				}
				
			}
		}

		@Override
		protected InvokeResult<List<ShopCartokFailBean>> doInBackground(Void... params) {
        	 CartokNewLocBean loc=new CartokNewLocBean();
        	 // loc comes from the first deliverable shop's cart; with none it is sent with its
        	 // default fields.
        	 if(beantrue!=null&&beantrue.size()>0){
        		 ShopCartBean bean=beantrue.get(0);
        		 if(bean!=null&&bean.cart!=null){
    				  loc.abbr=bean.cart.addr;
    				  loc.lng=bean.cart.lng;
    				  loc.lat=bean.cart.lat;
        		 }
        	 }
        	 
        	 
        	 List<CartokNewShoppingcarBean> shoppingcarList=new ArrayList<CartokNewShoppingcarBean>();
        	 // Each deliverable shop becomes one entry: delivery fee only when not manzu, comments
        	 // only when non-empty, and one product line per product with count, id and first
        	 // comProp id.
        	 for(int i=0;i<beantrue.size();i++){
        		 ShopCartBean shopcart=beantrue.get(i);
        		 CartokNewShoppingcarBean shoppingcartBean=new CartokNewShoppingcarBean();
        		 shoppingcartBean.shopId=shopcart.shopId;
        		 if(!shopcart.manzu){
        			 shoppingcartBean.deliPrice=shopcart.deliPrice;
        		 }
        		 
        		 if(shopcart.message!=null&&shopcart.message.length()>0){
        			 shoppingcartBean.comments=shopcart.message;
        		 }
        		 
        		 shoppingcartBean.products=new ArrayList<CartokNewProductBean>();
        		 for(ShopCartProBean probean:shopcart.products){
        			 CartokNewProductBean product=new CartokNewProductBean();
        			 product.num=probean.number;
        			 product.productId=probean._id;
        			 if(probean.comProps!=null&&probean.comProps.size()>0){
        				 product.cpropId=probean.comProps.get(0)._id;
        			 }
        			 shoppingcartBean.products.add(product);
        		 }
        		 
        		 // The first shop's rule is left out when isControl is 1 and a promotion exists,
        		 // as in SpinnerItemTask; otherwise a rule with a non-zero amount goes in with _id
        		 // 3, song as price and man as threshold.
        		 if(i==0&&isControl==1&&promotions!=null&&promotions._id!=0){
        		 }else{
        			 if(shopcart.rule!=null&&shopcart.rule.song!=0){
        				 if(shoppingcartBean.promotions==null){
        					 shoppingcartBean.promotions= new ArrayList<ShopCartokPromotionsBean>();
        				 }
        				 ShopRuleBean ruleBean=shopcart.rule;
     					 ShopCartokPromotionsBean promotionsBean=new ShopCartokPromotionsBean();
     					 promotionsBean._id=3;
     					 promotionsBean.price=ruleBean.song;
     					 promotionsBean.man=new Double(ruleBean.man);
     					 shoppingcartBean.promotions.add(promotionsBean);
        			 }
        		 }
        		 shoppingcarList.add(shoppingcartBean);
        	 }
        	 
        	 // An order-level promotion goes to index 0 of the first shop's promotion list, ahead
        	 // of any rule entry.
        	 if(promotions==null||promotions._id==0){
        	 }else if(shoppingcarList!=null&&shoppingcarList.size()>0){
        		 if(shoppingcarList.get(0).promotions==null){
        			 shoppingcarList.get(0).promotions= new ArrayList<ShopCartokPromotionsBean>();
        		 }
        		 shoppingcarList.get(0).promotions.add(0, promotions);
        	 }
        	 
        	 // The spinner is read again here; index 0 sends no deliveryTime, and a label such as
        	 // "9:30" is sent as 34200.
        	 int spinnerPosition=spinner.getSelectedItemPosition();
        	 long spinnerValue=0;
        	 String spinnerStr;
        	 if(spinnerPosition!=0){
     				try {
     					spinnerStr=spinner.getSelectedItem().toString();
     					// If the label does not parse, the catch resets the position so the order is
     					// sent without a deliveryTime.
     					spinnerValue=Long.parseLong(spinnerStr.substring(0, spinnerStr.indexOf(":"))) * 60 * 60
     							+ Long.parseLong(spinnerStr.substring(spinnerStr.indexOf(":") + 1)) * 60;
     				} catch (Exception e) {
     					spinnerPosition=0;
     					System.out.println("整形转换异常:"+e.getMessage());
     				}
        	 }
        	 
        	 
        	 // loc and shoppingCar travel as JSON strings, alongside addrId, payment fixed at 1
        	 // and, for a chosen slot, deliveryTime in seconds after midnight.
        	 Map<String, Object> map = new HashMap<String, Object>();
        	 map.put("loc",JsonUtil.toJSON(loc));
        	 map.put("addrId",addrId);
        	 map.put("payment",1);
        	 if(spinnerPosition!=0){
        		 map.put("deliveryTime", spinnerValue);
        	 }
        	 map.put("shoppingCar",JsonUtil.toJSON(shoppingcarList));
        	 
   		     return HttpPara.HttpCartokNew(map);
		}
	}
	
	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	
	
	/**
	 * Set by InitLocTask; null or an _id of 0 means no order-level promotion.
	 */
	public ShopCartokPromotionsBean promotions;
	public int isControl=0;
	/**
	 * Indexed by promotions._id; entry 0 is empty.
	 */
	public String[] promotionsList={"","首单","每日首单"};
	/**
	 * True while no submit is running.
	 */
	boolean okboo=true;
}
