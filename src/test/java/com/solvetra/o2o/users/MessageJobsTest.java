/*
 * Robolectric tests of the app's socket client (BasicExample), its local message tables and the
 * message and followed-shop screens, run against the stub server. Each test starts with the
 * database helper and socket dropped and a fresh user from Ui.newUser. Server-side events are
 * injected by posting to the stub's /_stub endpoints: a shop message, an order status notice or an
 * announcement. Assertions then wait through Ui.settle until table rows or adapter counts reach
 * the expected values. List rows are flattened into "[text|text|]" strings so whole rows can be
 * matched with regexes.
 */
package com.solvetra.o2o.users;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.solvetra.o2o.users.bean.AddrBean;
import com.solvetra.o2o.users.bean.OrderX1Bean;
import com.solvetra.o2o.users.bean.SystemBean;
import com.solvetra.o2o.users.bean.TcpSayBean;
import com.solvetra.o2o.users.bean.TcpUsersBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.database.DbTest;
import com.solvetra.o2o.users.database.LinkmanManager;
import com.solvetra.o2o.users.database.NoticeManager;
import com.solvetra.o2o.users.database.OffmsgManager;
import com.solvetra.o2o.users.database.SayManager;
import com.solvetra.o2o.users.database.SystemManager;
import com.solvetra.o2o.users.fragment.MainActivity;
import com.solvetra.o2o.users.fragment.StartActivity;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.service.BasicExample;
import com.solvetra.o2o.users.ui.AdviceActivity;
import com.solvetra.o2o.users.ui.AdviceOrderActivity;
import com.solvetra.o2o.users.ui.AdviceSocketActivity;
import com.solvetra.o2o.users.ui.AdviceSystemActivity;
import com.solvetra.o2o.users.ui.OrderTrackNewActivity;
import com.solvetra.o2o.users.ui.ShopInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Issue 12: the socket channel, message centre, chat, notices, announcements and followed shops. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
	Context app;
	/**
	 * Phone number of the fresh user made in setUp. newOrder reuses it as the address mobile.
	 */
	String phone;

	@Before
	public void setUp() throws Exception {
		// The helper and socket are dropped before Ui.newUser, so the new user starts without
		// tables or a live connection left by an earlier test.
		DbTest.dropHelper();
		dropSocket();
		app = RuntimeEnvironment.getApplication();
		// Reset on every test so the login-elsewhere test proves that the app itself sets this
		// flag.
		Config.CLASS_ACTIVITY = false;
		phone = Ui.newUser();
	}

	@After
	public void dropSocket() throws Exception {
		Ui.dropSocket();
	}

	static String post(String path, String form) throws Exception {
		// StubServer.start() supplies the base address the path is appended to.
		HttpURLConnection c = (HttpURLConnection) new URL(StubServer.start() + path).openConnection();
		c.setDoOutput(true);
		// The form is written raw as UTF-8 without URL encoding, so values passed here must not
		// contain '&' or '='.
		try (OutputStream o = c.getOutputStream()) {
			o.write(form.getBytes("utf-8"));
		}
		try (InputStream in = c.getInputStream()) {
			// The "\\A" delimiter makes next() return the whole body in one token; an empty body
			// makes next() throw.
			return new Scanner(in, "utf-8").useDelimiter("\\A").next();
		}
	}

	static void shopSays(String msg) throws Exception {
		// The message is sent from shop 1 to whichever user is current in Config.userId; the tests
		// then expect it under contact "1001".
		post("/_stub/say", "shopId=1&userId=" + Config.userId + "&content=" + msg);
	}

	static void follow(int shopId) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("status", "on");
		m.put("shopId", shopId);
		// The app's follow call; its result is ignored, and tests check the effect through the
		// contact list or grid.
		HttpPara.HttpShopAdvice(m);
	}

	/** An address and an order at shop 1 for the current user, through the app's calls; returns the order id. */
	long newOrder() {
		// Creates the address first because the order below needs its id (a.data). It then checks
		// out 3 of product 103 at shop 1 and reads back the first order from the list call.
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("name", "张三");
		m.put("mobile", phone);
		m.put("address", "武林路1号");
		InvokeResult<String> a = HttpPara.HttpAddrAdd(m);
		m = new HashMap<String, Object>();
		m.put("addrId", a.data);
		m.put("payment", 1);
		m.put("shoppingCar", "[{\"shopId\":1,\"products\":[{\"productId\":103,\"num\":3}]}]");
		HttpPara.HttpCartokNew(m);
		InvokeResult<List<OrderX1Bean>> r = HttpPara.HttpCartLogistics(0, 0, 1);
		return r.data.get(0)._id;
	}

	/**
	 * Linear scan of the locally stored contacts by shop-user id. It returns null when the contact
	 * is absent, which connect's wait relies on.
	 */
	TcpUsersBean row(String id) {
		for (TcpUsersBean u : new LinkmanManager(app).query())
			if (id.equals(u._shopUserId._id)) return u;
		return null;
	}

	/** Connects the app's socket and waits for the contact list (a fresh user always gets the announcements). */
	void connect() throws Exception {
		BasicExample.getInstance(app).connect();
		assertTrue(Ui.settle(() -> row("平台公告") != null));
	}

	/** MainActivity opened on a page (the shops page, whose pull header scrolls on and on under idle(), is left out). */
	MainActivity page(int page) throws Exception {
		// Both Config fields are set before setup so the activity is built on that page.
		Config.fragmentId = page;
		Config.page = page;
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		Ui.settle();
		return m;
	}

	static String texts(View v) {
		// A TextView contributes its text plus "|" only when it is itself VISIBLE; a parent's
		// visibility is not checked. For example, a row holding a badge "1" and a name gives
		// "1|name|". Non-TextView leaves give nothing.
		if (v instanceof TextView) return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + "|" : "";
		String s = "";
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	static String rows(AbsListView l) {
		String s = "";
		// Each position is inflated fresh with a null convertView, so the string reflects the
		// adapter's data rather than what is on screen. For two rows this gives "[a|b|][c|]".
		for (int i = 0; i < l.getAdapter().getCount(); i++) s += "[" + texts(l.getAdapter().getView(i, null, l)) + "]";
		return s;
	}

	@Test
	public void socketStoresContactsChatsNoticesAndAnnouncementsLiveAndOffline() throws Exception {
		long order = newOrder();
		follow(1);
		connect();
		assertEquals("武林便利店店主", row("1001")._shopUserId.nick);
		// The count a fresh user gets on connect is captured rather than hard-coded; the
		// announcements contact's unread number must equal it.
		int ann = new SystemManager(app).query().size();
		assertEquals(ann, row("平台公告")._shopUserId.number);
		shopSays("你好");
		post("/_stub/notify", "orderId=" + order + "&status=2");
		post("/_stub/announce", "msg=公告一");
		// The three events are injected back to back and may arrive in any order, so all three
		// effects are awaited together.
		assertTrue(Ui.settle(() -> new NoticeManager(app).query().size() == 1 && new SystemManager(app).query().size() == ann + 1
				&& row("1001")._shopUserId.number == 1));
		List<TcpSayBean> says = new SayManager(app).query();
		assertEquals("你好", says.get(0).msg);
		assertEquals("1001", says.get(0).from);
		assertEquals("你好", row("1001")._shopUserId.signature);
		assertEquals("您购买的乐事薯片已发货", row("订单提醒")._shopUserId.signature);
		assertEquals("公告一", row("平台公告")._shopUserId.signature);
		assertEquals(ann + 1, row("平台公告")._shopUserId.number);

		// With the socket closed, the two messages and the status-3 notice must be held by the
		// stub and delivered on reconnect.
		BasicExample.getInstance(app).quitSocket();
		Ui.settle();
		shopSays("a1");
		shopSays("a2");
		post("/_stub/notify", "orderId=" + order + "&status=3");
		BasicExample.getInstance(app).connect();
		assertTrue(Ui.settle(() -> new OffmsgManager(app).query("1001", Config.userId).size() == 2
				&& "您购买的乐事薯片交易完成".equals(row("订单提醒")._shopUserId.signature)));
		// offnumber counts only the two messages that arrived while offline. The order-reminder
		// number of 2 covers the status-2 notice and the status-3 one.
		assertEquals(2, row("1001")._shopUserId.offnumber);
		assertEquals("a2", row("1001")._shopUserId.signature);
		assertEquals(2, row("订单提醒")._shopUserId.number);
	}

	@Test
	public void loggingInElsewhereLogsTheUserOut() throws Exception {
		connect();
		MainActivity m = page(3);
		IO.Options o = new IO.Options();
		// forceNew gives this socket its own connection instead of sharing the app's for the same
		// address. It can then announce the same user id and type as a second login.
		o.forceNew = true;
		Socket other = IO.socket(StubServer.start(), o);
		other.connect();
		other.emit("online4mc", Config.userId, Config.userTypeId);
		assertTrue(Ui.settle(() -> m.isFinishing()));
		other.close();
		assertTrue(Config.CLASS_ACTIVITY);
		// The app must both set CLASS_ACTIVITY and send the user back to StartActivity.
		assertEquals(StartActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	/** The message centre of a user whose followed shop said "hi": its conversation and the notices' row. */
	ListView centre() throws Exception {
		follow(1);
		connect();
		shopSays("hi");
		// The unread count is awaited before opening the page, so the list is built with both
		// rows.
		assertTrue(Ui.settle(() -> row("1001")._shopUserId.number == 1));
		MainActivity m = page(3);
		ListView l = (ListView) m.findViewById(R.id.advice_one_list);
		assertTrue(Ui.settle(() -> l.getAdapter().getCount() == 2));
		return l;
	}

	@Test
	public void messageCentreListsConversationsWithBadgesLiveAndRemovesThem() throws Exception {
		ListView l = centre();
		// Row one holds badge 1, shop nick, distance, today's time and last message. Row two
		// starts with a numeric badge. rows(l) is the failure message, so a mismatch prints the
		// actual rows.
		assertTrue(rows(l), rows(l).matches("\\[1\\|武林便利店店主\\|670米\\|今天 [0-9:]+\\|hi\\|\\]\\[[0-9]+\\|平台公告\\|.*"));
		shopSays("again");
		post("/_stub/announce", "msg=ann2");
		assertTrue(Ui.settle(() -> rows(l).matches("\\[2\\|武林便利店店主\\|.*\\|again\\|\\]\\[[0-9]+\\|平台公告\\|.*\\|ann2\\|\\]")));
		// The delete button comes from a freshly inflated view for position 0, so its listener is
		// tied to that position.
		l.getAdapter().getView(0, null, l).findViewById(R.id.advice_one_delete).performClick();
		assertTrue(Ui.settle(() -> l.getAdapter().getCount() == 1));
		assertTrue(rows(l).contains("平台公告"));
		// Only the announcements contact is left in the stored message list.
		assertEquals(1, new LinkmanManager(app).queryMsg().size());
	}

	@Test
	public void messageCentreRemovesBothConversationsDeletedInQuickSuccession() throws Exception {
		ListView l = centre();
		// the second delete is tapped before the first one's task has finished
		l.getAdapter().getView(0, null, l).findViewById(R.id.advice_one_delete).performClick();
		l.getAdapter().getView(1, null, l).findViewById(R.id.advice_one_delete).performClick();
		// Both deletes must take effect, in the view and in the table.
		assertTrue(Ui.settle(() -> l.getAdapter().getCount() == 0));
		assertEquals(0, new LinkmanManager(app).queryMsg().size());
	}

	@Test
	public void messageCentreWithoutMessagesShowsItsOverlay() throws Exception {
		// No connect here, so the user has no contacts at all, not even announcements.
		MainActivity m = page(3);
		assertTrue(Ui.settle(() -> m.findViewById(R.id.advice_fragment_layout) != null
				&& m.findViewById(R.id.advice_fragment_layout).getVisibility() == View.VISIBLE));
		assertEquals("暂无相关消息", ((TextView) m.findViewById(R.id.null_name)).getText().toString());
	}

	@Test
	public void chatLoadsSendsReceivesPullsOlderAndShowsTheShopOnline() throws Exception {
		follow(1);
		connect();
		for (int i = 1; i <= 23; i++) shopSays("m" + i);
		// Waiting for all 23 stored messages before opening the page keeps the chat from loading a
		// partial history.
		assertTrue(Ui.settle(() -> new SayManager(app).query().size() == 23));
		MainActivity m = page(3);
		ListView l = (ListView) m.findViewById(R.id.advice_one_list);
		assertTrue(Ui.settle(() -> l.getAdapter().getCount() == 2));
		l.getAdapter().getView(0, null, l).findViewById(R.id.advice_one_layout).performClick();
		Intent chat = shadowOf(m).getNextStartedActivity();
		ActivityController<AdviceSocketActivity> ac = Robolectric.buildActivity(AdviceSocketActivity.class, chat).setup();
		final AdviceSocketActivity a = ac.get();
		ListView c = (ListView) a.findViewById(R.id.socket_list);
		// Position 0 of this adapter is not a message, so the 23 messages sit at positions 1 to
		// 23. Every later index is offset by one.
		assertTrue(Ui.settle(() -> c.getAdapter().getCount() == 1 + 23));
		assertEquals("离线", ((TextView) a.findViewById(R.id.socket_onoffline)).getText().toString());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.socket_advice).getVisibility());

		((EditText) a.findViewById(R.id.socket_edit)).setText("hello shop");
		a.findViewById(R.id.btn_send).performClick();
		// Read without settling: sending appends the item at once, marked load until the server's
		// acknowledgement clears it and sets respDate.
		assertEquals(1 + 24, c.getCount());
		TcpSayBean sent = (TcpSayBean) c.getAdapter().getItem(24);
		assertTrue(sent.isComMeg && sent.load);
		assertTrue(Ui.settle(() -> !sent.load && sent.respDate > 0));

		shopSays("live");
		assertTrue(Ui.settle(() -> c.getAdapter().getCount() == 26));
		assertEquals("live", ((TcpSayBean) c.getAdapter().getItem(25)).msg);

		IO.Options o = new IO.Options();
		o.forceNew = true;
		Socket shop = IO.socket(StubServer.start(), o);
		shop.connect();
		// The shop's user id "1001" with type "2" coming online must flip the status text. Closing
		// that socket must flip it back.
		shop.emit("online4mc", "1001", "2");
		assertTrue(Ui.settle(() -> "在线".equals(((TextView) a.findViewById(R.id.socket_onoffline)).getText().toString())));
		shop.close();
		assertTrue(Ui.settle(() -> "离线".equals(((TextView) a.findViewById(R.id.socket_onoffline)).getText().toString())));

		ac.pause().stop().destroy();
		// Leaving the chat clears its unread count, while the last message stays as the signature.
		assertEquals(0, row("1001")._shopUserId.number);
		assertEquals("live", row("1001")._shopUserId.signature);
		// reopened with nothing unread and left before it has read the chat, then back: the newest 20, and pulling
		// at the top brings the 5 older ones
		chat = new Intent(app, AdviceSocketActivity.class).putExtra("socket", row("1001"));
		// Work captured by Ui.hold during setup, pause, save and stop is released only once the
		// activity is stopped. The chat's loading therefore lands on a stopped activity and must
		// still show after restart.
		List<Runnable> held = Ui.hold();
		ac = Robolectric.buildActivity(AdviceSocketActivity.class, chat).setup().pause().saveInstanceState(new Bundle()).stop();
		Ui.release(held);
		AdviceSocketActivity a2 = ac.restart().resume().get();
		ListView c2 = (ListView) a2.findViewById(R.id.socket_list);
		assertTrue(Ui.settle(() -> c2.getAdapter().getCount() == 1 + 20));
		c2.setSelection(0);
		Ui.settle();
		// Robolectric does not scroll by itself, so reaching the top is simulated by selecting row
		// 0 and reporting an idle scroll state directly. That must load the 5 older messages.
		shadowOf(c2).getOnScrollListener().onScrollStateChanged(c2, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(Ui.settle(() -> c2.getAdapter().getCount() == 1 + 25));
		assertEquals("m1", ((TcpSayBean) c2.getAdapter().getItem(1)).msg);
		// what the shop wrote while the socket was down comes in on reconnect, into the open chat
		BasicExample.getInstance(app).quitSocket();
		Ui.settle();
		shopSays("later");
		BasicExample.getInstance(app).connect();
		assertTrue(Ui.settle(() -> c2.getAdapter().getCount() == 1 + 26));
		assertEquals("later", ((TcpSayBean) c2.getAdapter().getItem(26)).msg);
		// Page 0 from the table holds 20 messages ordered oldest first, so its last entry, index
		// 19, is the newest: "later".
		assertEquals("later", new SayManager(app).query(0, "1001", Config.userId).get(19).msg);
	}

	@Test
	public void orderNoticesListNewestFirstLiveAndOpenTracking() throws Exception {
		long first = newOrder(), second = newOrder();
		connect();
		post("/_stub/notify", "orderId=" + first + "&status=2");
		assertTrue(Ui.settle(() -> new NoticeManager(app).query().size() == 1));
		AdviceOrderActivity a = Robolectric.buildActivity(AdviceOrderActivity.class).setup().get();
		ListView l = (ListView) a.findViewById(R.id.order_list);
		assertTrue(Ui.settle(() -> l.getAdapter().getCount() == 1));
		// A status-5 notice with a reason is a cancellation. Being newest, it must be listed first
		// with the reason in its text.
		post("/_stub/notify", "orderId=" + second + "&status=5&reason=缺货");
		assertTrue(Ui.settle(() -> l.getAdapter().getCount() == 2));
		assertTrue(rows(l), rows(l).matches("\\[今天 [0-9:]+\\|武林便利店\\|取消\\|.*已被商家取消订单【缺货】\\|\\]\\[.*\\|发货\\|.*商家已发货\\|\\]"));
		l.getAdapter().getView(0, null, l).findViewById(R.id.order_layout).performClick();
		Intent track = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderTrackNewActivity.class.getName(), track.getComponent().getClassName());
		// The order id comes back as an int extra, so this comparison only holds for ids that fit
		// in an int.
		assertEquals(second, track.getIntExtra("track", 0));
		// the notice's row is deleted off the main thread, but the list the view shows changes only on it
		for (int i = 0; i < 100 && new NoticeManager(app).query().size() != 1; i++) Thread.sleep(50);
		Thread.sleep(200);
		assertEquals(2, l.getAdapter().getCount());
		assertTrue(Ui.settle(() -> l.getAdapter().getCount() == 1 && new NoticeManager(app).query().size() == 1));
	}

	@Test
	public void announcementsListNewestFirstWithLiveAndOfflineAdditions() throws Exception {
		connect();
		int ann = new SystemManager(app).query().size();
		AdviceSystemActivity a = Robolectric.buildActivity(AdviceSystemActivity.class).setup().get();
		ListView l = (ListView) a.findViewById(R.id.system_list);
		assertTrue(Ui.settle(() -> l.getAdapter().getCount() == ann));
		post("/_stub/announce", "msg=live1");
		assertTrue(Ui.settle(() -> l.getAdapter().getCount() == ann + 1));
		BasicExample.getInstance(app).quitSocket();
		Ui.settle();
		post("/_stub/announce", "msg=off1");
		post("/_stub/announce", "msg=off2");
		BasicExample.getInstance(app).connect();
		// The two announcements sent while offline arrive on reconnect. Together with the live one
		// they make ann + 3.
		assertTrue(Ui.settle(() -> l.getAdapter().getCount() == ann + 3));
		String r = "";
		for (int i = 0; i < 3; i++) r += ((SystemBean) l.getAdapter().getItem(i)).msg + " ";
		// Newest first: the later offline one leads, the live one from before the disconnect comes
		// third.
		assertEquals("off2 off1 live1 ", r);
	}

	@Test
	public void followedShopsGridReloadsOnFollowUnfollowsAndLeadsHomeWhenEmpty() throws Exception {
		MainActivity m = page(4);
		View overlay = m.findViewById(R.id.attention_fragment_layout);
		assertTrue(Ui.settle(() -> overlay.getVisibility() == View.VISIBLE));
		assertEquals("你还没有关注的店铺", ((TextView) overlay.findViewById(R.id.null_name)).getText().toString());
		// The overlay's button must lead to the home shops page.
		overlay.findViewById(R.id.null_left).performClick();
		assertTrue(Ui.until(() -> !overlay.isShown() && m.findViewById(R.id.shop_find) != null && m.findViewById(R.id.shop_find).isShown()));
		Config.page = 4;
		// With Config.page back on 4, onClose must return to the followed-shops page and hide the
		// shops view.
		m.onClose();
		assertTrue(Ui.until(() -> m.findViewById(R.id.attention_left).isShown() && !m.findViewById(R.id.shop_find).isShown()));

		Intent i = new Intent(app, ShopInfoActivity.class).putExtra("shopId", 1);
		ShopInfoActivity s = Robolectric.buildActivity(ShopInfoActivity.class, i).setup().get();
		Ui.settle();
		// Following from a separate ShopInfoActivity must make the already open grid reload, with
		// no action on the grid itself.
		s.findViewById(R.id.info_follow).performClick();
		GridView g = (GridView) m.findViewById(R.id.advice_two_list);
		assertTrue(Ui.settle(() -> g.getAdapter().getCount() == 1));
		assertEquals(View.GONE, overlay.getVisibility());
		assertTrue(rows(g), rows(g).contains("武林便利店"));
		g.getAdapter().getView(0, null, g).findViewById(R.id.advice_two_right).performClick();
		// Unfollowing goes through a confirmation dialog; the grid and the server's list must both
		// end empty.
		ShadowDialog.getLatestDialog().findViewById(R.id.cartok_right).performClick();
		assertTrue(Ui.settle(() -> g.getAdapter().getCount() == 0));
		assertTrue(((InvokeResult<List<?>>) HttpPara.HttpAttention()).data.isEmpty());
	}

	@Test
	public void messageAndFollowedShopsPagesLeftBeforeTheyAreBuiltStayQuiet() throws Exception {
		for (int page : new int[] {3, 4}) {
			Config.fragmentId = page;
			Config.page = page;
			// The page is built, started and destroyed without ever resuming. The settle below
			// must then run whatever it left pending without failing.
			Robolectric.buildActivity(MainActivity.class).create().start().stop().destroy();
		}
		Ui.settle();
	}

	@Test
	public void followedShopsChangedBeforeThePageIsBuiltOrReloadedAfterItIsLeft() throws Exception {
		Config.fragmentId = 4;
		Config.page = 4;
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity m = c.get();
		// A reload broadcast with nothing followed must still end on the empty overlay.
		app.sendBroadcast(new Intent(Config.ATTENTION_NEW));
		assertTrue(Ui.settle(() -> m.findViewById(R.id.attention_fragment_layout) != null
				&& m.findViewById(R.id.attention_fragment_layout).getVisibility() == View.VISIBLE));
		TextView name = (TextView) m.findViewById(R.id.null_name);
		assertEquals("你还没有关注的店铺", name.getText().toString());
		// While Ui.silentServer's socket is open, a reload is triggered and handled on the main
		// looper, and the activity is destroyed right away. The text must not change afterwards.
		try (ServerSocket s = Ui.silentServer()) {
			app.sendBroadcast(new Intent(Config.ATTENTION_NEW));
			shadowOf(Looper.getMainLooper()).idle();
			c.pause().stop().destroy();
		}
		Ui.settle();
		assertEquals("你还没有关注的店铺", name.getText().toString());
	}

	@Test
	public void adviceActivityEditsAndDeletesTheAddressItIsGiven() throws Exception {
		newOrder();
		List<AddrBean> list = HttpPara.HttpAddr();
		Intent i = new Intent(app, AdviceActivity.class).putExtra("edit", list.get(0));
		ActivityController<AdviceActivity> ac = Robolectric.buildActivity(AdviceActivity.class, i).setup();
		AdviceActivity a = ac.get();
		assertEquals("张三", ((EditText) a.findViewById(R.id.edit_name)).getText().toString());
		((EditText) a.findViewById(R.id.edit_name)).setText("李四");
		// The edited name must survive a pause, stop, restart and resume cycle.
		ac.pause().stop().restart().resume();
		Ui.addressLessFix();
		a.findViewById(R.id.edit_loc).performClick();
		assertEquals("武林路100号", ((EditText) a.findViewById(R.id.edit_addr)).getText().toString());
		a.findViewById(R.id.edit_ok).performClick();
		assertTrue(Ui.settle(() -> a.isFinishing()));
		assertEquals("李四", ((List<AddrBean>) HttpPara.HttpAddr()).get(0).name);
		// A second activity with the same intent deletes the same address. Afterwards no address
		// with the original id may remain.
		AdviceActivity d = Robolectric.buildActivity(AdviceActivity.class, i).setup().get();
		d.findViewById(R.id.edit_delete).performClick();
		assertTrue(Ui.settle(() -> d.isFinishing()));
		for (AddrBean b : (List<AddrBean>) HttpPara.HttpAddr()) assertNotEquals(list.get(0)._id, b._id);
	}
}
