/*
 * Shows the details of one shop, fetched by the shopId extra, and lets the user follow it, dial
 * its number or open it on a map. init binds the views, reads the extras and starts InfoTask.
 * InfoTask's onPostExecute fills the views, stores the shop coordinates that the map click checks,
 * and builds the discount and full-reduction sections. The follow click shows LoadDialog and runs
 * AdviceTask. On success AdviceTask disables the button, updates LinkmanManager and broadcasts
 * Config.ATTENTION_NEW both system-wide and locally. The back key and the left button both finish
 * with the same fade animation.
 */
package com.solvetra.o2o.users.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.ShopActivitiesBean;
import com.solvetra.o2o.users.bean.ShopAdviceBean;
import com.solvetra.o2o.users.bean.ShopInfoBean;
import com.solvetra.o2o.users.bean.ShopRuleBean;
import com.solvetra.o2o.users.bean.TcpUserIdBean;
import com.solvetra.o2o.users.bean.TcpUsersBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.database.LinkmanManager;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.uictrl.FlowLayout;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MyToast;
import com.solvetra.o2o.users.uictrl.RoundImageView;
import com.solvetra.o2o.users.util.AnimateFirstDisplayListener;
import com.solvetra.o2o.users.util.MathUtil;
import com.solvetra.o2o.users.util.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ClassName： ShopInfoActivity
 * Description：店铺信息
 */
public class ShopInfoActivity extends MyActivity implements View.OnClickListener {
	private RoundImageView img;// 头像
	private TextView name, time, distance, price;// 店铺名，营业时间，距离，起送价
	private TextView follow;// 关注
	private TextView phone, address;// 电话，地址
	private LinearLayout manLayout;// 满减布局
	private TextView manName, manLine;// 满减内容,隔线
	private LinearLayout rateLayout;// 优惠布局
	private FlowLayout flowLayout;// 优惠流布局
	private TextView rateLine;// 隔线

	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * shopLat and shopLng stay 0 until InfoTask reads the coordinates, so the map click takes 0,0
	 * as no location. lat and lng are the position passed in through the extras.
	 */
	private double shopLat = 0, shopLng = 0, lat = 0, lng = 0;
	private int shopId = 0;
	private String shopName = "";

	/* 程序入口 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		SDKInitializer.initialize(getApplicationContext());// 放在setContentView前面
		setContentView(R.layout.shop_info_new);
		init();
	}

	/* 控件绑定 */
	private void init() {
		findViewById(R.id.info_left).setOnClickListener(this);
		findViewById(R.id.info_mobile).setOnClickListener(this);
		findViewById(R.id.info_map).setOnClickListener(this);

		img = (RoundImageView) findViewById(R.id.info_img);
		name = (TextView) findViewById(R.id.info_name);
		time = (TextView) findViewById(R.id.info_time);
		distance = (TextView) findViewById(R.id.info_distance);
		price = (TextView) findViewById(R.id.info_price);
		follow = (TextView) findViewById(R.id.info_follow);
		follow.setOnClickListener(this);
		phone = (TextView) findViewById(R.id.info_phone);
		address = (TextView) findViewById(R.id.info_address);

		manName = (TextView) findViewById(R.id.info_man_name);
		manLayout = (LinearLayout) findViewById(R.id.info_man_layout);
		manLine = (TextView) findViewById(R.id.info_man_line);
		rateLayout = (LinearLayout) findViewById(R.id.info_rate_layout);
		flowLayout = (FlowLayout) findViewById(R.id.info_rate_flowlayout);
		rateLine = (TextView) findViewById(R.id.info_rate_line);

		/* 接受数据 */
		shopId = getIntent().getIntExtra("shopId", 0);
		// Passed on to the map screen unchanged; it is null when the extra is missing.
		shopName = getIntent().getStringExtra("shopName");
		lat = getIntent().getDoubleExtra("lat", 0);
		lng = getIntent().getDoubleExtra("lng", 0);
		/* 加载店铺信息 */
		new InfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.info_left:// 返回
			finish();
			this.overridePendingTransition(R.anim.alpha_left_in, R.anim.alpha_left_out);
			break;
		case R.id.info_follow: // 关注
			LoadDialog.getInstance().showDialog(this);
			new AdviceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		case R.id.info_mobile:// 拨打店铺电话
			// The text comes from bean.mobile, so a failed load or a shop without a number leads
			// to the toast.
			if (phone.getText().length() < 1)
				MyToast.makeText(getApplicationContext(), "没有电话号码", Toast.LENGTH_SHORT).show();
			else {
				// ACTION_DIAL only opens the dialer with the number filled in; it does not place
				// the call.
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.getText().toString().trim()));
				startActivity(intent);
			}
			break;
		case R.id.info_map:// 查看地图
			// Both coordinates are still 0 when InfoTask failed or the shop data had fewer than
			// two coordinate values.
			if (shopLat == 0 && shopLng == 0) {
				MyToast.makeText(this, "缺少地址坐标!", Toast.LENGTH_LONG).show();
				return;
			}
			intent = new Intent(this, ShopMapViewActivity.class);
			intent.putExtra("shopName", shopName);
			intent.putExtra("lat", lat);
			intent.putExtra("lng", lng);
			intent.putExtra("shopLat", shopLat);
			intent.putExtra("shopLng", shopLng);
			startActivity(intent);
			break;
		}
	}

	/* 捕获软件回退(back)按键 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A zero repeat count means a held key acts only once. Returning true consumes the key, so
		// super does not also close the screen without the animation.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			this.overridePendingTransition(R.anim.alpha_left_in, R.anim.alpha_left_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/* 店铺信息网络加载 */
	class InfoTask extends AsyncTask<Void, Void, InvokeResult<ShopInfoBean>> {
		@Override
		protected InvokeResult<ShopInfoBean> doInBackground(Void... params) {
			// shopId is 0 when the extra was absent.
			return HttpPara.HttpShopInfoNew(shopId);
		}

		@Override
		protected void onPostExecute(InvokeResult<ShopInfoBean> result) {
			super.onPostExecute(result);
			if (null == result)
				MyToast.makeText(ShopInfoActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
			else if ("SUCCESS".equals(result.result)) {
				ShopInfoBean bean = result.data;
				if (null != bean.name)
					name.setText(bean.name);
				if (null != bean.traffic && null != bean.traffic.beginTime && null != bean.traffic.endTime)
					time.setText("营业时间  " + bean.traffic.beginTime + "--" + bean.traffic.endTime);
				distance.setText(MathUtil.getDistance(bean.dis));
				price.setText(bean.basePrice + "元起送");

				// Only the exact value "on" counts as followed; in that case the button is
				// disabled so the follow request cannot be sent again.
				if ("on".equals(bean.isFollow)) {
					follow.setText("已关注");
					follow.setEnabled(false);
				} else {
					follow.setText("关注TA");
					follow.setEnabled(true);
				}

				phone.setText(bean.mobile);
				if (null != bean.address)
					address.setText(bean.address.full);
				if (null != bean.imgUrl && bean.imgUrl.length() > 0)
					ImageLoader.getInstance().displayImage(Config.ImgServer + bean.imgUrl + Config.ImgLast, img, OptionsUtil.getOptionsAdvice(), animateFirstListener);
				else
					ImageLoader.getInstance().displayImage("drawable://"+R.drawable.icon_moren, img);
				if (null != bean.address && null != bean.address.loc && bean.address.loc.size() > 1) {
					List<Double> loc = bean.address.loc;
					// The list holds longitude at index 0 and latitude at index 1; at least two
					// values are required before either is read.
					shopLng = loc.get(0);
					shopLat = loc.get(1);
				}

				/* 满减,优惠信息 */
				if (null != bean.activities && bean.activities.size() > 0) {
					String manStr = "";
					for (ShopActivitiesBean activitiesBean : bean.activities) {
						// 优惠
						if (activitiesBean._activityTypeId == 1) {
							View view = LayoutInflater.from(ShopInfoActivity.this).inflate(R.layout.shop_rate_layout, null);
							TextView rateNum = (TextView) view.findViewById(R.id.rate_num);
							TextView rateName = (TextView) view.findViewById(R.id.rate_name);
							rateNum.setText(activitiesBean.rebate + "折");
							rateName.setText(activitiesBean.name);
							flowLayout.addView(view);
						} else if (activitiesBean._activityTypeId == 2) {// 满减
							for (ShopRuleBean ruleBean : activitiesBean.rule) {
								// Each rule adds a leading comma. Rules (100,20) and (200,50)
								// build ",满100减20,满200减50", which the substring below turns into
								// "满100减20,满200减50".
								manStr = manStr + "," + "满" + ruleBean.man + "减" + ruleBean.song;
							}
						}
					}
					/* 判断是否有满减活动 */
					if (null != manStr && manStr.length() > 0) {
						manStr = manStr.substring(1);// 去掉第一个逗号
						manName.setText(manStr);
						manLayout.setVisibility(View.VISIBLE);
					} else
						manLayout.setVisibility(View.GONE);

					/* 判断是否有优惠 */
					if (flowLayout.getChildCount() > 0)
						rateLayout.setVisibility(View.VISIBLE);
					else
						rateLayout.setVisibility(View.GONE);

					/* 判断线显示问题 */
					if ((rateLayout.getVisibility() == View.VISIBLE && manLayout.getVisibility() == View.GONE)
							|| (rateLayout.getVisibility() == View.GONE && manLayout.getVisibility() == View.VISIBLE)) {
						manLine.setVisibility(View.GONE);
						rateLine.setVisibility(View.VISIBLE);
					} else if (rateLayout.getVisibility() == View.VISIBLE && manLayout.getVisibility() == View.VISIBLE) {
						manLine.setVisibility(View.VISIBLE);
						rateLine.setVisibility(View.VISIBLE);
					} else {
						manLine.setVisibility(View.GONE);
						rateLine.setVisibility(View.GONE);
					}
				} else {
					// With no activities at all, both sections and both lines are hidden.
					manLayout.setVisibility(View.GONE);
					manLine.setVisibility(View.GONE);
					rateLayout.setVisibility(View.GONE);
					rateLine.setVisibility(View.GONE);
				}
			} else
				MyToast.makeText(ShopInfoActivity.this, "服务器开小差！", Toast.LENGTH_LONG).show();
		}
	}

	/* 关注请求解析 */
	class AdviceTask extends AsyncTask<Void, Void, InvokeResult<ShopAdviceBean>> {
		@Override
		protected InvokeResult<ShopAdviceBean> doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			// "on" requests a follow of this shopId. The button is disabled afterwards, so no
			// unfollow is sent from here.
			map.put("status", "on");
			map.put("shopId", shopId);
			return HttpPara.HttpShopAdvice(map);
		}

		@Override
		protected void onPostExecute(InvokeResult<ShopAdviceBean> result) {
			super.onPostExecute(result);
			if (null == result) {
				MyToast.makeText(ShopInfoActivity.this, R.string.msg0, Toast.LENGTH_LONG).show();
			} else if ("SUCCESS".equals(result.result)) {
				follow.setText("已关注");
				follow.setEnabled(false);
				LinkmanManager manager = new LinkmanManager(ShopInfoActivity.this);
				
				// The local contact is updated only when the reply includes the shop's user. Its
				// nick is copied from the name TextView, so it is whatever InfoTask displayed, and
				// `to` is the current Config.userId.
				if(null != result.data.shopUser) {
					TcpUsersBean ubean = new TcpUsersBean();
					TcpUserIdBean idbean = new TcpUserIdBean();
					idbean.imgUrl = result.data.shopUser.imgUrl;
					idbean.nick = name.getText().toString();
					idbean.onOffLine = result.data.shopUser.onOffLine;
					idbean.to = Config.userId;
					// Concatenating with "" turns the id into a String for the bean.
					idbean._id = result.data.shopUser._id+"";
					ubean._shopUserId = idbean;
					ubean.isFollow = "on";
					manager.updateIsfollow(ubean);
				}
				Intent intent = new Intent();
				intent.setAction(Config.ATTENTION_NEW);
				ShopInfoActivity.this.sendBroadcast(intent);
				
				// The same intent also goes through LocalBroadcastManager, so receivers registered
				// either globally or locally get it.
				LocalBroadcastManager.getInstance(ShopInfoActivity.this).sendBroadcast(intent);
				
			} else {
				MyToast.makeText(ShopInfoActivity.this, R.string.msg2, Toast.LENGTH_LONG).show();
			}
			// Placed after the if chain, so the dialog shown in onClick is closed for null,
			// success and failure alike.
			LoadDialog.getInstance().cancelDialog();
		}
	}
}
