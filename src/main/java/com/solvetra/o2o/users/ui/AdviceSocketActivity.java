/*
 * Shows one chat conversation with the shop user passed in the "socket" intent extra, backed by
 * local tables and a socket client. InitTask loads stored history and pending offline messages off
 * the main thread, and PullTask pages in older history when the list is scrolled to its top. Sent
 * messages appear at once with load=true, are saved locally and emitted as "say"; a SAY_STATS
 * broadcast with the same msgId clears that flag. Broadcasts registered in onCreate and
 * unregistered in onDestroy update online status and add incoming messages, and onPause writes the
 * last message back to the linkman row.
 */
package com.solvetra.o2o.users.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.adapter.ChatMsgViewAdapter;
import com.solvetra.o2o.users.bean.AdviceHttpBean;
import com.solvetra.o2o.users.bean.ShopAdviceBean;
import com.solvetra.o2o.users.bean.TcpOffLineMsgBean;
import com.solvetra.o2o.users.bean.TcpOffMsgBean;
import com.solvetra.o2o.users.bean.TcpOffMsgsBean;
import com.solvetra.o2o.users.bean.TcpOffOnLineBean;
import com.solvetra.o2o.users.bean.TcpOnOffLineBean;
import com.solvetra.o2o.users.bean.TcpSayBean;
import com.solvetra.o2o.users.bean.TcpStatEmitBean;
import com.solvetra.o2o.users.bean.TcpStatsBean;
import com.solvetra.o2o.users.bean.TcpUsersBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.database.LinkmanManager;
import com.solvetra.o2o.users.database.OffmsgManager;
import com.solvetra.o2o.users.database.SayManager;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.library.emoji.FaceRelativeLayout;
import com.solvetra.o2o.users.library.emoji.ParseMsgUtil;
import com.solvetra.o2o.users.service.BasicExample;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.MyToast;
import com.solvetra.o2o.users.util.DateTimeUtil;
import com.solvetra.o2o.users.util.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdviceSocketActivity extends MyActivity implements OnClickListener {
	private ListView list;//聊天区域
	private View view;
	private TextView name;//用户名
	private TextView onoffline;//用户是否在线
	private ImageView exit;//退出
	private EditText edit;//聊天框
	private Button send;//发送
	private TextView advice;//关注
	/**
	 * Messages known to this screen; sends and incoming SAY broadcasts append here, InitTask
	 * replaces it with the queried history, and SAY_STATS matching and the onPause summary read
	 * its last element.
	 */
	List<TcpSayBean> listBean = new ArrayList<TcpSayBean>();//聊天集合
	/**
	 * True means the receiver is not registered; RegReceiver and UnRegReceiver flip it so neither
	 * registers or unregisters twice.
	 */
	boolean isReceiver = true;//标记是否注册广播
	private TcpUsersBean userBean = new TcpUsersBean();//传值用user
	private Context context;
	private RelativeLayout ll_facechoose;//表情布局
	private FaceRelativeLayout mFaceRelativeLayout;
	private ChatMsgViewAdapter adapter;
	private LinkmanManager linManager;
	/**
	 * Read from the "socketpage" extra; 0 hides the follow button, any other value shows it.
	 */
	private int page = 0;
	BasicExample basicExample;
	private OffmsgManager offmsgManager;
	private SayManager sayManager;//本地查询数据库

	public View listBottom;
	public TextView foottext;//提示信息
	public ProgressBar progressbar;//加载
	/**
	 * Gates PullTask: cleared when a pull starts and set again only through SetFoot(true), so one
	 * pull runs at a time and pulling stops once a batch comes back short.
	 */
	public boolean listboo = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advice_socket);
		context = this;
		init();
		RegReceiver();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Cleared on every start, including each return to this screen from another activity.
		Config.CART = false;
	}

	private void init() {
		view=findViewById(R.id.ll_facechoose);
		name = (TextView) findViewById(R.id.socket_name);
		onoffline = (TextView) findViewById(R.id.socket_onoffline);
		exit = (ImageView) findViewById(R.id.socket_exit);
		exit.setOnClickListener(this);
		ll_facechoose = (RelativeLayout) findViewById(R.id.ll_facechoose);
		mFaceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
		list = (ListView) findViewById(R.id.socket_list);
		// The footer layout is added as a header, so it sits at list position 0 above the oldest
		// message; PullTask offsets its scroll restore by this view.
		listBottom = LayoutInflater.from(this).inflate(
				R.layout.listview_bottom, null);
		foottext = (TextView) listBottom.findViewById(R.id.bottom_text);
		progressbar = (ProgressBar) listBottom
				.findViewById(R.id.bottom_progress);
		list.addHeaderView(listBottom);
		listBottom.setBackgroundResource(R.color.white);
		list.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滑动到顶部，进行加载数据
				if (view.getFirstVisiblePosition() == 0) {
					if (listboo) {
						listboo = false;
						new PullTask().execute();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		advice = (TextView) findViewById(R.id.socket_advice);
		advice.setOnClickListener(this);
		list.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mFaceRelativeLayout.hideFaceView();
				return false;
			}
		});
		edit = (EditText) findViewById(R.id.socket_edit);
		edit.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter with non-empty text sends the message with the same steps as the send
				// button, except that no trailing space is appended.
				if (keyCode == KeyEvent.KEYCODE_ENTER && edit.length() > 0) {
					((InputMethodManager) AdviceSocketActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(AdviceSocketActivity.this
									.getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					// The send time in milliseconds doubles as the message id that a later
					// SAY_STATS acknowledgement is matched against.
					long dateLong = DateTimeUtil
							.getCurrentMillis();
					TcpSayBean bean = new TcpSayBean();
					bean.to = userBean._shopUserId._id;
					bean.from = userBean._shopUserId.to;
					bean.msg = ParseMsgUtil.convertToMsg(edit.getEditableText(),AdviceSocketActivity.this);
					bean.userTypeId = Config.userTypeId;
					bean.onOffLine = "on";
					bean.isComMeg = true;
					bean.imgUrl = userBean._shopUserId.imgUrl;
					bean.msgId = dateLong;
					Log.e("asocket1", "socket=" + dateLong);
					// Marks the message as pending until the SAY_STATS handler finds its msgId and
					// clears it.
					bean.load = true;
					listBean.add(bean);
					adapter.notifyDataSetChanged();
					// Stored locally before the emit, so the message is kept even if it is never
					// acknowledged.
					sayManager.addFrom(bean);
					AdviceHttpBean hBean = new AdviceHttpBean();
					hBean.from = userBean._shopUserId.to;
					hBean.to = userBean._shopUserId._id;
					hBean.msg = ParseMsgUtil.convertToMsg(edit.getEditableText(),AdviceSocketActivity.this);
					hBean.userTypeId = Config.userTypeId;
					// Same millisecond value as bean.msgId, sent as a string so the
					// acknowledgement can be paired with the displayed bean.
					hBean.msgId = dateLong + "";
					Log.e("asocket2", "socket=" + dateLong);
					System.out.println(JsonUtil.toJSON(hBean));
					basicExample.sendEmit("say", hBean);
					System.out.println("edit="+edit.getText());
					// Cleared only after both convertToMsg calls, since each reads the current
					// editable text.
					edit.setText("");
					list.setSelection(adapter.getCount());
				}
				return isReceiver;
			}
		});
		send = (Button) findViewById(R.id.btn_send);
		send.setOnClickListener(this);
		basicExample = BasicExample.getInstance(this);
		// Replaces the default bean; everything below and the tasks dereference its _shopUserId,
		// so the extra has to be present.
		userBean = (TcpUsersBean) getIntent().getSerializableExtra("socket");
		if ("on".equals(userBean.isFollow)) {
			advice.setText("已关注");
		} else {
			advice.setText("关注");
		}
		name.setText(userBean._shopUserId.nick);
		if ("on".equals(userBean._shopUserId.onOffLine)) {
			onoffline.setText("在线");
		} else {
			onoffline.setText("离线");
		}
		// The adapter must exist before InitTask starts, because its progress updates write into
		// it.
		adapter = new ChatMsgViewAdapter(this);
		list.setAdapter(adapter);
		// Dismissed in InitTask.onPostExecute, or by AdviceTask if that finishes first.
		LoadDialog.getInstance().showDialog(context);
		page = getIntent().getIntExtra("socketpage", 0);
		if (page == 0) {
			advice.setVisibility(View.INVISIBLE);
		} else {
			advice.setVisibility(View.VISIBLE);
		}
		// Runs on the thread pool so it does not wait behind other tasks on the default serial
		// executor.
		new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onClick(View v) {
		System.out.println("tue="+(v.getId()!=R.id.socket_edit));
		switch (v.getId()) {
		case R.id.socket_exit:
			finish();
			break;
		case R.id.socket_advice:
			new AdviceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		case R.id.btn_send:
			long dateLong = DateTimeUtil.getCurrentMillis();
			TcpSayBean bean = new TcpSayBean();
			bean.to = userBean._shopUserId._id;
			bean.from = userBean._shopUserId.to;
			// The trailing space is appended here and in the emitted text, but not on the
			// Enter-key path.
			bean.msg = ParseMsgUtil.convertToMsg(edit.getEditableText(),this)+" ";
			bean.userTypeId = Config.userTypeId;
			bean.onOffLine = "on";
			bean.isComMeg = true;
			bean.imgUrl = userBean._shopUserId.imgUrl;
			bean.msgId = dateLong;
			bean.load = true;
			listBean.add(bean);
			adapter.notifyDataSetChanged();
			sayManager.addFrom(bean);
			AdviceHttpBean hBean = new AdviceHttpBean();
			hBean.from = userBean._shopUserId.to;
			hBean.to = userBean._shopUserId._id;
			hBean.msg = ParseMsgUtil.convertToMsg(edit.getEditableText(),this)+" ";
			hBean.userTypeId = Config.userTypeId;
			hBean.msgId = dateLong + "";
			basicExample.sendEmit("say", hBean);
			edit.setText("");
			list.setSelection(adapter.getCount());
			break;
		default:
			break;
		}
	}

	/**
	 * 广播
	 */
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(android.content.Context context, Intent intent) {
			String action = intent.getAction();
			// Status changes are applied only when they come from the peer of this conversation;
			// others are ignored.
			if (action.equals(Config.ONLINE)) {
				Log.e("ONLINE", "socket=ONLINE");
				TcpOffOnLineBean bean = (TcpOffOnLineBean) intent
						.getSerializableExtra(Config.ONLINE);
				if (userBean._shopUserId._id
						.equals(bean.from)) {
					if ("on".equals(bean.status)) {
						onoffline.setText("在线");
					} else {
						onoffline.setText("离线");
					}
					adapter.notifyDataSetChanged();
				}
			}
			if (action.equals(Config.LINKMAN)) {
				
			}
			if (action.equals(Config.SAY)) {
				TcpSayBean bean = (TcpSayBean) intent
						.getSerializableExtra(Config.SAY);
				Log.e("bean", "bean"+bean.from+"msg="+bean.msg);
				// Incoming beans carry no avatar, so the peer's image is set before the filter
				// below.
				bean.imgUrl = userBean._shopUserId.imgUrl;
				// Shown only if sent by this peer to this conversation's own id; messages from
				// other chats are dropped here.
				if (bean.from.equals(userBean._shopUserId._id) && bean.to.equals(userBean._shopUserId.to)){
					listBean.add(bean);
					adapter.notifyDataSetChanged();
				}
			}
			if (action.equals(Config.OFFLINE)) {
				Log.e("OFFLINE", "socket=OFFLINE");
				TcpOnOffLineBean bean = (TcpOnOffLineBean) intent
						.getSerializableExtra(Config.OFFLINE);
				if (userBean._shopUserId._id
						.equals(bean.from)) {
					if ("on".equals(bean.status)) {
						onoffline.setText("在线");
					} else {
						onoffline.setText("离线");
					}
					adapter.notifyDataSetChanged();
				}
			}
			if (action.equals(Config.SAY_STATS)) {
				Log.e("SAY_STATS", "socket=SAY_STATS");
				TcpStatsBean bean = (TcpStatsBean) intent.getSerializableExtra(Config.SAY_STATS);
				// Linear search for the first bean whose msgId equals the acknowledged one; with
				// no match nothing changes and no refresh happens.
				for (TcpSayBean sayBean : listBean) {
					if (sayBean.msgId == bean.msgId) {
						sayBean.respDate = bean.respDate;
						sayBean.load = false;
						Log.e("aaau", "usmsgId="+sayBean.msgId +"  mmsgId" + bean.msgId);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
			if (action.equals(Config.OFFLINEMSG)) {
				Log.e("OFFLINMSG", "socket=OFFLINEMSG");
				TcpOffLineMsgBean ads = (TcpOffLineMsgBean) intent
						.getSerializableExtra(Config.OFFLINEMSG);
				// Only batches from this peer are shown; their count is added to number so
				// InitTask's history query size follows the unread count.
				for (TcpOffMsgBean bean : ads.msgs) {
					if (userBean._shopUserId._id
							.equals(bean.from)) {
						userBean._shopUserId.number += bean.msgs.size();
						for (TcpOffMsgsBean msgBean : bean.msgs) {
							TcpSayBean sayBean = new TcpSayBean();
							sayBean.from = bean.from;
							sayBean.to = Config.userId;
							sayBean.msg = msgBean.msg;
							sayBean.respDate = msgBean.date;
							// Each offline message gets its arrival time as msgId rather than an
							// id from the server.
							sayBean.msgId = DateTimeUtil.getCurrentMillis();
							adapter.addChatMsgEntity(sayBean);
							adapter.notifyDataSetChanged();
							// Stored with addTo, the incoming counterpart of the addFrom used for
							// sent messages.
							sayManager.addTo(sayBean);
						}
					}
				}
				// The offline-message acknowledgement is emitted for every OFFLINEMSG broadcast,
				// whether or not any batch matched this peer.
				TcpStatEmitBean statEmitBean = new TcpStatEmitBean();
				statEmitBean.from = userBean._shopUserId._id;
				statEmitBean.to = Config.userId;
				basicExample.sendEmit("offlineMsg_stat", statEmitBean);
			}
		};
	};

	void RegReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Config.ONLINE);
		filter.addAction(Config.LINKMAN);
		filter.addAction(Config.SAY);
		filter.addAction(Config.OFFLINE);
		filter.addAction(Config.SAY_STATS);
		filter.addAction(Config.OFFLINEMSG);
		// Registers only while not yet registered, so a second call leaves a single registration.
		if (isReceiver) {
			Log.e("AdviceSocket","注册广播");
			registerReceiver(broadcastReceiver, filter);
			isReceiver = false;
		}
	}

	void UnRegReceiver() {
		if (!isReceiver) {
			unregisterReceiver(broadcastReceiver);
			isReceiver = true;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onRestoreInstanceState can put the same list back after recreation.
		outState.putSerializable("listBean", (Serializable) listBean);
		// Writes the last message as the conversation summary: its text and respDate, or msgId
		// when respDate is 0 (respDate 0, msgId 5000 gives 5000); an empty list writes "" and 0.
		if (linManager != null)
			linManager.update(userBean._shopUserId._id,
					userBean._shopUserId.to,"0",listBean.size()>0?listBean.get(listBean.size()-1).msg:"",listBean.size()>0?(listBean.get(listBean.size()-1).respDate>0?listBean.get(listBean.size()-1).respDate:listBean.get(listBean.size()-1).msgId):0);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		// Replaces the field only; the adapter still holds whatever list it was given.
		listBean = (List<TcpSayBean>) savedState.getSerializable("listBean");
	}

	@Override
	public void onPause() {
		super.onPause();
		// linManager is created inside InitTask, so this update is skipped until that task has
		// reached it.
		if (listBean!=null&&userBean!=null&&linManager!=null) {
			linManager.update(userBean._shopUserId._id,
							userBean._shopUserId.to,"0",listBean.size()>0?listBean.get(listBean.size()-1).msg:"",listBean.size()>0?(listBean.get(listBean.size()-1).respDate>0?listBean.get(listBean.size()-1).respDate:listBean.get(listBean.size()-1).msgId):0);
		}
		// offmsgManager is made by InitTask, which may not have run yet.
		if (userBean != null && offmsgManager != null) {
			// The offline messages were copied into the say table by InitTask, so their stored
			// copies are removed on leaving the screen.
			offmsgManager.delete(userBean._shopUserId._id,
					Config.userId);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("aaa", "destroy");
		// Undoes the registration made in onCreate; the guard inside keeps it from unregistering
		// twice.
		UnRegReceiver();
	}

	class AdviceTask extends AsyncTask<Void, Void, InvokeResult<ShopAdviceBean>> {

		@Override
		protected void onPostExecute(InvokeResult<ShopAdviceBean> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			// A null result is treated as no response at all and shown with msg0; a non-SUCCESS
			// result shows msg2 instead.
			if (result == null) {
				MyToast.makeText(AdviceSocketActivity.this,
						R.string.msg0, Toast.LENGTH_LONG).show();
			} else if ("SUCCESS".equals(result.result)) {
				// The server's returned follow state, not the requested one, sets the label and
				// the linkman row for this peer.
				if ("on".equals(result.data.isFollow)) {
					advice.setText("已关注");
					LinkmanManager manager = new LinkmanManager(context);
					manager.updateIsfollow(userBean._shopUserId._id, Config.userId,"on");
				} else {
					LinkmanManager manager = new LinkmanManager(context);
					manager.updateIsfollow(userBean._shopUserId._id, Config.userId,"off");
					advice.setText("关注");
				}
			} else {
				MyToast.makeText(context, R.string.msg2, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected InvokeResult<ShopAdviceBean> doInBackground(
				Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			// The current label decides the request: "关注" (not followed) asks to follow, any other
			// text asks to unfollow.
			if ("关注".equals(advice.getText().toString())) {
				map.put("status", "on");
			} else {
				map.put("status", "off");
			}
			// 被关注店铺id
			map.put("shopId", userBean._shopUserId._shopId);
			return HttpPara.HttpShopAdvice(map);
		}

	}

	class InitTask extends AsyncTask<Void, Object, Void> {
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			System.out.println("count=" + adapter.getCount());
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			// Code 1 delivers the initial history and the peer's image; code 2 appends offline
			// messages below it.
			switch ((Integer) values[0]) {
			case 1:
				adapter.setList((List<TcpSayBean>) values[1]);
				adapter.setUserImg((String) values[2]);
				// 20 is the default page size, so a full page means older history may remain and
				// pulling stays enabled.
				if (adapter.getCount() >= 20) {
					SetFoot(true);
				} else {
					SetFoot(false);
				}
				break;
			case 2:
				adapter.addListBottom((List<TcpSayBean>)values[1]);
				break;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			sayManager = new SayManager(AdviceSocketActivity.this);
			offmsgManager = new OffmsgManager(AdviceSocketActivity.this);
			// A count of 0 falls back to 20 messages; a larger unread count loads that many
			// instead.
			if (userBean._shopUserId.number == 0) {
				userBean._shopUserId.number = 20;
			}
			// Assigned on the background thread, then handed to the adapter through
			// publishProgress on the main thread.
			listBean = sayManager.queryNumber(userBean._shopUserId.number,userBean._shopUserId._id, userBean._shopUserId.to);
			publishProgress(1, listBean, userBean._shopUserId.imgUrl);
			linManager = new LinkmanManager(AdviceSocketActivity.this);
			List<TcpSayBean> msgList = offmsgManager.query(userBean._shopUserId._id, Config.userId);
			if (msgList!=null&&!msgList.isEmpty()) {
				publishProgress(2, msgList);
				// Offline messages are written into the say table before the acknowledgement is
				// emitted, so they stay in history after onPause deletes them.
				sayManager.write(msgList);
				TcpStatEmitBean statEmitBean = new TcpStatEmitBean();
				statEmitBean.from = userBean._shopUserId._id;
				statEmitBean.to = Config.userId;
				basicExample.sendEmit("offlineMsg_stat", statEmitBean);
			}
			Log.e("close", "adapter.Count->" + adapter.getCount());
			// Resets the linkman row with "0", an empty message and the chat date carried in the
			// user bean.
			linManager.update(userBean._shopUserId._id,userBean._shopUserId.to,"0","",userBean.chatDate);
			return null;
		}
	}

	class PullTask extends AsyncTask<Void, Void, List<TcpSayBean>> {

		@Override
		protected void onPostExecute(List<TcpSayBean> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (result != null) {
				adapter.addList(result);
				// A batch of 20 or more keeps pulling enabled; a shorter batch marks the end of
				// history.
				if (result.size() >= 20) {
					SetFoot(true);
				} else {
					SetFoot(false);
				}
				// Keeps the previously top message in place: it moves down by result.size rows, so
				// selection goes there at its old pixel offset. With the header first at top -10
				// and 40 high, top becomes 30 and pos 1; 20 results select row 21 at 30.
				View v = list.getChildAt(0);
				int top = (v == null) ? 0 : v.getTop();
				int pos = list.getFirstVisiblePosition();
				if (list.getFirstVisiblePosition() == 0) {
					top += listBottom.getHeight();
					pos++;
				}
				list.setSelectionFromTop(result.size() + pos, top);
			} else {
				SetFoot(false);
			}
		}

		@Override
		protected List<TcpSayBean> doInBackground(Void... params) {
			// The adapter's current count is the offset, so each pull fetches the entries older
			// than those already shown.
			return sayManager.query(adapter.getCount(),userBean._shopUserId._id, userBean._shopUserId.to);
		}

	}

	/**
	 * Shows the loading spinner and text when more may be pulled, otherwise the end-of-history
	 * text, and sets the pull gate to match.
	 */
	public void SetFoot(boolean boo) {
		listboo = boo;
		if (boo) {
			progressbar.setVisibility(View.VISIBLE);
			foottext.setText("正在加载");
		} else {
			progressbar.setVisibility(View.GONE);
			foottext.setText("没有更多");
		}
	}
}
