package com.solvetra.o2o.users.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.adapter.AdviceOneAdapter;
import com.solvetra.o2o.users.bean.NoticeBean;
import com.solvetra.o2o.users.bean.SystemBean;
import com.solvetra.o2o.users.bean.TcpNoticeBean;
import com.solvetra.o2o.users.bean.TcpOffLineMsgBean;
import com.solvetra.o2o.users.bean.TcpOffMsgBean;
import com.solvetra.o2o.users.bean.TcpOffOnLineBean;
import com.solvetra.o2o.users.bean.TcpOnOffLineBean;
import com.solvetra.o2o.users.bean.TcpSayBean;
import com.solvetra.o2o.users.bean.TcpSystemBean;
import com.solvetra.o2o.users.bean.TcpUserIdBean;
import com.solvetra.o2o.users.bean.TcpUsersBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.database.LinkmanManager;
import com.solvetra.o2o.users.database.NoticeManager;
import com.solvetra.o2o.users.interfaces.NullInterface;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AdviceOneFragment extends Fragment implements View.OnClickListener, NullInterface {

	private View view;

	private AdviceOneAdapter adapter;
	private ListView listView;

	private LinkmanManager manager;
	private NoticeManager noticeManager;
	private NullFragment fragment;
	/**
	 * 消息列表
	 */
	private List<TcpUsersBean> userList = new ArrayList<TcpUsersBean>();
	private FrameLayout frameLayout;

	private boolean isReceiver = true;
	private ViewStub stub;
	private boolean initboo = true;

	private ImageView left;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.advice_one_main, null);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Config.CART = false;
		Config.page = 3;
		stub = (ViewStub) view.findViewById(R.id.advice_one_viewstub);
		initboo = false;
		// 初始化
		new InitsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		Config.CART = false;
	}

	@Override
	public void onStart() {
		super.onStart();
		System.out.println("adviceOneFragement    onStart");
		if (initboo) {
			new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		fragment = (NullFragment) getChildFragmentManager().findFragmentById(R.id.advice_fragment);
		fragment.setOnNullListener(this);
		frameLayout = (FrameLayout) view.findViewById(R.id.advice_fragment_layout);
		manager = new LinkmanManager(getActivity());
		noticeManager = new NoticeManager(getActivity());
		RegReceiver();
		initboo = true;
		view.findViewById(R.id.advice_left).setOnClickListener(this);
		listView = (ListView) view.findViewById(R.id.advice_one_list);
		adapter = new AdviceOneAdapter(getActivity(), this);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClickHandle(int buttonId) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.advice_left:
			((OnLeftSelectedListener) getActivity()).onLeftSelected();
			break;
		default:
			break;
		}
	}

	/**
	 * 第一次进来还没有 初始化 如果收到消息放在此广播
	 */
	void RegReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Config.ONLINE);
		intentFilter.addAction(Config.LINKMAN);
		intentFilter.addAction(Config.SAY);
		intentFilter.addAction(Config.OFFLINE);
		intentFilter.addAction(Config.SAY_STATS);
		intentFilter.addAction(Config.OFFLINEMSG);
		intentFilter.addAction(Config.LINKMAN_ADD);
		intentFilter.addAction(Config.ORDER_NOTICE);
		intentFilter.addAction(Config.NOTICE_OFFORDERMSG);
		intentFilter.addAction(Config.ANNOUNCE_NOTIFY);
		intentFilter.addAction(Config.NOTICE_OFFANNOUNCEMSG);
		// 注册完之后把 变量 isReceiver = false
		if (isReceiver) {
			if (getActivity() != null)
				getActivity().registerReceiver(broadcastReceiver, intentFilter);
			isReceiver = false;
		}

	}

	void UnRegReceiver() {
		if (!isReceiver) {
			getActivity().unregisterReceiver(broadcastReceiver);
			isReceiver = true;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UnRegReceiver();
	}

	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Config.ONLINE)) {
				TcpOffOnLineBean offOnLineBean = (TcpOffOnLineBean) intent.getSerializableExtra(Config.ONLINE);
				for (TcpUsersBean bean : userList) {
					if (bean._shopUserId._id.equals(offOnLineBean.from)) {
						bean._shopUserId.onOffLine = offOnLineBean.status;
						adapter.notifyDataSetChanged();
						break;
					}
				}

			}
			if (action.equals(Config.LINKMAN)) {
				// 需要在主线程加载时完成 广播 返回来的数据
				new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			}

			if (action.equals(Config.SAY)) {

				TcpSayBean sayBean = (TcpSayBean) intent.getSerializableExtra(Config.SAY);
				boolean boo = true;// 判断信息是否存在列表中
				for (TcpUsersBean bean : userList) {
					if (bean._shopUserId._id.equals(sayBean.from)) {
						bean._shopUserId.number++;
						bean._shopUserId.signature = sayBean.msg;
						bean.chatDate = sayBean.respDate;
						adapter.notifyDataSetChanged();
						boo = false;
						break;
					}

				}

				// 这是在没有进行初始化的时候有消息过来 直接收到消息 不做保存处理 直接操作数据 往上面顶起一个item
				if (boo) {
					LinkmanManager linkmanManager = new LinkmanManager(context);
					TcpUsersBean usersBean = linkmanManager.queryId(sayBean.from, sayBean.to);

					if (usersBean != null) {
						usersBean._shopUserId.number = 1;
						usersBean._shopUserId.signature = sayBean.msg;
						usersBean.chatDate = sayBean.respDate;
						adapter.addTopBean(usersBean);
					}
				}

			}
			// 下订单/付款 消息广播
			if (action.equals(Config.ORDER_NOTICE)) {
				NoticeBean orderNotice = (NoticeBean) intent.getSerializableExtra(Config.ORDER_NOTICE);

				boolean boo = true;// 判断信息是否存在列表中
				for (TcpUsersBean bean : userList) {
					if (bean._shopUserId._id.equals(Config.TcpNotice)) {
						boo = false;
						bean._shopUserId.number++;
						bean._shopUserId.signature = "您购买的" + orderNotice.data.product.name + Config.Types[orderNotice.data.status._id];
						bean.chatDate = orderNotice.data.createTime;
						adapter.notifyDataSetChanged();
						break;
					}

				}

				// 这是在没有进行初始化的时候有消息过来 直接收到消息 不做保存处理 直接操作数据 往上面顶起一个item
				if (boo) {

					TcpUsersBean bean = new TcpUsersBean();
					TcpUserIdBean idBean = new TcpUserIdBean();

					if (orderNotice != null) {// 订单通知
						bean.chatDate = orderNotice.data.createTime;
						idBean.signature = "您购买的" + orderNotice.data.product.name + Config.Types[orderNotice.data.status._id];
						idBean.number = 1;
					} else {
						idBean.signature = "还没有通知哦！";
						idBean.number = 0;
					}
					bean.isFollow = "off";
					bean.page = 2;
					idBean.nick = "订单提醒";
					idBean.onOffLine = "on";
					idBean._id = "订单提醒"; // id作为key 也 作为头像

					bean._shopUserId = idBean;
					adapter.addTopBean(bean);
				}

			}
			// 订单/付款 离线消息
			if (action.equals(Config.NOTICE_OFFORDERMSG)) {
				TcpNoticeBean offAdviceMsg = (TcpNoticeBean) intent.getSerializableExtra(Config.NOTICE_OFFORDERMSG);

				boolean boo = true;// 判断信息是否存在列表中
				Config.adviceNum += offAdviceMsg.msgs.size();
				int number = offAdviceMsg.msgs.size();
				for (TcpUsersBean bean : userList) {

					if (bean._shopUserId._id.equals(Config.TcpNotice)) {
						boo = false;
						bean._shopUserId.number += number;

						bean._shopUserId.signature = "您购买的" + offAdviceMsg.msgs.get(number - 1).product.name
								+ Config.Types[offAdviceMsg.msgs.get(number - 1).status._id];
						bean.chatDate = offAdviceMsg.msgs.get(number - 1).createTime;
						adapter.notifyDataSetChanged();
						break;
					}

				}
				if (boo) {// 如果消息不存在则顶上去一个item
					TcpUsersBean bean1 = new TcpUsersBean();
					TcpUserIdBean useridBean1 = new TcpUserIdBean();
					if (offAdviceMsg != null) {
						bean1.chatDate = offAdviceMsg.msgs.get(number - 1).createTime;
						useridBean1.signature = "您购买的" + offAdviceMsg.msgs.get(number - 1).product.name
								+ Config.Types[offAdviceMsg.msgs.get(number - 1).status._id];
						useridBean1.number = number;
					} else {
						useridBean1.signature = "还没有通知哦！";
						useridBean1.number = 0;
					}
					bean1.isFollow = "off";
					bean1.page = 2;
					useridBean1.nick = "订单提醒";
					useridBean1.onOffLine = "on";
					useridBean1._id = "订单提醒"; // id作为key 也 作为头像
					bean1._shopUserId = useridBean1;
					adapter.addTopBean(bean1);
				}
			}
			// 平台公告广播
			if (action.equals(Config.ANNOUNCE_NOTIFY)) {
				SystemBean sysBean = (SystemBean) intent.getSerializableExtra(Config.ANNOUNCE_NOTIFY);

				boolean boo = true;// 判断信息是否存在列表中
				for (TcpUsersBean bean : userList) {
					if (bean._shopUserId._id.equals("平台公告")) {
						boo = false;
						bean._shopUserId.number++;
						bean._shopUserId.signature = sysBean.msg;
						bean.chatDate = sysBean.createTime;
						adapter.notifyDataSetChanged();
						break;
					}

				}
				if (boo) {// 如果消息不存在则顶上去一个item
					TcpUsersBean bean1 = new TcpUsersBean();
					TcpUserIdBean useridBean1 = new TcpUserIdBean();
					if (sysBean != null) {
						bean1.chatDate = sysBean.createTime;
						useridBean1.signature = sysBean.msg;
						useridBean1.number = 1;
					} else {
						useridBean1.signature = "还没有通知哦！";
						useridBean1.number = 0;
					}
					bean1.isFollow = "off";
					bean1.page = 3;
					useridBean1.nick = "平台公告";
					useridBean1.onOffLine = "on";
					useridBean1._id = "平台公告"; // id作为key 也 作为头像
					bean1._shopUserId = useridBean1;
					adapter.addTopBean(bean1);
				}

			}
			// 平台公告离线消息
			if (action.equals(Config.NOTICE_OFFANNOUNCEMSG)) {
				TcpSystemBean offSyStembean = (TcpSystemBean) intent.getSerializableExtra(Config.NOTICE_OFFANNOUNCEMSG);

				boolean boo = true;// 判断信息是否存在列表中
				int number = offSyStembean.msgs.size();
				for (TcpUsersBean bean : userList) {

					if (bean._shopUserId._id.equals("平台公告")) {
						boo = false;
						bean._shopUserId.number += offSyStembean.msgs.size();
						bean._shopUserId.signature = offSyStembean.msgs.get(number - 1).msg;
						bean.chatDate = offSyStembean.msgs.get(number - 1).createTime;
						adapter.notifyDataSetChanged();
						break;
					}

				}
				if (boo) {// 如果消息不存在则顶上去一个item
					TcpUsersBean bean1 = new TcpUsersBean();
					TcpUserIdBean useridBean1 = new TcpUserIdBean();
					if (offSyStembean != null) {
						bean1.chatDate = offSyStembean.msgs.get(number - 1).createTime;
						useridBean1.signature = offSyStembean.msgs.get(number - 1).msg;
						useridBean1.number = number;
					} else {
						useridBean1.signature = "还没有通知哦！";
						useridBean1.number = 0;
					}
					bean1.isFollow = "off";
					bean1.page = 3;
					useridBean1.nick = "平台公告";
					useridBean1.onOffLine = "on";
					useridBean1._id = "平台公告"; // id作为key 也 作为头像
					bean1._shopUserId = useridBean1;
					adapter.addTopBean(bean1);
				}
			}
			if (action.equals(Config.OFFLINE)) {
				TcpOnOffLineBean offBean = (TcpOnOffLineBean) intent.getSerializableExtra(Config.OFFLINE);
				for (TcpUsersBean bean : userList) {
					if (bean._shopUserId._id.equals(offBean.from)) {
						bean._shopUserId.onOffLine = offBean.status;
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
			if (action.equals(Config.SAY_STATS)) {

			}
			// 离线消息广播
			if (action.equals(Config.OFFLINEMSG)) {
				TcpOffLineMsgBean offBean = (TcpOffLineMsgBean) intent.getSerializableExtra(Config.OFFLINEMSG);
				if (offBean.msgs != null) {
					for (TcpOffMsgBean bean : offBean.msgs) {
						for (TcpUsersBean usersBean : userList) {
							if (bean.to.equals(usersBean._shopUserId._id)) {
								usersBean._shopUserId.number += bean.msgs.size();
							}
						}
					}
				}
			}

			if (action.equals(Config.LINKMAN_ADD)) {

			}
			SetShop();
		}
	};

	/**
	 * 是否有消息，没有则显示空页面
	 */
	public void SetShop() {
		if (adapter != null && adapter.getCount() > 0) {
			if (fragment != null && fragment.isAdded())
				frameLayout.setVisibility(View.GONE);
		} else {
			fragment.newInstance(R.drawable.null_advice, "暂无相关消息", "");
			frameLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	/**
	 * 异步初始化
	 */
	class InitTask extends AsyncTask<Void, Void, List<TcpUsersBean>> {

		@Override
		protected List<TcpUsersBean> doInBackground(Void... params) {
			userList = manager.queryMsg();
			int num = 0;
			if (userList != null && userList.size() > 0) {
				for (int i = 0; i < userList.size(); i++) {
					int n = userList.get(i)._shopUserId.number;
					num += n + userList.get(i)._shopUserId.offnumber;
				}
				Config.adviceNum = num;
			} else {
				Config.adviceNum = 0;
			}
			return userList;
		}

		@Override
		protected void onPostExecute(List<TcpUsersBean> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			adapter.SetList(result);
			SetShop();
		}
	}

	/**
	 * 异步初始化
	 */
	class InitsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The screen was left during the wait, so there is nothing to build.
			if (getActivity() == null)
				return;
			stub.inflate();
			init();
			new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			initboo = true;

		}
	}
}
