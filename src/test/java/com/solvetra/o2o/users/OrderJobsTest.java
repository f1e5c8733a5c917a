/*
 * Drives the orders page of MainActivity under Robolectric against the server that
 * StubServer.start() brings up, checking paging, pull-to-refresh, tab switching, hurry, cancel,
 * tracking and failures as a user sees them. Each test first places orders through HttpPara with
 * place(), may change their status with notify(), and then opens the page with orders(). The
 * static screen view is shared: orders() or a test sets it, and wait() draws it every step so the
 * ViewPager and pull-header scrollers move. setUp must run before each test, because it gives the
 * test a fresh user and resets the static page state that the app keeps in Config and
 * OrderTabFragment.
 */
package com.solvetra.o2o.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.o2o.users.adapter.OrderStickyAdapter;
import com.solvetra.o2o.users.bean.CartokNewProductBean;
import com.solvetra.o2o.users.bean.CartokNewShoppingcarBean;
import com.solvetra.o2o.users.bean.OrderX1Bean;
import com.solvetra.o2o.users.bean.ShopCartokPromotionsBean;
import com.solvetra.o2o.users.bean.TcpUsersBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.fragment.MainActivity;
import com.solvetra.o2o.users.fragment.OrderTabFragment;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.ui.AdviceSocketActivity;
import com.solvetra.o2o.users.ui.OrderTrackNewActivity;
import com.solvetra.o2o.users.ui.ShopProductInfoActivity;
import com.solvetra.o2o.users.util.JsonUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
	/**
	 * Mobile number of the user that setUp creates; place() sends it with the order address, and
	 * the tracking test expects it back on screen.
	 */
	private String phone;
	/** The window drawn each step, as frames would be: scrollers (ViewPager) move in computeScroll, called from draw. */
	private static View screen;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// Every test gets its own user, so the order lists start empty and the counts asserted
		// below come only from that test's place() calls.
		phone = Ui.newUser();
		// Cleared so that wait() draws nothing until this test opens a screen, rather than drawing
		// a window left over from the previous test.
		screen = null;
		// Config.fragmentId selects the page MainActivity opens on; orders() sets it to 2 for the
		// orders page, and the paging fields are zeroed so a test starts at the first page.
		Config.fragmentId = 0;
		Config.page = 0;
		OrderTabFragment.orderPage = 0;
	}

	/**
	 * Builds one cart entry for shop, holding a single product with quantity num; the tests pass
	 * the same entry several times to place() to create identical orders.
	 */
	private static CartokNewShoppingcarBean car(int shop, int product, int num) {
		CartokNewShoppingcarBean car = new CartokNewShoppingcarBean();
		car.shopId = shop;
		car.products = new ArrayList<CartokNewProductBean>();
		CartokNewProductBean p = new CartokNewProductBean();
		p.productId = product;
		p.num = num;
		car.products.add(p);
		return car;
	}

	/** Places n orders like car through the app's order call, as ShopCartokNewActivity does (with a checked address). */
	private void place(int n, CartokNewShoppingcarBean car, Long deliveryTime) throws Exception {
		// First adds an address through HttpAddrAdd and sends its returned data as addrId, so
		// every order placed here carries the same name, mobile and address that the tracking
		// screen later shows.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", "李四");
		map.put("mobile", phone);
		map.put("address", "杭州市下城区武林路100号");
		InvokeResult<String> a = HttpPara.HttpAddrAdd(map);
		List<CartokNewShoppingcarBean> cars = new ArrayList<CartokNewShoppingcarBean>();
		// The list holds n references to the same car and is serialized into one request; the
		// first test's n of 21 is one more than the 20 rows of a first page.
		for (int i = 0; i < n; i++) cars.add(car);
		// The map is reused for the order call, so the address fields are cleared to keep them out
		// of it.
		map.clear();
		map.put("addrId", a.data);
		map.put("payment", 1);
		// Without a delivery time the key is left out altogether; only the tracking test passes
		// one and checks the time shown.
		if (deliveryTime != null) map.put("deliveryTime", deliveryTime);
		map.put("shoppingCar", JsonUtil.toJSON(cars));
		// Any result other than SUCCESS fails the test here, before any screen is opened.
		assertEquals("SUCCESS", ((InvokeResult<?>) HttpPara.HttpCartokNew(map)).result);
	}

	/** The shop's side changes an order's status (stand-in call). */
	private static void notify(int orderId, int status) throws Exception {
		// Posts orderId and status as a form body to the /_stub/notify path of the base URL that
		// StubServer.start() returns; any response code other than 200 fails the test.
		HttpURLConnection c = (HttpURLConnection) new URL(StubServer.start() + "/_stub/notify").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("orderId=" + orderId + "&status=" + status).getBytes());
		assertEquals(200, c.getResponseCode());
	}

	/**
	 * Returns an empty string when no toast has been shown yet, so that a check such as
	 * equals(toast()) inside wait() can run before the first toast appears.
	 */
	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? "" : text(t.getView(), R.id.toast_text);
	}

	/** MainActivity on the orders page, its three tabs set up. */
	private static OrderTabFragment orders() throws Exception {
		// Set before the activity is built so that MainActivity opens on the orders page; setup()
		// runs it through resume.
		Config.fragmentId = 2;
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		screen = a.getWindow().getDecorView();
		OrderTabFragment tab = (OrderTabFragment) a.getSupportFragmentManager().findFragmentById(R.id.main_layout);
		// The three child fragments are the page's tabs; page(), list() and the tests index them 0
		// to 2.
		assertTrue(wait(() -> tab.getChildFragmentManager().getFragments().size() == 3, 50));
		return tab;
	}

	/**
	 * Like Ui.settle(done), but lets the main looper's clock run 10 ms a step, for the posted refreshes; the pull header's
	 * scroller posts itself again at once, so tasks run a bounded number per step (idle() would never end).
	 */
	private static boolean wait(Callable<Boolean> done, int tenths) throws Exception {
		// Each of the tenths steps advances the clock by 10 ms ten times, which is 100 ms of
		// looper time, then draws screen, checks done and sleeps 100 ms of real time so that
		// background HTTP threads can answer. For example, 50 steps give about 5 s of looper time
		// and 5 s of wall time. Returns false when the steps run out, and callers assert on that.
		ShadowLooper l = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < tenths; i++) {
			for (int j = 0; j < 10; j++) {
				ShadowSystemClock.advanceBy(Duration.ofMillis(10));
				// At most 50 tasks per clock advance, because a scroller that reposts itself would
				// keep the looper from ever reporting idle.
				for (int k = 0; k < 50 && !l.isIdle(); k++) l.runOneTask();
			}
			// Drawing into a throwaway bitmap the size of the window reaches computeScroll, which
			// is what moves the ViewPager and pull-header scrollers between steps.
			if (screen != null) screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.RGB_565)));
			if (done.call()) return true;
			Thread.sleep(100);
		}
		return false;
	}

	private static View page(OrderTabFragment tab, int i) {
		// Returns the view of the i-th child fragment in the fragment manager's list; this stays
		// null until that fragment has created its view, which is why one test waits for page(tab,
		// 2).
		return tab.getChildFragmentManager().getFragments().get(i).getView();
	}

	private static ExpandableStickyListHeadersListView list(OrderTabFragment tab, int i) {
		return (ExpandableStickyListHeadersListView) page(tab, i).findViewById(R.id.order_one_list);
	}

	private static View row(ExpandableStickyListHeadersListView l, int i) {
		// Indexes the wrapped ListView's children, which are only the rows laid out on screen and
		// not adapter positions, so the result is null until layout and tests wait for a non-null
		// row.
		return l.getWrappedList().getChildAt(i);
	}

	private static OrderStickyAdapter adapter(ExpandableStickyListHeadersListView l) {
		// The sticky list's adapter is a wrapper, so the app's OrderStickyAdapter is read from its
		// mInnerAdapter field by reflection.
		return ReflectionHelpers.getField(l.getAdapter(), "mInnerAdapter");
	}

	/** A finger drag of dy pixels down the middle of v. */
	private static void drag(View v, int dy) {
		// Events are timed on SystemClock, the clock that wait() advances. Five moves 20 ms apart
		// split dy evenly (300 gives 60 px each), and the up event comes at 400 ms. A negative dy
		// drags upward, as at the footer.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 5f, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** Waits until the page's last load is over and its pull header closed (its scroller no longer reposts itself). */
	private static PtrFrameLayout rest(View page) throws Exception {
		PtrFrameLayout f = (PtrFrameLayout) page.findViewById(R.id.rotate_header_list_view_frame);
		// A content view top of 0 means the pull header has closed completely, not just that the
		// load has ended.
		assertTrue(wait(() -> !f.isRefreshing() && f.getContentView().getTop() == 0, 50));
		return f;
	}

	/** Waits until no page has a load running or its pull header open, so that the next screen's setup() can idle. */
	private static void quiet(OrderTabFragment tab) throws Exception {
		// Checks every page in turn, because each of the three tabs runs its own first load.
		for (int p = 0; p < 3; p++) rest(page(tab, p));
	}

	/** With the list back at its top and the pull header closed from the last load, a finger pulls the list down. */
	private static void pull(View page) throws Exception {
		((ExpandableStickyListHeadersListView) page.findViewById(R.id.order_one_list)).setSelection(0);
		// The list is first put back on its first row, because the frame only takes a downward
		// drag as a pull when the list sits at its top.
		drag(rest(page), 300);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void ordersPageTabsPagesRefreshesAndFails() throws Exception {
		// 21 identical orders: one page of 20 plus one row left for the footer load.
		place(21, car(7, 701, 1), null);
		OrderTabFragment tab = orders();
		ExpandableStickyListHeadersListView l = list(tab, 0);
		OrderStickyAdapter ad = adapter(l);
		// While more orders remain, the footer shows its loading text, and all 20 rows share one
		// header id because they were placed on the same day.
		assertTrue(wait(() -> ad.getCount() == 20, 50));
		assertEquals("正在加载", text(l, R.id.bottom_text));
		assertEquals("今天", text(ad.getHeaderView(0, null, l), R.id.group_time));
		assertEquals(ad.getHeaderId(0), ad.getHeaderId(19));
		assertEquals("价格:￥12", text(row(l, 0), R.id.child_price));
		// a drag at the footer loads the rest once
		drag(l.getWrappedList(), -150);
		// After the second load the footer shows the total count instead of the loading text.
		assertTrue(wait(() -> "共21项".equals(text(l, R.id.bottom_text)), 50));
		assertEquals(21, ad.getCount());
		// pulling down reloads the first page, newest first
		place(1, car(7, 702, 4), null);
		// The new order uses product 702 with quantity 4; after the pull, the list falls back to
		// the first 20 rows, and the new order must come first.
		pull(page(tab, 0));
		assertTrue(wait(() -> ad.getCount() == 20 && ad.getList().get(0).product.name.equals("豆浆"), 50));

		View v = tab.getView();
		ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
		// A tap on the second tab title scrolls the pager one page width; the selected title turns
		// white, and the empty tab shows its overlay.
		v.findViewById(R.id.order_two).performClick();
		assertTrue(wait(() -> pager.getScrollX() == pager.getWidth(), 3));
		assertEquals(1, pager.getCurrentItem());
		assertEquals(Color.WHITE, ((TextView) v.findViewById(R.id.order_two)).getCurrentTextColor());
		View two = page(tab, 1);
		assertEquals(View.VISIBLE, two.findViewById(R.id.order_fragment_layout).getVisibility());
		assertEquals("你还没有相关订单哦", text(two, R.id.null_name));
		// A fake drag of 70% of the width to the left is enough to settle the pager on the third
		// page.
		pager.beginFakeDrag();
		pager.fakeDragBy(-pager.getWidth() * 0.7f);
		pager.endFakeDrag();
		assertTrue(wait(() -> pager.getScrollX() == 2 * pager.getWidth(), 5));
		assertEquals(2, pager.getCurrentItem());
		assertEquals(Color.WHITE, ((TextView) v.findViewById(R.id.order_three)).getCurrentTextColor());

		// The base address is pointed at port 1 on the loopback address so the third tab's pull
		// fails to connect, which shows the failure footer and toast.
		Config.ApiServer = "http://127.0.0.1:1";
		View three = page(tab, 2);
		pull(three);
		assertTrue(wait(() -> "你的网络开小差了".equals(text(three, R.id.bottom_text)), 50));
		assertEquals("网络连接失败", toast());
	}

	@Test
	public void hurryTellsTheShopOnce() throws Exception {
		// Two orders, so the hurry button can be tried from the list on the first one and from the
		// tracking screen on the second one.
		place(2, car(7, 701, 1), null);
		OrderTabFragment tab = orders();
		ExpandableStickyListHeadersListView l = list(tab, 0);
		OrderStickyAdapter ad = adapter(l);
		assertTrue(wait(() -> ad.getCount() == 2, 50));
		row(l, 0).findViewById(R.id.child_hurry).performClick();
		assertTrue(wait(() -> "店主已收到！".equals(toast()), 50));
		row(l, 0).findViewById(R.id.child_hurry).performClick();
		// The second tap is checked without waiting, because its refusal toast is already there
		// when performClick returns.
		assertEquals("你已经催过店主了", toast());
		// The tracking screen is built only after every tab's load and header have finished,
		// because its setup() runs the main looper until idle.
		quiet(tab);

		// the tracking screen's drawer button, for the other order
		OrderTrackNewActivity t = Robolectric.buildActivity(OrderTrackNewActivity.class,
				new Intent().putExtra("track", ad.getList().get(1)._id)).setup().get();
		assertTrue(wait(() -> t.findViewById(R.id.track_slid_hurry).getVisibility() == View.VISIBLE, 50));
		t.findViewById(R.id.track_slid_hurry).performClick();
		assertTrue(wait(() -> "店主已收到！".equals(toast()), 50));
		t.findViewById(R.id.track_slid_hurry).performClick();
		assertEquals("你已经催过店主了", toast());
	}

	@Test
	public void cancelChangesTheStatusAndReloadsTheTabs() throws Exception {
		place(2, car(7, 701, 1), null);
		OrderTabFragment tab = orders();
		ExpandableStickyListHeadersListView l = list(tab, 0);
		OrderStickyAdapter ad = adapter(l);
		assertTrue(wait(() -> ad.getCount() == 2, 50));
		// a reload asked for while the first load's header is still up would be dropped
		quiet(tab);
		// The list is newest first, so index 0 holds the order placed last.
		int newer = ad.getList().get(0)._id, older = ad.getList().get(1)._id;
		// the shop ships the older one meanwhile: cancelling it fails, and no spinner stays up
		notify(older, 2);
		// Sending status 2 first makes the cancel of the older order fail; the dialog must then be
		// closed rather than left showing.
		row(l, 1).findViewById(R.id.child_cancel).performClick();
		// Confirms the cancel dialog through its right-hand button.
		ShadowDialog.getLatestDialog().findViewById(R.id.cartok_right).performClick();
		assertTrue(wait(() -> "订单取消失败".equals(toast()), 50));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		row(l, 0).findViewById(R.id.child_cancel).performClick();
		assertEquals("确定要取消该订单吗？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.cartok_name));
		ShadowDialog.getLatestDialog().findViewById(R.id.cartok_right).performClick();
		assertTrue(wait(() -> "订单取消成功".equals(toast()), 50));
		ExpandableStickyListHeadersListView l3 = list(tab, 2);
		// After a successful cancel, both the first tab and the third tab reload: the first keeps
		// only the older order and the third gains the newer one.
		assertTrue(wait(() -> ad.getCount() == 1 && adapter(l3).getCount() == 1, 50));
		assertEquals(older, ad.getList().get(0)._id);
		assertEquals(newer, adapter(l3).getList().get(0)._id);
		assertTrue(wait(() -> row(l3, 0) != null, 30));
		assertEquals("用户取消", text(row(l3, 0), R.id.child_status));
		// The older order still shows the status set by notify(older, 2).
		assertTrue(text(row(l, 0), R.id.child_status).startsWith("已发货,预计"));
	}

	@Test
	public void trackShowsTheOrderAndLeadsToProductPhoneAndChat() throws Exception {
		// Shop 3, product 301, quantity 2, with a note and promotion 1 priced 5, so the tracking
		// screen has a message, a first-order line and a delivery time to show.
		CartokNewShoppingcarBean car = car(3, 301, 2);
		car.comments = "放门口";
		ShopCartokPromotionsBean first = new ShopCartokPromotionsBean();
		first._id = 1;
		first.price = 5;
		car.promotions = new ArrayList<ShopCartokPromotionsBean>();
		car.promotions.add(first);
		place(1, car, 37800L);
		OrderTabFragment tab = orders();
		ExpandableStickyListHeadersListView l = list(tab, 0);
		assertTrue(wait(() -> adapter(l).getCount() == 1 && row(l, 0) != null, 50));
		int id = adapter(l).getList().get(0)._id;
		// Status 2 gives the order a second step, so the timeline below has two entries with the
		// newest first.
		notify(id, 2);
		quiet(tab);
		// The image tap only records the intent, so the tracking activity is then built from that
		// recorded intent.
		row(l, 0).findViewById(R.id.child_img_layout0).performClick();
		Intent i = shadowOf(tab.getActivity()).getNextStartedActivity();
		assertEquals(OrderTrackNewActivity.class.getName(), i.getComponent().getClassName());

		OrderTrackNewActivity t = Robolectric.buildActivity(OrderTrackNewActivity.class, i).setup().get();
		// The tracking window becomes screen so that wait() draws it from now on.
		screen = t.getWindow().getDecorView();
		View root = t.findViewById(R.id.track_exit).getRootView();
		// timeline and product rows reuse some ids of the screen: look inside the screen's own boxes
		View box = (View) t.findViewById(R.id.track_order_number).getParent(), pay = t.findViewById(R.id.track_price_layout);
		// The time and price views are found inside these two containers, because the same ids
		// repeat in the timeline and product rows.
		TextView time = (TextView) box.findViewById(R.id.track_time), price = (TextView) pay.findViewById(R.id.track_price);
		assertTrue(wait(() -> price.getText().length() > 0, 50));
		assertEquals("李四", text(root, R.id.track_name));
		assertEquals(phone, text(root, R.id.track_phone));
		assertEquals("杭州市下城区武林路100号", text(root, R.id.track_addr));
		assertEquals("10:30", time.getText().toString());
		assertEquals("￥4", text(root, R.id.track_delivery_price));
		assertEquals("新用户首单", text(root, R.id.track_first_name));
		// track_man_layout stays hidden for this order.
		assertEquals(View.GONE, t.findViewById(R.id.track_man_layout).getVisibility());
		assertEquals("￥12.6", price.getText().toString());
		assertEquals("放门口", text(root, R.id.track_message));
		ListView timeline = (ListView) t.findViewById(R.id.track_list);
		assertEquals(2, timeline.getAdapter().getCount());
		assertTrue(text(timeline.getAdapter().getView(0, null, timeline), R.id.track_track).startsWith("已发货\n预计"));
		assertEquals("已下单", text(timeline.getAdapter().getView(1, null, timeline), R.id.track_track));

		ListView products = (ListView) t.findViewById(R.id.track_product_list);
		// A product row tap opens the product details screen for that product and its shop.
		products.getAdapter().getView(0, null, products).findViewById(R.id.track_layout).performClick();
		i = shadowOf(t).getNextStartedActivity();
		assertEquals(ShopProductInfoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(301, i.getIntExtra("productId", 0));
		assertEquals(3, i.getIntExtra("shopId", 0));

		// The phone button builds a dial intent with the shop's number.
		t.findViewById(R.id.track_slid_phone).performClick();
		i = shadowOf(t).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		assertEquals("tel:0571-85000003", i.getData().toString());

		t.findViewById(R.id.track_slid_advice).performClick();
		// The chat screen opens only after a server call, so the test waits for the started
		// intent.
		assertTrue(wait(() -> shadowOf(t).peekNextStartedActivity() != null, 50));
		i = shadowOf(t).getNextStartedActivity();
		assertEquals(AdviceSocketActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1003", ((TcpUsersBean) i.getSerializableExtra("socket"))._shopUserId._id);
	}

	@Test
	public void ordersPageLeftBeforeItIsBuiltOrWhileItsTabsLoadStaysQuiet() throws Exception {
		// The orders page is created and destroyed without ever resuming, and settle() must then
		// finish with nothing failing.
		Config.fragmentId = 2;
		Robolectric.buildActivity(MainActivity.class).create().start().stop().destroy();
		Ui.settle();
		// each tab's first load fails once the page is gone
		View[] pages = new View[3];
		// While the ServerSocket from Ui.silentServer() is open, all three first loads stay
		// pending, shown by their headers refreshing. The activity is destroyed inside the block,
		// so the loads end only after the page is gone, and every footer must stay empty.
		try (ServerSocket s = Ui.silentServer()) {
			ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
			screen = c.get().getWindow().getDecorView();
			OrderTabFragment tab = (OrderTabFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.main_layout);
			assertTrue(wait(() -> tab.getChildFragmentManager().getFragments().size() == 3 && page(tab, 2) != null, 50));
			for (int p = 0; p < 3; p++) pages[p] = page(tab, p);
			assertTrue(wait(() -> ((PtrFrameLayout) pages[0].findViewById(R.id.rotate_header_list_view_frame)).isRefreshing()
					&& ((PtrFrameLayout) pages[1].findViewById(R.id.rotate_header_list_view_frame)).isRefreshing()
					&& ((PtrFrameLayout) pages[2].findViewById(R.id.rotate_header_list_view_frame)).isRefreshing(), 50));
			c.pause().stop().destroy();
		}
		Ui.settle();
		for (View p : pages) assertEquals("", text(p, R.id.bottom_text));
	}

	@Test
	public void laterStatusesShowInTheirTabs() throws Exception {
		place(3, car(7, 701, 1), null);
		// Reads back the three new orders and moves them to statuses 8, 9 and 10; the second tab
		// then holds one order and the third tab holds two.
		InvokeResult<List<OrderX1Bean>> r = HttpPara.HttpCartLogistics(0, 0, 1);
		for (int i = 0; i < 3; i++) notify(r.data.get(i)._id, 8 + i);
		OrderTabFragment tab = orders();
		ExpandableStickyListHeadersListView l2 = list(tab, 1), l3 = list(tab, 2);
		// Also waits for the second row of the third list to be laid out before its status text is
		// read.
		assertTrue(wait(() -> adapter(l2).getCount() == 1 && adapter(l3).getCount() == 2 && row(l3, 1) != null, 50));
		assertEquals("未完成", text(row(l2, 0), R.id.child_status));
		assertEquals("交易关闭", text(row(l3, 0), R.id.child_status));
		assertEquals("订单失效", text(row(l3, 1), R.id.child_status));
	}
}
