/*
 * Walks the shop and product screens against StubServer. It covers locating on MainActivity's
 * shops page and its categories, choosing a position in ShopAddrActivity, shop and in-shop search,
 * grouped product lists, shop info and map, cart adds through CartManager, and the older product
 * screens. Every screen is opened through open(), which first calls rest() so that the calls and
 * scheduled tasks of the screen before have ended before setup() runs. Results are polled with
 * Ui.until. setUp resets the static Config and LoadDialog state before each test, and
 * clearLocation removes the system properties that some tests set to steer location.
 */
package com.solvetra.o2o.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.solvetra.o2o.users.adapter.ShopFindItemAdapter;
import com.solvetra.o2o.users.adapter.ShopItemAdapter;
import com.solvetra.o2o.users.adapter.ShopProductInfoAdapter;
import com.solvetra.o2o.users.bean.ShopActivitiesBean;
import com.solvetra.o2o.users.bean.ShopBean;
import com.solvetra.o2o.users.bean.ShopParameterBean;
import com.solvetra.o2o.users.bean.ShopProductExpandableBean;
import com.solvetra.o2o.users.bean.ShopProductInfoBean;
import com.solvetra.o2o.users.bean.SqlCartBean;
import com.solvetra.o2o.users.bean.TcpUsersBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.database.CartManager;
import com.solvetra.o2o.users.database.DbTest;
import com.solvetra.o2o.users.fragment.MainActivity;
import com.solvetra.o2o.users.ui.AdviceSocketActivity;
import com.solvetra.o2o.users.uictrl.LoadDialog;
import com.solvetra.o2o.users.uictrl.ShopParameterDialog;
import com.solvetra.o2o.users.ui.ShopAddrActivity;
import com.solvetra.o2o.users.ui.ShopDetailActivity;
import com.solvetra.o2o.users.ui.ShopFindActivity;
import com.solvetra.o2o.users.ui.ShopInfoActivity;
import com.solvetra.o2o.users.ui.ShopMapViewActivity;
import com.solvetra.o2o.users.ui.ShopProductActivity;
import com.solvetra.o2o.users.ui.ShopProductFindActivity;
import com.solvetra.o2o.users.ui.ShopProductInfoActivity;
import com.solvetra.o2o.users.ui.ShopProductX1Activity;
import com.solvetra.o2o.users.ui.ShopProductX1FindActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/** Shops and products (issue 9): each job from its screen against the stub server. */
public class ShopJobsTest extends DbTest {
	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Config.fragmentId = 1;
		Config.FirstOrder = true;
		Config.LAT = Config.LNG = 0;
		ReflectionHelpers.setStaticField(LoadDialog.class, "dialog", null);
	}

	@After
	public void clearLocation() {
		// Removes the o2o.nofix, o2o.lat and o2o.lng properties, because tests set them and they
		// would otherwise carry over into the next test.
		System.clearProperty("o2o.nofix");
		System.clearProperty("o2o.lat");
		System.clearProperty("o2o.lng");
	}

	/** Lets running calls, pulls and scrolls end (none running, nothing due within 1.5 s), as a user waits before the next step. */
	static void rest() throws Exception {
		// Counts as at rest when no AsyncTask pool thread is active and the next main-looper task
		// is either absent (time 0) or due more than 1500 ms from now. A far-off scheduled task
		// therefore does not hold up the wait, and anything due sooner is waited out.
		final ShadowPausedLooper l = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
		final ThreadPoolExecutor calls = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		assertTrue(Ui.until(() -> {
			long next = l.getNextScheduledTaskTime().toMillis();
			return calls.getActiveCount() == 0 && (next == 0 || next > SystemClock.uptimeMillis() + 1500);
		}));
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String toast() {
		// Returns an empty string when no toast has been shown yet, so it can be compared before
		// the first toast.
		return ShadowToast.getLatestToast() == null ? "" : text(ShadowToast.getLatestToast().getView(), R.id.toast_text);
	}

	static <T extends Activity> T open(Class<T> c, Intent i) throws Exception {
		rest();
		// setClass fills in the component on the intent it is given, so both blank intents and
		// intents captured from started activities can be built; rest() runs first so the previous
		// screen's work does not run during this setup().
		return Robolectric.buildActivity(c, i.setClass(org.robolectric.RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	/** A new user's shops page with its category tabs shown. */
	static MainActivity shops() throws Exception {
		// A new user, then rest(), before the activity is built; the pager's adapter appears only
		// after locating and the category call, so the method waits for at least one page.
		Ui.newUser();
		rest();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewPager pager = (ViewPager) a.findViewById(R.id.shop_pager);
		assertTrue(Ui.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0));
		return a;
	}

	/** True when a shop row's image view shows a picture (loaded or the placeholder), not an empty bitmap. */
	static boolean pictured(View row) {
		Drawable d = ((ImageView) row.findViewById(R.id.shop_img)).getDrawable();
		// A BitmapDrawable with a null bitmap counts as empty; any other non-null drawable, such
		// as the placeholder, counts as a picture.
		return d != null && !(d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() == null);
	}

	/** A shop whose spend-and-save offer comes without rules. */
	static List<ShopBean> ruleLessOffer() {
		// One shop with id 99 whose only activity is type 2 with a name and no rules, given to an
		// adapter's SetList to check that the spend-and-save line is hidden.
		ShopBean s = new ShopBean();
		s._id = 99;
		s.name = "无规则满减店";
		s.traStatus = "on";
		ShopActivitiesBean offer = new ShopActivitiesBean();
		offer._activityTypeId = 2;
		offer.name = "满减";
		s.activities = new ArrayList<ShopActivitiesBean>(Arrays.asList(offer));
		return new ArrayList<ShopBean>(Arrays.asList(s));
	}

	static void scrollToEnd(AbsListView list) {
		// After selecting the last row, the list is measured and laid out at 480 by 800 so the
		// selection takes effect. The list's own scroll listener is then called with IDLE, reached
		// by reflection on mOnScrollListener, which is where the screen loads the next page.
		list.setSelection(list.getCount() - 1);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
				.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static Intent shopIntent(int shopId, String name) {
		// The extra product carries the shop id and productname carries the shop name; lat, lng
		// and addr give the position that cart rows are expected to store.
		return new Intent().putExtra("product", shopId).putExtra("productname", name).putExtra("lat", 30.2741)
				.putExtra("lng", 120.1551).putExtra("addr", "武林路100号");
	}

	static ShopProductX1Activity products(int shopId, final int groups) throws Exception {
		// Waits until the expandable list shows groups product groups, so callers can read
		// groups() at once.
		final ShopProductX1Activity a = open(ShopProductX1Activity.class, shopIntent(shopId, "店"));
		final ExpandableListView list = (ExpandableListView) a.findViewById(R.id.product_list);
		assertTrue(Ui.until(() -> list.getExpandableListAdapter().getGroupCount() == groups));
		return a;
	}

	static List<ShopProductExpandableBean> groups(Activity a) {
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.product_list);
		return ((com.solvetra.o2o.users.adapter.ShopProductExpandableListAdapter) list.getExpandableListAdapter()).getList();
	}

	@Test
	public void shopsPageLocatesSendsPositionAndShowsCategoriesAndBannerOnce() throws Exception {
		MainActivity a = shops();
		// The shop name line shows the located address, and Config.LAT takes the fix's latitude.
		assertEquals("武林路100号", text(a, R.id.shop_name));
		assertEquals(30.2741, Config.LAT, 1e-9);
		ViewPager pager = (ViewPager) a.findViewById(R.id.shop_pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("超市便利", pager.getAdapter().getPageTitle(0));
		final View banner = a.findViewById(R.id.shop_activities);
		assertTrue(Ui.until(() -> banner.getVisibility() == View.VISIBLE));
		assertEquals("新用户首单立减5元", text(a, R.id.shop_activities_name));
		// A tap on the banner hides it and clears Config.FirstOrder.
		banner.performClick();
		assertEquals(View.GONE, banner.getVisibility());
		assertFalse(Config.FirstOrder);
	}

	@Test
	public void noFixShowsLocationFailedOverlayWithRetryAndSearch() throws Exception {
		// With o2o.nofix set, locating finds no fix, so the overlay offers retry and address
		// search.
		System.setProperty("o2o.nofix", "true");
		Ui.newUser();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View overlay = a.findViewById(R.id.shop_fragment_layout);
		assertTrue(Ui.until(() -> overlay.getVisibility() == View.VISIBLE));
		assertEquals("定位失败", text(a, R.id.shop_name));
		assertEquals("重新定位", text(overlay, R.id.null_left));
		assertEquals("搜索地址", text(overlay, R.id.null_right));
		overlay.findViewById(R.id.null_right).performClick();
		assertEquals(ShopAddrActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The property is cleared before the retry tap so that the next try finds a fix and loads
		// the three categories.
		System.clearProperty("o2o.nofix");
		overlay.findViewById(R.id.null_left).performClick();
		final ViewPager pager = (ViewPager) a.findViewById(R.id.shop_pager);
		assertTrue(Ui.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3));
		assertEquals(View.GONE, overlay.getVisibility());
	}

	@Test
	public void aFixOnTheLastTryIsShownNotTheFailure() throws Exception {
		System.setProperty("o2o.nofix", "true");
		Ui.newUser();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// four tries without a fix (at 0, 5 and 10 s, and one at 15 s without its address), then the fifth finds one
		long t = SystemClock.uptimeMillis();
		// 12.5 s lies between the tries at 10 and 15 s, so the property is cleared and an
		// address-less fix is set before the try at 15 s.
		assertTrue(Ui.until(() -> SystemClock.uptimeMillis() > t + 12500));
		System.clearProperty("o2o.nofix");
		Ui.addressLessFix();
		// At this point the page still shows that it is locating and not the failure text; the fix
		// on the last try then loads the categories and hides the overlay.
		assertEquals("正在定位", text(a, R.id.shop_name));
		final ViewPager pager = (ViewPager) a.findViewById(R.id.shop_pager);
		assertTrue(Ui.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3));
		assertEquals("武林路100号", text(a, R.id.shop_name));
		assertEquals(View.GONE, a.findViewById(R.id.shop_fragment_layout).getVisibility());
	}

	@Test
	public void shopsPageLeftWhileItsCallsAreUnderWayShowsNothingAfterwards() throws Exception {
		Ui.newUser();
		rest();
		// the position call, then a category list's reload, each failing once the page is gone
		ActivityController<MainActivity> c;
		// The first activity is destroyed while its position call is still pending on the silent
		// server; once the socket closes and rest() ends, its overlay must still be hidden.
		View overlay;
		try (ServerSocket s = Ui.silentServer()) {
			c = Robolectric.buildActivity(MainActivity.class).setup();
			MainActivity a = c.get();
			overlay = a.findViewById(R.id.shop_fragment_layout);
			assertTrue(Ui.until(() -> "武林路100号".equals(text(a, R.id.shop_name))));
			c.pause().stop().destroy();
		}
		rest();
		assertEquals(View.GONE, overlay.getVisibility());
		// A second shops page, started against a working server again, first shows a loaded shop
		// list.
		StubServer.start();
		c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity b = c.get();
		assertTrue(Ui.until(() -> b.findViewById(R.id.shop_item_list) != null
				&& ((ListView) b.findViewById(R.id.shop_item_list)).getCount() > 1));
		rest();
		ListView list = (ListView) b.findViewById(R.id.shop_item_list);
		int shown = list.getCount();
		try (ServerSocket s = Ui.silentServer()) {
			((in.srain.cube.views.ptr.PtrFrameLayout) b.findViewById(R.id.shop_item_frame)).autoRefresh(true);
			// The pull is started on the silent server and the activity is destroyed inside the
			// block; afterwards the list must keep the row count it had before the pull.
			c.pause().stop().destroy();
		}
		rest();
		assertEquals(shown, list.getCount());
	}

	@Test
	public void noNetworkShowsRefreshOverlayThatRetries() throws Exception {
		Ui.newUser();
		// Port 9 on the loopback address refuses the calls, so the overlay offers a refresh, which
		// succeeds once StubServer.start() runs again.
		Config.ApiServer = "http://127.0.0.1:9";
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View overlay = a.findViewById(R.id.shop_fragment_layout);
		assertTrue(Ui.until(() -> overlay.getVisibility() == View.VISIBLE));
		assertEquals("立即刷新", text(overlay, R.id.null_left));
		StubServer.start();
		overlay.findViewById(R.id.null_left).performClick();
		final ViewPager pager = (ViewPager) a.findViewById(R.id.shop_pager);
		assertTrue(Ui.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3));
	}

	@Test
	public void categoryListsShopsWithDistancePriceOffersAndMoreAtTheEnd_tapOpensShop() throws Exception {
		final MainActivity a = shops();
		assertTrue(Ui.until(() -> a.findViewById(R.id.shop_item_list) != null));
		final ListView list = (ListView) a.findViewById(R.id.shop_item_list);
		assertTrue(Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
		// Rows are built with getView on the adapter directly, so the test does not depend on
		// which rows are laid out.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("武林便利店", text(row, R.id.shop_name));
		assertEquals("20元", text(row, R.id.shop_starting));
		assertEquals("满30减3, 满60减8", text(row, R.id.shop_man));
		assertFalse(text(row, R.id.shop_distance).isEmpty());
		row.findViewById(R.id.shop_layout).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ShopProductX1Activity.class.getName(), next.getComponent().getClassName());
		// The tapped shop opens ShopProductX1Activity with its id and the page's position.
		assertEquals(1, next.getIntExtra("product", 0));
		assertEquals(30.2741, next.getDoubleExtra("lat", 0), 1e-9);
		// a shop's row drawn again into another view takes its offer tags along
		int lake = 0;
		while (!"湖滨超市".equals(((ShopBean) list.getAdapter().getItem(lake)).name)) lake++;
		// The row is built twice into new views; the second must still carry exactly one offer tag
		// in shop_flow.
		list.getAdapter().getView(lake, null, list);
		View again = list.getAdapter().getView(lake, null, list);
		assertEquals(1, ((ViewGroup) again.findViewById(R.id.shop_flow)).getChildCount());

		// 21 shops around a fix in Shanghai: a page of 20, the rest on reaching the end
		System.setProperty("o2o.lat", "31.23");
		// With these properties the fix lands by another set of shops, and the counts below
		// include one view that is not a shop. That view is added by the HeaderViewListAdapter
		// wrapping, so 20 shops give 21, and after the end load 21 shops give 22.
		System.setProperty("o2o.lng", "121.47");
		final MainActivity b = shops();
		assertTrue(Ui.until(() -> b.findViewById(R.id.shop_item_list) != null));
		final ListView far = (ListView) b.findViewById(R.id.shop_item_list);
		assertTrue(Ui.until(() -> far.getAdapter() != null && far.getAdapter().getCount() == 21));
		// Clearing the memory cache makes the new row's picture come from a fresh load instead of
		// memory.
		ImageLoader.getInstance().clearMemoryCache();
		scrollToEnd(far);
		assertTrue(Ui.until(() -> far.getAdapter().getCount() == 22));
		// the new row drawn twice before its picture arrived shows it both times
		far.getAdapter().getView(20, null, far);
		View twice = far.getAdapter().getView(20, null, far);
		rest();
		assertTrue(pictured(twice));
		// an offer without rules shows no spend-and-save line
		ShopItemAdapter shops = (ShopItemAdapter) ((HeaderViewListAdapter) far.getAdapter()).getWrappedAdapter();
		// The rule-less shop is set straight on the wrapped adapter, so the next row built from it
		// must hide shop_man_layout.
		shops.SetList(ruleLessOffer());
		assertEquals(View.GONE, far.getAdapter().getView(0, null, far).findViewById(R.id.shop_man_layout).getVisibility());
	}

	@Test
	public void changePositionByKeywordHistoryAndCurrentFix() throws Exception {
		MainActivity main = shops();
		main.findViewById(R.id.shop_name).performClick();
		// The shop name tap starts ShopAddrActivity for a result; the same request intent is used
		// to open it and later to deliver the result back.
		Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
		final ShopAddrActivity a = open(ShopAddrActivity.class, ask);
		rest();
		((EditText) a.findViewById(R.id.addr_find)).setText("杭州");
		final ListView pois = ((com.solvetra.o2o.users.uictrl.PullDownView) a.findViewById(R.id.addr_poi_list)).getListView();
		// A keyword search gives 20 places plus a more row (21); tapping more loads 10 further
		// places, and the more row stays at the end (31).
		assertTrue(Ui.until(() -> pois.getAdapter().getCount() == 21));
		TextView more = (TextView) pois.getAdapter().getView(20, null, pois);
		assertEquals("更多", more.getText().toString());
		more.performClick();
		assertTrue(Ui.until(() -> pois.getAdapter().getCount() == 31));
		View poi = pois.getAdapter().getView(0, null, pois);
		final String name = text(poi, R.id.addr_name);
		poi.findViewById(R.id.addr_name).performClick();
		// Tapping a place finishes the screen with RESULT_OK, returns the name as ADDR, and also
		// stores it in Config.ADDR.
		assertTrue(Ui.until(a::isFinishing));
		Intent back = shadowOf(a).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(name, back.getStringExtra("ADDR"));
		assertEquals(name, Config.ADDR);
		rest();
		// The result is delivered to the shops page by hand, which shows the new name and reloads
		// its three categories.
		shadowOf(main).receiveResult(ask, Activity.RESULT_OK, back);
		final ViewPager pager = (ViewPager) main.findViewById(R.id.shop_pager);
		assertEquals(name, text(main, R.id.shop_name));
		assertTrue(Ui.until(() -> pager.getAdapter().getCount() == 3));
		// the shops shown now open with the new position
		assertTrue(Ui.until(() -> main.findViewById(R.id.shop_item_list) != null
				&& ((ListView) main.findViewById(R.id.shop_item_list)).getCount() > 1));
		ListView shopList = (ListView) main.findViewById(R.id.shop_item_list);
		shopList.getAdapter().getView(0, null, shopList).findViewById(R.id.shop_layout).performClick();
		Intent shop = shadowOf(main).getNextStartedActivity();
		// A shop opened afterwards receives the chosen address and the latitude returned as LAT.
		assertEquals(name, shop.getStringExtra("addr"));
		assertEquals(back.getDoubleExtra("LAT", 0), shop.getDoubleExtra("lat", 0), 1e-9);

		// the pick is in the history: listed, deletable; then the current fix is used
		final ShopAddrActivity b = open(ShopAddrActivity.class, ask);
		final ListView history = (ListView) b.findViewById(R.id.addr_list);
		assertTrue(Ui.until(() -> history.getAdapter().getCount() == 1));
		View h = history.getAdapter().getView(0, null, history);
		assertEquals(name, text(h, R.id.addr_name));
		h.findViewById(R.id.addr_delect).performClick();
		assertTrue(Ui.until(() -> history.getAdapter().getCount() == 0));
		assertEquals("删除成功！", toast());
		Ui.addressLessFix();
		// With an address-less fix set, the current-location button still fills in an address, and
		// the OK button returns it as ADDR.
		b.findViewById(R.id.addr_loc).performClick();
		assertTrue(text(b, R.id.addr_addr).endsWith("武林路100号"));
		b.findViewById(R.id.addr_ok).performClick();
		assertTrue(Ui.until(b::isFinishing));
		assertEquals("武林路100号", shadowOf(b).getResultIntent().getStringExtra("ADDR"));
	}

	@Test
	public void searchShopsByKeyword_aNewKeywordReplacesTheResults() throws Exception {
		Ui.newUser();
		ShopFindActivity a = open(ShopFindActivity.class, new Intent().putExtra("addr", "武林路100号")
				.putExtra("lat", 30.2741).putExtra("lng", 120.1551));
		final ListView list = (ListView) a.findViewById(R.id.find_list);
		EditText find = (EditText) a.findViewById(R.id.find_find);
		// The first keyword gives three items, then rest() lets that load end before a second
		// keyword replaces the results with two items and a footer count of one.
		find.setText("便利");
		a.findViewById(R.id.find_ok).performClick();
		assertTrue(Ui.until(() -> list.getAdapter().getCount() == 3));
		assertEquals("武林便利店", text(list.getAdapter().getView(0, null, list), R.id.shop_name));
		rest();
		find.setText("鲜果");
		a.findViewById(R.id.find_ok).performClick();
		assertTrue(Ui.until(() -> "鲜果时光".equals(((ShopBean) list.getAdapter().getItem(0)).name)));
		rest();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("共1项", text(a, R.id.bottom_text));

		// a row drawn again before its picture arrived, into another view, keeps picture and tags
		ImageLoader.getInstance().clearMemoryCache();
		find.setText("杭帮");
		a.findViewById(R.id.find_ok).performClick();
		assertTrue(Ui.until(() -> "杭帮菜馆".equals(((ShopBean) list.getAdapter().getItem(0)).name)));
		list.getAdapter().getView(0, null, list);
		View again = list.getAdapter().getView(0, null, list);
		assertEquals(1, ((ViewGroup) again.findViewById(R.id.shop_flow)).getChildCount());
		rest();
		assertTrue(pictured(again));
		// an offer without rules shows no spend-and-save line
		((ShopFindItemAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).SetList(ruleLessOffer());
		// The rule-less shop set on the search adapter must hide the spend-and-save line there as
		// well.
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.shop_man_layout).getVisibility());
	}

	@Test
	public void placesTappedTogetherRegisterEachTheirOwn_deletesTappedTogetherRemoveEachTheirOwn() throws Exception {
		Ui.newUser();
		final ShopAddrActivity a = open(ShopAddrActivity.class, new Intent());
		rest();
		((EditText) a.findViewById(R.id.addr_find)).setText("杭州");
		final ListView pois = ((com.solvetra.o2o.users.uictrl.PullDownView) a.findViewById(R.id.addr_poi_list)).getListView();
		assertTrue(Ui.until(() -> pois.getAdapter().getCount() == 21));
		View first = pois.getAdapter().getView(0, null, pois), second = pois.getAdapter().getView(1, null, pois);
		String name = text(first, R.id.addr_name), other = text(second, R.id.addr_name);
		// the second tap comes before the first tap's call has run
		List<Runnable> calls = Ui.hold();
		// Ui.hold() collects the calls instead of running them. The second tap's call is removed
		// and kept while the others are released, so the screen finishes with the first name, and
		// the kept call runs only after that.
		first.findViewById(R.id.addr_name).performClick();
		second.findViewById(R.id.addr_name).performClick();
		Runnable later = calls.remove(1);
		Ui.release(calls);
		assertTrue(Ui.until(a::isFinishing));
		assertEquals(name, shadowOf(a).getResultIntent().getStringExtra("ADDR"));
		later.run();

		final ShopAddrActivity b = open(ShopAddrActivity.class, new Intent());
		final ListView history = (ListView) b.findViewById(R.id.addr_list);
		// Both places must be stored in the history even though the second call ran after the
		// screen had finished.
		assertTrue(Ui.until(() -> history.getAdapter().getCount() == 2));
		List<String> names = Arrays.asList(text(history.getAdapter().getView(0, null, history), R.id.addr_name),
				text(history.getAdapter().getView(1, null, history), R.id.addr_name));
		assertTrue(names.contains(name) && names.contains(other));
		history.getAdapter().getView(0, null, history).findViewById(R.id.addr_delect).performClick();
		// Two delete taps in a row, each on its own row, must leave the history empty.
		history.getAdapter().getView(1, null, history).findViewById(R.id.addr_delect).performClick();
		assertTrue(Ui.until(() -> history.getAdapter().getCount() == 0));
		assertEquals("删除成功！", toast());
	}

	@Test
	public void shopProductsGroupedWithDiscountsFilteredPagedAndSearched() throws Exception {
		Ui.newUser();
		ShopProductX1Activity a = products(1, 3);
		List<ShopProductExpandableBean> g = groups(a);
		// Shop 1 has three groups; the third holds the discount products, whose header shows the
		// rate and whose row shows the price in child_rate.
		assertEquals("特价", g.get(2).cate.name);
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.product_list);
		View head = list.getExpandableListAdapter().getGroupView(2, true, null, list);
		assertEquals("8.0折", text(head, R.id.group_rate));
		View row = list.getExpandableListAdapter().getChildView(2, 0, false, null, list);
		assertEquals("奥利奥饼干", text(row, R.id.child_name));
		assertEquals("9.9", text(row, R.id.child_rate));
		assertEquals(View.VISIBLE, a.findViewById(R.id.product_classify).getVisibility());

		rest();
		// rest() comes first so the classify tap is not taken during a running load; picking item
		// 1 in the dialog leaves only that one category's group.
		a.findViewById(R.id.product_classify).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ListView cates = (ListView) d.findViewById(R.id.classify_list);
		cates.performItemClick(cates.getAdapter().getView(1, null, cates), 1, 1);
		final ShopProductX1Activity x = a;
		assertTrue(Ui.until(() -> groups(x).size() == 1 && "零食".equals(groups(x).get(0).cate.name)));
		assertEquals("零食", text(a, R.id.product_classify_name));

		// search inside the shop
		a.findViewById(R.id.product_find).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		final ShopProductX1FindActivity f = open(ShopProductX1FindActivity.class, next);
		((EditText) f.findViewById(R.id.product_find)).setText("可乐");
		// The search screen is opened from the recorded intent, so it searches within the same
		// shop.
		f.findViewById(R.id.product_search).performClick();
		assertTrue(Ui.until(() -> groups(f).size() == 1));
		assertEquals("可口可乐330ml", groups(f).get(0).products.get(0).name);

		// 22 products: a page of 20, the rest on reaching the end; an empty shop shows its overlay
		final ShopProductX1Activity big = products(20, 2);
		assertEquals(20, bigCount(big));
		scrollToEnd((ExpandableListView) big.findViewById(R.id.product_list));
		assertTrue(Ui.until(() -> bigCount(big) == 22));
		// Shop 21 has no products, so its overlay offers a way back, and that button finishes the
		// screen.
		ShopProductX1Activity empty = open(ShopProductX1Activity.class, shopIntent(21, "沪便利21"));
		final View overlay = empty.findViewById(R.id.product_fragment_layout);
		assertTrue(Ui.until(() -> overlay.getVisibility() == View.VISIBLE));
		assertEquals("回到首页", text(overlay, R.id.null_left));
		overlay.findViewById(R.id.null_left).performClick();
		assertTrue(empty.isFinishing());
	}

	static int bigCount(Activity a) {
		// Totals the products over every group, since a page of products can be spread across
		// several groups.
		int n = 0;
		for (ShopProductExpandableBean b : groups(a)) n += b.products.size();
		return n;
	}

	@Test
	public void shopInfoShowsDetailsFollowsAndOpensTheMap() throws Exception {
		Ui.newUser();
		ShopProductX1Activity p = open(ShopProductX1Activity.class, shopIntent(1, "武林便利店"));
		// The shop name tap on the product screen leads to ShopInfoActivity, opened here from the
		// recorded intent.
		p.findViewById(R.id.product_name).performClick();
		ShopInfoActivity a = open(ShopInfoActivity.class, shadowOf(p).getNextStartedActivity());
		assertTrue(Ui.until(() -> "武林便利店".equals(text(a, R.id.info_name))));
		assertEquals("营业时间  07:00--23:00", text(a, R.id.info_time));
		assertEquals("20.0元起送", text(a, R.id.info_price));
		assertEquals("0571-85000001", text(a, R.id.info_phone));
		assertEquals("杭州市下城区武林路100号", text(a, R.id.info_address));
		assertEquals("满30减3,满60减8", text(a, R.id.info_man_name));
		// After a follow, the button reads as followed and is disabled, so it cannot be tapped
		// again.
		a.findViewById(R.id.info_follow).performClick();
		assertTrue(Ui.until(() -> "已关注".equals(text(a, R.id.info_follow))));
		assertFalse(a.findViewById(R.id.info_follow).isEnabled());
		a.findViewById(R.id.info_map).performClick();
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(30.2741, map.getDoubleExtra("shopLat", 0), 1e-9);
		ShopMapViewActivity m = open(ShopMapViewActivity.class, map);
		assertEquals("武林便利店", text(m, R.id.map_name));
		BaiduMap bm = ((MapView) m.findViewById(R.id.map_mapview)).getMap();
		// The map screen must show two overlays, the first being a marker.
		assertEquals(2, bm.overlays.size());
		assertTrue(bm.overlays.get(0) instanceof MarkerOptions);
	}

	static SqlCartBean row(int productId) {
		// Looks up the cart database row whose _id equals the product id; returns null when that
		// product is not in the cart.
		for (SqlCartBean b : new CartManager(org.robolectric.RuntimeEnvironment.getApplication()).query())
			if (b._id == productId) return b;
		return null;
	}

	/** Waits for the options dialog and picks the given value in it. */
	static Dialog choose(String value) throws Exception {
		// Waits for a ShopParameterDialog, then taps every Button in parameter_list whose text
		// equals value. The dialog stays open and is returned so the caller can change the amount
		// or confirm.
		assertTrue(Ui.until(() -> ShadowDialog.getLatestDialog() instanceof ShopParameterDialog));
		Dialog d = ShadowDialog.getLatestDialog();
		for (View v : ((ViewGroup) d.findViewById(R.id.parameter_list)).getTouchables())
			if (v instanceof Button && value.equals(((Button) v).getText().toString())) v.performClick();
		return d;
	}

	@Test
	public void addToCartAtOnceOrThroughTheOptionsDialog() throws Exception {
		Ui.newUser();
		ShopProductX1Activity a = products(1, 3);
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.product_list);
		View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		// A product without options goes straight into the cart, with shop 1 and an empty
		// parameter.
		row.findViewById(R.id.child_add).performClick();
		assertTrue(Ui.until(() -> row(101) != null));
		assertEquals("已加入购物车!", toast());
		assertEquals(1, row(101).shopId);
		assertEquals("", row(101).parameter);

		row.findViewById(R.id.child_add_two).performClick();
		// Picking an option shows its price; one plus tap, then OK, stores product 102 with
		// quantity 2, the option's parameter string and the shop's latitude.
		Dialog d = choose("零度");
		assertTrue(text(d.getWindow().getDecorView(), R.id.parameter_price).startsWith("¥ 3.50"));
		d.findViewById(R.id.parameter_jia).performClick();
		d.findViewById(R.id.parameter_ok).performClick();
		SqlCartBean r = row(102);
		assertEquals("1022", r.parameter);
		assertEquals(2, r.number);
		assertEquals(1, r.shopId);
		assertEquals(30.2741, r.lat, 1e-9);

		// without a position the second product of a row is refused like the first
		ShopProductX1Activity nowhere = open(ShopProductX1Activity.class, new Intent().putExtra("product", 3).putExtra("productname", "鲜果时光"));
		// This intent has no lat or lng, and setUp zeroed Config.LAT/LNG, so the add is refused
		// with a toast and no row for 302 is stored.
		final ExpandableListView fruit = (ExpandableListView) nowhere.findViewById(R.id.product_list);
		assertTrue(Ui.until(() -> fruit.getExpandableListAdapter().getGroupCount() == 2));
		fruit.getExpandableListAdapter().getChildView(0, 0, false, null, fruit).findViewById(R.id.child_add_two).performClick();
		rest();
		assertEquals("没有坐标,请重新定位", toast());
		assertNull(row(302));
	}

	@Test
	public void productDetailsShowPriceAndProperties_contactTheSellerOpensTheChat() throws Exception {
		Ui.newUser();
		final ShopProductInfoActivity a = open(ShopProductInfoActivity.class,
				new Intent().putExtra("productId", 104).putExtra("shopId", 1).putExtra("imgurls", true));
		assertTrue(Ui.until(() -> "奥利奥饼干".equals(text(a, R.id.info_name))));
		// The sale price 7.92 equals the 9.9 shown beside it times 0.8, matching the 8.0 rate on
		// the discount group of the test above; the first property row reads the category.
		assertEquals("￥7.92", text(a, R.id.info_price));
		assertEquals("9.9", text(a, R.id.info_rate_price));
		ListView props = (ListView) a.findViewById(R.id.info_list);
		assertEquals("特价", text(props.getAdapter().getView(0, null, props), R.id.info_value));

		a.findViewById(R.id.info_advice).performClick();
		// The chat screen opens only after a call, so the test waits for the intent and then
		// checks the shop user id it carries.
		assertTrue(Ui.until(() -> shadowOf(a).peekNextStartedActivity() != null));
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(AdviceSocketActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("1001", ((TcpUsersBean) chat.getSerializableExtra("socket"))._shopUserId._id);

		// a product without pictures, opened from the search inside its shop
		final ShopProductX1FindActivity f = open(ShopProductX1FindActivity.class, new Intent().putExtra("shopId", 20)
				.putExtra("lat", 31.23).putExtra("lng", 121.47).putExtra("addr", "南京东路"));
		((EditText) f.findViewById(R.id.product_find)).setText("饼干22");
		// Product 2022 of shop 20 has no pictures; the image tap passes imgurls as false, and its
		// details still load with the category property.
		f.findViewById(R.id.product_search).performClick();
		assertTrue(Ui.until(() -> groups(f).size() == 1));
		ExpandableListView list = (ExpandableListView) f.findViewById(R.id.product_list);
		list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.child_img).performClick();
		Intent info = shadowOf(f).getNextStartedActivity();
		assertEquals(2022, info.getIntExtra("productId", 0));
		assertFalse(info.getBooleanExtra("imgurls", true));
		final ShopProductInfoActivity bare = open(ShopProductInfoActivity.class, info);
		assertTrue(Ui.until(() -> "饼干22号".equals(text(bare, R.id.info_name))));
		ListView bareProps = (ListView) bare.findViewById(R.id.info_list);
		assertEquals("食品", text(bareProps.getAdapter().getView(0, null, bareProps), R.id.info_value));
		// an option that comes without values is listed with none
		ShopProductInfoBean noValues = new ShopProductInfoBean();
		ShopParameterBean taste = new ShopParameterBean();
		taste.prop = "口味";
		taste.values = new ArrayList<String>();
		noValues.mulitiProps = Arrays.asList(taste);
		((ShopProductInfoAdapter) bareProps.getAdapter()).setList(noValues);
		// A property whose values list is empty is listed with its name and an empty value text.
		View option = bareProps.getAdapter().getView(0, null, bareProps);
		assertEquals("口味", text(option, R.id.info_key));
		assertEquals("", text(option, R.id.info_value));
	}

	@Test
	public void olderScreensLoadThroughTheirCalls() throws Exception {
		Ui.newUser();
		// These older screens read the position from Config, so it is set before they open; the
		// added cart row must then carry that latitude.
		Config.LAT = 30.2741;
		Config.LNG = 120.1551;
		final ShopProductActivity a = open(ShopProductActivity.class, shopIntent(1, "武林便利店"));
		final ListView list = ((com.solvetra.o2o.users.library.pull.library.PullToRefreshListView) a.findViewById(R.id.product_list)).getRefreshableView();
		assertTrue(Ui.until(() -> list.getAdapter().getCount() == 3));
		// a product with options goes to the cart through the dialog, under this shop and position
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows that have no product_name are skipped; only the row for the product with
			// options gets the add tap, which opens the options dialog.
			View p = list.getAdapter().getView(i, null, list);
			if (p.findViewById(R.id.product_name) != null && "可口可乐330ml".equals(text(p, R.id.product_name)))
				p.findViewById(R.id.product_add).performClick();
		}
		choose("零度").findViewById(R.id.parameter_ok).performClick();
		assertEquals(1, row(102).shopId);
		assertEquals(30.2741, row(102).lat, 1e-9);
		ListView cates = (ListView) a.findViewById(R.id.product_classify);
		assertEquals(3, cates.getAdapter().getCount());
		// Tapping the second category filters the list from 3 items to 2; the name tap opens the
		// info screen for shop 1.
		cates.getAdapter().getView(1, null, cates).findViewById(R.id.classify_name).performClick();
		assertTrue(Ui.until(() -> list.getAdapter().getCount() == 2));
		a.findViewById(R.id.product_name).performClick();
		assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("shopId", 0));

		// ShopProductFindActivity gets no extras and reads its shop from Config.SHOPID.
		Config.SHOPID = 1;
		ShopProductFindActivity f = open(ShopProductFindActivity.class, new Intent());
		((EditText) f.findViewById(R.id.find_find)).setText("可乐");
		f.findViewById(R.id.find_ok).performClick();
		final ListView found = ((com.solvetra.o2o.users.library.pull.library.PullToRefreshListView) f.findViewById(R.id.find_list)).getRefreshableView();
		assertTrue(Ui.until(() -> found.getAdapter().getCount() == 2));
		// Enter in the field (a key-down and a key-up) searches once
		rest();
		// The field needs focus for the key events; Enter down and up together must leave the same
		// two results, meaning the search ran only once.
		EditText field = (EditText) f.findViewById(R.id.find_find);
		shadowOf(f).setCurrentFocus(field);
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		rest();
		assertEquals(2, found.getAdapter().getCount());

		final ShopDetailActivity d = open(ShopDetailActivity.class, new Intent().putExtra("detail", 101).putExtra("shopId", 1));
		assertTrue(Ui.until(() -> "农夫山泉550ml".equals(text(d, R.id.detail_name))));
		assertEquals("价格：2.00元", text(d, R.id.detail_price));
		assertEquals(View.VISIBLE, d.findViewById(R.id.detail_attribute_layout).getVisibility());
		// Product 101 needs no option, so OK adds one item at once and finishes the screen.
		d.findViewById(R.id.detail_ok).performClick();
		assertEquals(1, row(101).number);
		assertTrue(d.isFinishing());
		final ShopDetailActivity o = open(ShopDetailActivity.class, new Intent().putExtra("detail", 301).putExtra("shopId", 3));
		assertTrue(Ui.until(() -> "红富士苹果".equals(text(o, R.id.detail_name))));
		// Product 301 of shop 3 has options, so OK opens the dialog; the row stored after the pick
		// carries shop 3 and the Config latitude.
		o.findViewById(R.id.detail_ok).performClick();
		choose("1kg").findViewById(R.id.parameter_ok).performClick();
		assertEquals("3012", row(301).parameter);
		assertEquals(3, row(301).shopId);
		assertEquals(30.2741, row(301).lat, 1e-9);
	}
}
