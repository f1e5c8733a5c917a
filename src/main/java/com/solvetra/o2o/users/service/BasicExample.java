/*
 * Keeps one process-wide Socket.IO connection to the API server and turns each incoming server
 * event into local database writes plus Android broadcasts. getInstance builds a single
 * BasicExample that holds the context from the first call. connect either reconnects the existing
 * static socket or builds it, registers every event listener and connects, all on a new thread.
 * Incoming JSON payloads are parsed with Gson into bean types, stored through the manager classes,
 * and re-sent as Intents limited to this package, often also through LocalBroadcastManager.
 * sendEmit sends outgoing commands, quitSocket disconnects, and a forced-offline event runs
 * LogoutTask and closes the connection.
 */
package com.solvetra.o2o.users.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;
import com.solvetra.o2o.users.R;
import com.solvetra.o2o.users.bean.AdviceHttpBean;
import com.solvetra.o2o.users.bean.NoticeBean;
import com.solvetra.o2o.users.bean.SystemBean;
import com.solvetra.o2o.users.bean.TcpLinkmanBean;
import com.solvetra.o2o.users.bean.TcpNoticeBean;
import com.solvetra.o2o.users.bean.TcpOffLineMsgBean;
import com.solvetra.o2o.users.bean.TcpOffOnLineBean;
import com.solvetra.o2o.users.bean.TcpOnOffLineBean;
import com.solvetra.o2o.users.bean.TcpOnlineBean;
import com.solvetra.o2o.users.bean.TcpSayBean;
import com.solvetra.o2o.users.bean.TcpStatEmitBean;
import com.solvetra.o2o.users.bean.TcpStatsBean;
import com.solvetra.o2o.users.bean.TcpSystemBean;
import com.solvetra.o2o.users.bean.TcpUserBean;
import com.solvetra.o2o.users.bean.TcpUsersBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.core.MyApplication;
import com.solvetra.o2o.users.database.LinkmanManager;
import com.solvetra.o2o.users.database.NoticeManager;
import com.solvetra.o2o.users.database.OffmsgManager;
import com.solvetra.o2o.users.database.SayManager;
import com.solvetra.o2o.users.database.SystemManager;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.uictrl.MyToast;
import com.solvetra.o2o.users.util.JsonUtil;
import com.solvetra.o2o.users.util.SoundUtil;

import java.io.UnsupportedEncodingException;

/**
 * tcp连接的使用方法
 */
public class BasicExample {

	/**
	 * Static, so every caller shares one connection. It is null until the first connect builds it.
	 * quitSocket closes it but leaves the reference set, so a later connect reuses this object and
	 * its already registered listeners instead of building a new one.
	 */
	public static Socket socket;
	/**
	 * Only the say_stats handler uses this shared manager; the other handlers create a fresh
	 * manager for each event.
	 */
	private SayManager sayManager;
	static BasicExample basicExample;
	private Context context;
	/**
	 * synchronized so two threads cannot both see null and create two instances. Only the first
	 * call's context is stored; contexts passed in later calls are ignored.
	 */
	public static synchronized BasicExample getInstance(Context context) {//第一步：写一个获取对象的方法，返回对象
    	System.out.println("BasicExample");
        if (basicExample == null) {
        	basicExample = new BasicExample(context);
        }
        return basicExample;
    }
	
    /**
     * The stored context is used by every listener for SharedPreferences, the database managers
     * and the broadcasts.
     */
    private BasicExample(Context context) {//第二步：使用缩小构造方法的修饰范围等手段来避免外部类通过构造方法直接生成对象的方式。
        this.context = context;
        sayManager = new SayManager(context);
    }
    
    
    /**
     * Each call starts a new thread and returns at once. A failure while building the socket is
     * caught and printed, and nothing is reported to the caller.
     */
    public void connect(){
    	System.out.println("BasicExample");
        new Thread(new Runnable() {
			@Override
			public void run() {
				// An existing socket is only reconnected; its listeners stay registered from the
				// first build.
				if(socket != null){
					socket.connect();
				}else{
					System.out.println("msg:connect");
			    	try {
			    		socket = IO.socket(Config.ApiServer);
			    		
				        // This runs on every successful connect, including reconnects. It first
				        // deletes stored offline messages, then reads the saved login and
				        // announces this user as online. When either saved value is missing, the
				        // empty-string defaults make the check fail and nothing is sent.
				        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
				            @Override
				            public void call(Object... args) {
				            	
				            	//连接时删除上次未推送成功的消息
				            	OffmsgManager offmsgManager = new OffmsgManager(context);
								offmsgManager.delete();
				            	
								SharedPreferences sp = context.getSharedPreferences(Config.USER_PHONE, Context.MODE_PRIVATE);
								//取出数据
								Config.userId = sp.getString("userId", "");
								Config.userTypeId = sp.getString("userTypeId", "");
				            	if(!"".equals(Config.userId) && !"".equals(Config.userTypeId)){
				            		TcpOnlineBean bean = new TcpOnlineBean();
						            bean.userTypeId = Config.userTypeId;
						            bean.userId = Config.userId;
				            		// "online4mc" does not match any named branch in sendEmit, so
				            		// the bean goes through the generic JSON-splitting path there.
				            		basicExample.sendEmit("online4mc",bean);
				            	}else{
				            		System.out.println("登录有问题");
				            	}
				            }
				        }).on("event", new Emitter.Listener() {
				            @Override
				            public void call(Object... args) {
								System.out.println("event=<<" + (args != null && args.length > 0 ? args[0].toString() : ""));
				            }
				        }).on("linkman", new Emitter.Listener() {//联系人列表
				            @Override
				            public void call(Object... args) {
								System.out.println("linkman1=<<" + (args != null && args.length > 0 ? args[0].toString() : ""));
								if(args != null && args.length > 0){
			                		Gson gson = new Gson();//json库
									TcpLinkmanBean bean = gson.fromJson(args[0].toString(), TcpLinkmanBean.class);//字符串转对象
									LinkmanManager manager = new LinkmanManager(context);
									// The manager is called with the same users list before
									// writeTcp writes it.
									manager.delete(bean.users);
									manager.writeTcp(bean.users);
									//通知
									NoticeManager noticeManager = new NoticeManager(context);
									NoticeBean noticeBean = noticeManager.queryNew();
									if(noticeBean != null){
										// Passes 0 as the count argument here; offOrderMsg passes
										// the number of messages it received.
										manager.addNotice(noticeBean,0);
									}else{
										manager.removeOrder();
									}
									//系统
									SystemManager systemManager = new SystemManager(context);
									SystemBean systemBean = systemManager.queryNew();//查找第一个
									if(systemBean != null){
										manager.addSystem(systemBean,0);
									}else{
										manager.removeNotice();
									}
									// setPackage restricts the global broadcast to receivers in
									// this app.
									Intent linkmanIntent = new Intent();
									linkmanIntent.setAction(Config.LINKMAN);//将接收的信息发给应用广播
									linkmanIntent.setPackage(context.getPackageName());
									Bundle bundle = new Bundle();
									bundle.putSerializable(Config.LINKMAN,bean);
									linkmanIntent.putExtras(bundle);
									context.sendBroadcast(linkmanIntent);
								}
				            }
				        }).on("say", new Emitter.Listener() {//Tcp 聊天消息
				            @Override
				            public void call(Object... args) {
								System.out.println("say=<<" + (args != null && args.length > 0 ? args[0].toString() : ""));
				                if(args != null && args.length > 0){
				                	//开启提示声音
				                	SoundUtil.getInstance().setSoundPlay();
				                	Gson gson = new Gson();
									TcpSayBean bean = gson.fromJson(args[0].toString(), TcpSayBean.class);//字符串转对象
									// An empty message becomes a single space, the same rule
									// sendEmit applies to outgoing text. A payload without msg
									// leaves it null, and length() then throws.
									bean.msg = bean.msg.length() > 0? bean.msg : " " ;
									SayManager manager = new SayManager(context);
									manager.addTo(bean);
									LinkmanManager linManager = new LinkmanManager(context);
									// Updates the contact row for this sender and receiver pair
									// with the latest text and its time.
									linManager.update(bean.from, bean.to, "add", bean.msg,bean.respDate);
									//给聊天页面广播聊天消息
									Intent sayIntent = new Intent();
									sayIntent.setAction(Config.SAY);
									sayIntent.setPackage(context.getPackageName());
									Bundle bundle = new Bundle();
									bundle.putSerializable(Config.SAY,bean);
									sayIntent.putExtras(bundle);
									// The same Intent is sent twice: once as a package-restricted
									// global broadcast and once locally. Receivers registered in
									// either way get it.
									context.sendBroadcast(sayIntent);
									//发给主页广播联系人头像广播
									LocalBroadcastManager.getInstance(context).sendBroadcast(sayIntent);
				                }
				            }
				        }).on("say_stats", new Emitter.Listener() {//Tcp 发送成功返回发送时间
				            @Override
				            public void call(Object... args) {
								System.out.println("say_stats=<<" + (args != null && args.length > 0 ? args[0].toString() : ""));
				                if(args != null && args.length > 0){
				                	Gson gson = new Gson();
									TcpStatsBean bean = gson.fromJson(args[0].toString(), TcpStatsBean.class);//字符串转对象
									// Records the send time the server confirmed for an outgoing
									// message before the chat screen is told.
									sayManager.updateTime(bean);
									
									//给聊天页面广播聊天推送成功消息
									Intent intent = new Intent();
									intent.setAction(Config.SAY_STATS);
									intent.setPackage(context.getPackageName());
									Bundle bundle = new Bundle();
									bundle.putSerializable(Config.SAY_STATS,bean);
									intent.putExtras(bundle);
									context.sendBroadcast(intent);
				                }
				            }
				        }).on("online", new Emitter.Listener() {//Tcp 上线
				            @Override
				            public void call(Object... args) {
								System.out.println("online=<<" + (args != null && args.length > 0 ? args[0].toString() : ""));
				                if(args != null && args.length > 0){
				                	Gson gson = new Gson();
									TcpOffOnLineBean bean = gson.fromJson(args[0].toString(), TcpOffOnLineBean.class);//字符串转对象
									LinkmanManager linManager = new LinkmanManager(context);
									// Marks the contact online in the database before the
									// broadcast, so receivers that re-query see the new state.
									linManager.updateOnLine(bean);
									//广播上线的用户
									Intent intent = new Intent();
									intent.setAction(Config.ONLINE);
									intent.setPackage(context.getPackageName());
									Bundle bundle = new Bundle();
									bundle.putSerializable(Config.ONLINE,bean);
									intent.putExtras(bundle);
									context.sendBroadcast(intent);
				                }
				            }
				        }).on("offline", new Emitter.Listener() {//Tcp 下线
				            @Override
				            public void call(Object... args) {
								System.out.println("offline=<<" + (args != null && args.length > 0 ? args[0].toString() : ""));
				                if(args != null && args.length > 0){
				                	Gson gson = new Gson();
									TcpOnOffLineBean bean = gson.fromJson(args[0].toString(), TcpOnOffLineBean.class);//字符串转对象
									LinkmanManager linManager = new LinkmanManager(context);
									// Marks the contact offline in the database before
									// broadcasting, for the same reason as the online handler.
									linManager.updateOffLine(bean);//下线
									//广播下线的用户
									Intent intent = new Intent();
									intent.setAction(Config.OFFLINE);
									intent.setPackage(context.getPackageName());
									Bundle bundle = new Bundle();
									bundle.putSerializable(Config.OFFLINE,bean);
									intent.putExtras(bundle);
									context.sendBroadcast(intent);
				                }
				            }
				        }).on("offlineMsg", new Emitter.Listener() {//Tcp 离线消息
				            @Override
				            public void call(Object... args) {
								System.out.println("offlineMsg=<<" + (args != null && args.length > 0 ? args[0].toString() : ""));
				                if(args != null && args.length > 0){
				                	Gson gson = new Gson();
									TcpOffLineMsgBean bean = gson.fromJson(args[0].toString(), TcpOffLineMsgBean.class);//字符串转对象
									if(bean != null){
										// status is read directly, so a payload without status
										// throws here. offOrderMsg and offAnnounceMsg compare with
										// "on".equals and skip that case instead. These stored
										// offline messages last only until the next connect, which
										// deletes them.
										if(bean.status.equals("on")){
											OffmsgManager offmsgManager = new OffmsgManager(context);
											offmsgManager.write(bean);
											LinkmanManager linManager = new LinkmanManager(context);
											linManager.writeOff(bean);
											//广播获取离线消息
											Intent intent = new Intent();
											intent.setAction(Config.OFFLINEMSG);
											intent.setPackage(context.getPackageName());
											Bundle bundle = new Bundle();
											bundle.putSerializable(Config.OFFLINEMSG,bean);
											intent.putExtras(bundle);
											context.sendBroadcast(intent);
											//发给主页广播联系人头像广播
											LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
										}
									}
				                }
				            }
				        }).on("offlineSelf", new Emitter.Listener() {//Tcp 被迫下线
				            @Override
				            public void call(Object... args) {
								System.out.println("offlineSelf=<<" + (args != null && args.length > 0 ? args[0].toString() : ""));
				                // The HTTP logout runs on the pool thread while the socket is
				                // closed straight away. Both exit broadcasts go out without
				                // waiting for the logout result.
				                new LogoutTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				                Config.CLASS_ACTIVITY = true;
				                quitSocket();
				                Intent exitIntent = new Intent();
								exitIntent.setAction(Config.ACTIVITY_EXIT);
								exitIntent.setPackage(context.getPackageName());
								context.sendBroadcast(exitIntent);
								LocalBroadcastManager.getInstance(context).sendBroadcast(exitIntent);
				            }
				        }).on("userInfo", new Emitter.Listener() {//Tcp 用户信息 回复
				            @Override
				            public void call(Object... args) {
								// This handler also rejects a null first argument and logs
								// nothing.
								if(args != null && args.length > 0 && args[0] != null){
				                	Gson gson = new Gson();
									TcpUserBean bean = gson.fromJson(args[0].toString(), TcpUserBean.class);//字符串转对象
									//将接收到的登录用户信息发给应用全局变量
									Config.TOU = bean.imgUrl;
									Config.NIKE = bean.nick;
									//将接收到的登录用户信息发给应用广播---个人中心调用
									Intent intent = new Intent();
									intent.setAction(Config.USER_INFO);
									intent.setPackage(context.getPackageName());
									Bundle bundle = new Bundle();
									bundle.putSerializable(Config.USER_INFO,bean);
									intent.putExtras(bundle);
									//发给登录页面广播联系人信息广播
									context.sendBroadcast(intent);
									//发给主页广播联系人头像广播
									LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				                }
				            }
				        }).on("notify", new Emitter.Listener() {//Tcp 订单通知
				            @Override
				            public void call(Object... args) {
								// A notice is broadcast first and then stored in the notice table
								// and the contact list. A toast follows only for the four types
								// handled in the switch.
								System.out.println("notify=<<" + (args != null && args.length > 0 ? args[0].toString() : ""));
				                if(args != null && args.length > 0){
				                	SoundUtil.getInstance().setSoundPlay();//播放提示音
				                	Gson gson = new Gson();
									NoticeBean bean = gson.fromJson(args[0].toString(), NoticeBean.class);//字符串转对象
									
									//将订单消息推送广播
									Intent intent = new Intent();
									intent.setAction(Config.ORDER_NOTICE);
									intent.setPackage(context.getPackageName());
									Bundle bundle = new Bundle();
									bundle.putSerializable(Config.ORDER_NOTICE,bean);
									intent.putExtras(bundle);
									context.sendBroadcast(intent);
									//发给主页广播联系人头像广播
									LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
									
									NoticeManager noticeManager = new NoticeManager(context);
									noticeManager.add(bean);
									LinkmanManager manager = new LinkmanManager(context);
									manager.addNotice(bean);
									
									if(bean != null){
										// Listeners run on the socket's event thread, so the toast
										// is handed to the handler, whose thread can show it.
										// Example: type 6 with orderId A1 sets what to 6 and obj
										// to A1, and the handler shows the shipped-order toast
										// ending in A1. Any other type is still stored and
										// broadcast but shows no toast.
										Message message = new Message();
										message.obj = bean.data.orderId;
										switch (bean.type) {
											case 2:
												message.what = 2;
												handler.sendMessage(message);
												break;
											case 5:
												message.what = 5;
												handler.sendMessage(message);
												break;
											case 6:
												message.what = 6;
												handler.sendMessage(message);
												break;
											case 7:
												message.what = 7;
												handler.sendMessage(message);
												break;
	
											default:
												break;
										}
									}
									
				                }
				            }
				        }).on("linkman_add", new Emitter.Listener() {//Tcp 添加联系人
				            @Override
				            public void call(Object... args) {
								System.out.println("linkman_add=<<" + (args != null && args.length > 0 ? args[0].toString() : ""));
				                if(args != null && args.length > 0){
									Gson gson = new Gson();
									// Adds one contact to the database before telling the contact
									// list screen.
									TcpUsersBean bean = gson.fromJson(args[0].toString(), TcpUsersBean.class);//字符串转对象

									LinkmanManager manager = new LinkmanManager(context);
									manager.add(bean);
				                	//给登录页面联系人列表广播添加的联系人
									Intent linkmanAddIntent = new Intent();
									linkmanAddIntent.setAction(Config.LINKMAN_ADD);
									linkmanAddIntent.setPackage(context.getPackageName());
									Bundle bundle = new Bundle();
									bundle.putSerializable(Config.LINKMAN_ADD,bean);
									linkmanAddIntent.putExtras(bundle);
									context.sendBroadcast(linkmanAddIntent);
				                }
				            }
				        }).on("offOrderMsg", new Emitter.Listener() {//Tcp 以往订单通知
				        	@Override
				        	public void call(Object... args) {
				        		System.out.println("offOrderMsg=<<" + (args != null && args.length > 0 ? args[0].toString() : ""));
				        		if(args != null && args.length > 0){
				        			Gson gson = new Gson();
									TcpNoticeBean bean = gson.fromJson(args[0].toString(), TcpNoticeBean.class);//字符串转对象
				        			// Only status "on" is processed. The batch is written, and
				        			// then the newest stored notice is passed with the batch size.
				        			// For example, three past messages call addNotice with the
				        			// newest notice and a count of 3.
				        			if("on".equals(bean.status)){
				        				NoticeManager noticeManager = new NoticeManager(context);
										noticeManager.write(bean);
										NoticeBean noticeBean = noticeManager.queryNew();
										LinkmanManager manager = new LinkmanManager(context);
										manager.addNotice(noticeBean, bean.msgs.size());
										
										//将订单消息推送广播
										Intent intent = new Intent();
										intent.setAction(Config.NOTICE_OFFORDERMSG);
										intent.setPackage(context.getPackageName());
										Bundle bundle = new Bundle();
										bundle.putSerializable(Config.NOTICE_OFFORDERMSG,bean);
										intent.putExtras(bundle);
										context.sendBroadcast(intent);
										//发给主页广播联系人头像广播
										LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				        			}
				        		}
				        	}
				        }).on("announceNotify", new Emitter.Listener() {//Tcp 系统消息
							@Override
				            public void call(Object... args) {
								System.out.println("announceNotify=<<" + (args != null && args.length > 0 ? args[0].toString() : ""));
				                if(args != null && args.length > 0){
				                	SoundUtil.getInstance().setSoundPlay();//播放提示音
				                	Gson gson = new Gson();
									SystemBean bean = gson.fromJson(args[0].toString(), SystemBean.class);//字符串转对象
				                	//将系统消息推送广播
									Intent intent = new Intent();
									intent.setAction(Config.ANNOUNCE_NOTIFY);
									intent.setPackage(context.getPackageName());
									Bundle bundle = new Bundle();
									bundle.putSerializable(Config.ANNOUNCE_NOTIFY,bean);
									intent.putExtras(bundle);
									context.sendBroadcast(intent);
									//发给主页广播联系人头像广播
									LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
									
									SystemManager systemManager = new SystemManager(context);
									systemManager.add(bean);
									// The newest stored system message is re-read after the add,
									// and that row is the one pinned to the contact list, not the
									// parsed bean.
									SystemBean systemBean = systemManager.queryNew();
									
									LinkmanManager manager = new LinkmanManager(context);
									manager.addSystem(systemBean);
				                }
				            }
				        }).on("offAnnounceMsg", new Emitter.Listener() {//Tcp 以往系统通知
				        	@Override
				        	public void call(Object... args) {
				        		System.out.println("offAnnounceMsg=<<" + (args != null && args.length > 0 ? args[0].toString() : ""));
				        		if(args != null && args.length > 0){
				        			Gson gson = new Gson();
									TcpSystemBean bean = gson.fromJson(args[0].toString(), TcpSystemBean.class);//字符串转对象
				        			// Same flow as offOrderMsg: write the batch, re-read the
				        			// newest, and pin it with the batch size as the count.
				        			if("on".equals(bean.status)){
										SystemManager systemManager = new SystemManager(context);
										systemManager.write(bean.msgs);
										SystemBean systemBean = systemManager.queryNew();
										
										LinkmanManager manager = new LinkmanManager(context);
										manager.addSystem(systemBean, bean.msgs.size());
										
										//将系统消息推送广播
										Intent intent = new Intent();
										intent.setAction(Config.NOTICE_OFFANNOUNCEMSG);
										intent.setPackage(context.getPackageName());
										Bundle bundle = new Bundle();
										bundle.putSerializable(Config.NOTICE_OFFANNOUNCEMSG,bean);
										intent.putExtras(bundle);
										context.sendBroadcast(intent);
										//发给主页广播联系人头像广播
										LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				        			}
				        		}
				        	}
				        }).on("message", new Emitter.Listener() {
				            @Override
				            public void call(Object... args) {
								System.out.println("message=<<" + (args != null && args.length > 0 ? args[0].toString() : ""));
				                
				            }
				        }).on("error", new Emitter.Listener() {
				            @Override
				            public void call(Object... args) {
								System.out.println("error=<<" + (args != null && args.length > 0 ? args[0].toString() : ""));
				            }
				        }).on("disconnect", new Emitter.Listener() {
				            @Override
				            public void call(Object... args) {
								System.out.println("disconnect=<<" + (args != null && args.length > 0 ? args[0].toString() : ""));
				            }
				        }).on("reconnect", new Emitter.Listener() {
				            @Override
				            public void call(Object... args) {
				            }
				        });
						// Connecting after every listener is registered means no early event
						// arrives before its handler exists.
						socket.connect();
			    	} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
    }
    
    /**
     * 退出socket
     */
    public void quitSocket(){
    	// Disconnects and then closes the socket, but keeps the static reference.
    	if(socket != null){
    		socket.disconnect();//下线
    		socket.close();
    		System.out.println("msg:disconnect");
    	}
    }

    /**
     * 其它am、mc的指令发送方法
     * @param type 发送消息的类型，如say
     * @param data 发送的消息内容
     */
    public <T> void sendEmit(String type,T data){
    	// Null data is ignored. When no socket exists yet, this call only starts a connection and
    	// its data is not sent.
    	if(data != null){
	    	if(socket == null){
	    		// Uses the application context, so this works even when called before any activity
	    		// has initialized the singleton.
	    		BasicExample.getInstance(MyApplication.getInstance().getApplicationContext()).connect();
	    	}else{
	    		System.out.println("socket=" + (socket == null));
	    		System.out.println("basicExample=" + (basicExample == null));
	    		if("say".equals(type)){
	    			// For "say" the data must be an AdviceHttpBean, and any other type throws
	    			// ClassCastException. The fields are sent as separate positional arguments:
	    			// from, userTypeId, to, text, msgId.
	    			AdviceHttpBean bean = (AdviceHttpBean)data;
	    			String s = bean.msg.length() > 0? bean.msg : " " ;
        			try {
						// The text is encoded with the platform default charset and decoded as
						// UTF-8. Android's default is UTF-8, so this round trip yields an equal
						// string.
						socket.emit(type, bean.from,bean.userTypeId,bean.to,new String(s.getBytes(),"UTF-8"),bean.msgId);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
	    		}else if("online".equals(type)){
	    			// Sends userId before userTypeId as two positional arguments.
	    			TcpOnlineBean bean = (TcpOnlineBean) data;
	    			socket.emit(type, bean.userId,bean.userTypeId);
	    		}else if("offlineMsg_stat".equals(type)){
	    			TcpStatEmitBean bean = (TcpStatEmitBean) data;
	    			socket.emit(type, bean.from,bean.to);
	    		}else{
	    			// The generic path serializes the data to JSON, splits it on commas and takes
	    			// the fourth quote-separated piece of each part as that field's value.
	    			// Example: {"userTypeId":"2","userId":"9"} gives the parts {"userTypeId":"2"
	    			// and "userId":"9"}; index 3 of each is 2 and 9, and these are emitted in the
	    			// order JsonUtil writes the fields.
	    			String[] emit = JsonUtil.toJSON(data).split(",");
	    			Object[] em = new Object[emit.length];
	    			for (String str : emit) {
	    				System.out.println("str=" + str);
					}
	    			for (int i = 0; i < emit.length; i++) {
	    				// An unquoted value such as "type":2 splits into only three pieces, so
	    				// index 3 throws. A comma inside a value also splits that value across two
	    				// parts.
	    				em[i] = emit[i].split("\"")[3];
	    				System.out.println("em=" + emit[i]);
					}
	    			socket.emit(type, em);
    		 		if("say".equals(type)){
    		 			
    		 		}
	    		}
	    	}
    	}
    }
    
    /** 退出登录 */
	class LogoutTask extends AsyncTask<Void, Void, InvokeResult<String>>{
		@Override
		protected InvokeResult<String> doInBackground(Void... params) {
			// Runs on a background thread so the network call stays off the UI thread.
			return HttpPara.HttpLogout();
		}

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			// A null result shows one string resource, and a true b shows another. Any other
			// result shows the forced-offline text and disconnects the socket.
			if(result == null){
				MyToast.makeText(MyApplication.getInstance(), R.string.msg0, Toast.LENGTH_LONG).show();
			}else if(result.b){
				MyToast.makeText(MyApplication.getInstance(), R.string.msg1, Toast.LENGTH_LONG).show();
			}else{
				MyToast.makeText(MyApplication.getInstance(), "被迫下线，帐号已在别处登录！", Toast.LENGTH_LONG).show();
				if(socket != null){
					socket.disconnect();
				}
			}
		}
		
	}
	
	/**
	 * Built with the no-argument constructor during construction, so it binds to the Looper of the
	 * thread that first calls getInstance. Toasts are shown on that thread, not on the socket's
	 * event thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The what codes match the notice types copied in the notify handler, and obj carries
			// that notice's order id.
			switch (msg.what) {
			case 2:
				MyToast.makeText(MyApplication.getInstance(), "订单通知：商家取消订单！订单编号为"+msg.obj, Toast.LENGTH_LONG).show();
				break;
			case 5:
				MyToast.makeText(MyApplication.getInstance(), "订单通知：交易自动关闭！订单编号为"+msg.obj, Toast.LENGTH_LONG).show();
				break;
			case 6:
				MyToast.makeText(MyApplication.getInstance(), "订单通知： 商家发货！订单编号为"+msg.obj, Toast.LENGTH_LONG).show();
				break;
			case 7:
				MyToast.makeText(MyApplication.getInstance(), "订单通知：订单完成！订单编号为"+msg.obj, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

}
