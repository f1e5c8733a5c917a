/*
 * Drives the shopping flows through Robolectric. Each test fills the cart database with addPlain
 * and addSpec, opens screens with buildActivity and follows the intents they start, and steps
 * their lifecycles by hand. It then checks texts, rows and the stub server's state. setUp resets
 * the static Config values that the screens read and write. stub posts settings to the server, and
 * tearDown undoes the ones that tests change. Ui.settle and idle run pending work, and Ui.hold
 * lets a test run queued handovers one at a time.
 */
package com.solvetra.o2o.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solvetra.o2o.users.bean.OrderTrackX1Bean;
import com.solvetra.o2o.users.bean.OrderX1Bean;
import com.solvetra.o2o.users.bean.ShopCartBean;
import com.solvetra.o2o.users.bean.ShopCartProBean;
import com.solvetra.o2o.users.bean.ShopCartokFailBean;
import com.solvetra.o2o.users.bean.SqlCartBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.database.CartManager;
import com.solvetra.o2o.users.database.DbTest;
import com.solvetra.o2o.users.fragment.MainActivity;
import com.solvetra.o2o.users.fragment.ShopCartTabActivity;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.ui.AddrActivity;
import com.solvetra.o2o.users.ui.AddrAddActivity;
import com.solvetra.o2o.users.ui.AddrEditActivity;
import com.solvetra.o2o.users.ui.ShopCartokNewActivity;
import com.solvetra.o2o.users.ui.ShopFindActivity;
import com.solvetra.o2o.users.ui.ShopProductX1Activity;
import com.solvetra.o2o.users.uictrl.AddrAddDialog;
import com.solvetra.o2o.users.uictrl.CartDialog;
import com.solvetra.o2o.users.uictrl.CartokMessageDialog;
import com.solvetra.o2o.users.uictrl.ShopParameterCartDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Cart, checkout, addresses and ordering, run from their screens against the stub server (tall screen: lists show whole). */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w400dp-h2000dp")
public class CartJobsTest {
	/**
	 * HOME is the current position set in setUp; FAR is a second delivery address, so rows stored
	 * there form a separate cart page.
	 */
	static final String HOME = "杭州市下城区武林路100号", FAR = "杭州市西湖区文三路1号";
	/**
	 * Phone of the user made in setUp. Addresses using this number are added without the code
	 * check that the address test shows for other numbers.
	 */
	String phone;

	@Before
	public void setUp() throws Exception {
		// Every test starts from this position with an empty failure list. CARTOK and onstart are
		// statics that screens change, so values left by another test would leak in.
		DbTest.dropHelper();
		Config.ADDR = HOME;
		Config.LAT = 30.2741;
		Config.LNG = 120.1551;
		Config.ADDRID = 101;
		Config.DISTANCE = 0.5;
		Config.CARTOK = false;
		Config.FAIL = new ArrayList<ShopCartokFailBean>();
		ShopCartokNewActivity.onstart = false;
		phone = Ui.newUser();
	}

	@After
	public void tearDown() throws Exception {
		// Undoes the stub changes that tests make (clock set to 07:00, shop 3 closed), so the next
		// test sees the server's usual answers.
		stub("clock", "hm=");
		stub("shop", "shopId=3&traStatus=on");
	}

	/** One unit of a product without options at the current position, as ShopProductAdapter writes it. */
	static void addPlain(int id, int shopId) {
		SqlCartBean b = new SqlCartBean();
		b._id = id;
		// Unlike addSpec, this also stores the distance and the address id.
		b.distance = "" + Config.DISTANCE;
		b.loc = Config.ADDRID;
		b.shopId = shopId;
		b.number = 1;
		b.lat = Config.LAT;
		b.lng = Config.LNG;
		b.addr = Config.ADDR;
		b.parameter = "";
		new CartManager(RuntimeEnvironment.getApplication()).add(b);
	}

	/** A product with its option and quantity, as ShopParameterDialog writes it. */
	static void addSpec(int id, int shopId, String spec, int n, String addr, double lat, double lng) {
		SqlCartBean b = new SqlCartBean();
		b._id = id;
		b.number = n;
		b.shopId = shopId;
		b.lat = lat;
		b.lng = lng;
		b.addr = addr;
		// The position comes from the arguments, so the row can land on a page other than the
		// current one.
		b.parameter = spec;
		new CartManager(RuntimeEnvironment.getApplication()).add(b);
	}

	/**
	 * One string per cart row, written as id/option x count @ address: "102/1022x4@" + HOME, or
	 * "101/x1@" + FAR for a product without options.
	 */
	static List<String> rows() {
		List<String> l = new ArrayList<String>();
		for (SqlCartBean b : new CartManager(RuntimeEnvironment.getApplication()).query())
			l.add(b._id + "/" + b.parameter + "x" + b.number + "@" + b.addr);
		return l;
	}

	static void stub(String call, String form) throws Exception {
		// Posts the form to /_stub/<call>; reading the reply waits until the server has answered.
		HttpURLConnection c = (HttpURLConnection) new URL(StubServer.start() + "/_stub/" + call).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("utf-8"));
		c.getInputStream().close();
	}

	static void idle() {
		// Runs everything queued on the main looper, so posted UI updates land before the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static boolean checked(View v, int id) {
		return ((CompoundButton) v.findViewById(id)).isChecked();
	}

	static void type(View v, int id, String s) {
		((EditText) v.findViewById(id)).setText(s);
	}

	static String toast() {
		// Idles first so a toast posted by a callback is already shown, then reads R.id.toast_text
		// from that toast's view.
		idle();
		return text(ShadowToast.getLatestToast().getView(), R.id.toast_text);
	}

	static Dialog dialog(final Class<?> c) throws Exception {
		// Waits until the latest dialog is of type c and showing, and fails the test if that never
		// happens.
		assertTrue(Ui.settle(() -> c.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing()));
		return ShadowDialog.getLatestDialog();
	}

	static View content(Dialog d) {
		return d.findViewById(android.R.id.content);
	}

	/** The row of the cart list (shop or product) whose name starts with name. */
	static View row(View root, int listId, String name) {
		// Idles first so the list has laid out its rows; only laid-out children are searched.
		// Trying each name id lets one helper find cart, checkout and address rows, and it throws
		// when none matches.
		idle();
		ViewGroup list = (ViewGroup) root.findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			View r = list.getChildAt(i);
			for (int id : new int[] {R.id.carts_name, R.id.cart_name, R.id.cartok_name, R.id.addr_name}) {
				TextView t = (TextView) r.findViewById(id);
				if (t != null && t.getText().toString().startsWith(name)) return r;
			}
		}
		throw new AssertionError("no row " + name);
	}

	static View row(ShopCartTabActivity cart, String name) {
		return row(cart.findViewById(R.id.cart_frame_list), R.id.cart_listview, name);
	}

	static String footer(ShopCartTabActivity cart, int page) {
		idle();
		// Price and count joined by a space, for example "合计¥7 已选1件商品".
		View v = cart.getItemFragment(page).getView();
		return text(v, R.id.cart_price) + " " + text(v, R.id.cart_num);
	}

	static List<String> shops(ShopCartokNewActivity ok, int listId) {
		List<String> l = new ArrayList<String>();
		ExpandableListView list = (ExpandableListView) ok.findViewById(listId);
		// Groups are read from the adapter rather than from views, so each gives
		// "shop:product:product" whether it is expanded or not.
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			ShopCartBean g = (ShopCartBean) list.getExpandableListAdapter().getGroup(i);
			String s = g.shopName;
			for (ShopCartProBean p : g.products) s += ":" + p.name;
			l.add(s);
		}
		return l;
	}

	static String pay(ShopCartokNewActivity ok) {
		// The payable total sits in the same parent as the confirm button.
		return text((View) ok.findViewById(R.id.cartok_ok).getParent(), R.id.cartok_price);
	}

	ShopCartTabActivity openCart() throws Exception {
		ShopCartTabActivity cart = Robolectric.buildActivity(ShopCartTabActivity.class).setup().get();
		Ui.settle();
		return cart;
	}

	ActivityController<ShopCartokNewActivity> checkout(ShopCartTabActivity cart) throws Exception {
		// Uses page 0's next button, then builds checkout from the intent that the cart started.
		cart.getItemFragment(0).getView().findViewById(R.id.cart_next).performClick();
		ActivityController<ShopCartokNewActivity> c = Robolectric.buildActivity(ShopCartokNewActivity.class, shadowOf(cart).getNextStartedActivity()).setup();
		Ui.settle();
		return c;
	}

	void addOwnAddress() {
		// Adds the address through HttpPara directly, without the address screens, using the
		// user's own phone.
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("name", "张三");
		m.put("mobile", phone);
		m.put("address", "武林路100号3楼");
		HttpPara.HttpAddrAdd(m);
	}

	@Test
	public void floatingButtonOpensOnePagePerPositionCurrentFirstAndAnEmptyCartOpens() throws Exception {
		ShopCartTabActivity empty = openCart();
		// An empty cart still opens, with no pages.
		assertEquals(0, ((ViewPager) empty.findViewById(R.id.cart_pager)).getAdapter().getCount());

		// One row at FAR and one at the current position, so the cart has two pages.
		addSpec(301, 3, "3012", 2, FAR, 30.28, 120.142);
		addPlain(101, 1);
		ShopFindActivity find = Robolectric.buildActivity(ShopFindActivity.class).setup().get();
		long t = SystemClock.uptimeMillis();
		View button = find.findViewById(R.id.cart_layout);
		// A DOWN and an UP at the same point with nothing in between is a tap without dragging,
		// and it opens the cart.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
		ShopCartTabActivity cart = Robolectric.buildActivity(ShopCartTabActivity.class, shadowOf(find).getNextStartedActivity()).setup().get();
		Ui.settle();
		ViewPager pager = (ViewPager) cart.findViewById(R.id.cart_pager);
		assertEquals(2, pager.getAdapter().getCount());
		// Page 0 belongs to the current position.
		assertEquals(HOME, text(cart.getItemFragment(0).getView(), R.id.cart_addr));
		assertEquals("合计¥7 已选1件商品", footer(cart, 0));
		pager.setCurrentItem(1);
		Ui.settle();
		assertEquals(FAR, text(cart.getItemFragment(1).getView(), R.id.cart_addr));
		assertEquals("合计¥25.6 已选2件商品", footer(cart, 1));
		assertEquals("红富士苹果", text(row(cart.getFragment(1).getView(), R.id.cart_listview, "红富士苹果"), R.id.cart_name));
		// After switching pages, page 0's fragment is no longer visible; reopening the cart must
		// behave the same way.
		assertFalse(cart.getFragment(0).isVisible());
		cart.findViewById(R.id.cart_exit).performClick();
		assertTrue(cart.isFinishing());
		cart = openCart();
		((ViewPager) cart.findViewById(R.id.cart_pager)).setCurrentItem(1);
		Ui.settle();
		assertTrue(cart.getFragment(1).isVisible());
		assertFalse(cart.getFragment(0).isVisible());
	}

	@Test
	public void cartLeftWhileItLoadsShowsNothingAfterwards() throws Exception {
		addPlain(101, 1);
		// The activity is torn down while its load still waits on Ui.silentServer. Once the socket
		// closes and the work settles, no toast may appear for the screen that is gone.
		try (ServerSocket s = Ui.silentServer()) {
			ActivityController<ShopCartTabActivity> c = Robolectric.buildActivity(ShopCartTabActivity.class).setup();
			assertTrue(Ui.settle(() -> c.get().fragments != null && c.get().getFragment(0).adapter != null));
			c.pause().stop().destroy();
		}
		Ui.settle();
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void cartPageShowsShopsAndProductsTotalsFollowSelectionDeleteAndOptionChange() throws Exception {
		// The same product 101 is stored at both HOME and FAR, so deletion below can show that
		// only the current page's row goes.
		addPlain(101, 1);
		addSpec(102, 1, "1021", 3, HOME, Config.LAT, Config.LNG);
		addPlain(401, 4);
		addPlain(204, 2);
		addPlain(801, 8);
		addPlain(303, 3);
		addSpec(101, 1, "", 1, FAR, 30.28, 120.142);
		ShopCartTabActivity cart = openCart();
		// Shop lines carry the state the server reports: below the minimum order with a delivery
		// fee, closed, or out of range. The 洗衣液 row warns that the product is off sale.
		assertEquals("武林便利店\n还差9元起送,购买将产生5元配送费", text(row(cart, "武林便利店"), R.id.carts_name));
		assertEquals("菜篮子生鲜\n商家休息中", text(row(cart, "菜篮子生鲜"), R.id.carts_name));
		assertEquals("城北便利\n(购物失败:超出配送范围)", text(row(cart, "城北便利"), R.id.carts_name));
		assertEquals("\n注意：已下架，暂不能购买", text(row(cart, "洗衣液"), R.id.cart_warn));
		// Products in shops that cannot take an order start unticked, so the total counts only the
		// other 5 units.
		assertFalse(checked(row(cart, "西红柿"), R.id.cart_check) || checked(row(cart, "矿泉水"), R.id.cart_check));
		assertEquals("合计¥32.75 已选5件商品", footer(cart, 0));

		row(cart, "农夫山泉").findViewById(R.id.cart_check).performClick();
		// Unticking 农夫山泉 takes ¥2 and one unit off the total.
		assertEquals("合计¥30.75 已选4件商品", footer(cart, 0));
		row(cart, "武林便利店").findViewById(R.id.carts_check).performClick();
		// The shop tick toggles: the first tap ticks all the shop's products again, and the second
		// drops them all, taking ¥16 and four units off.
		assertEquals("合计¥32.75 已选5件商品", footer(cart, 0));
		row(cart, "武林便利店").findViewById(R.id.carts_check).performClick();
		assertEquals("合计¥16.75 已选1件商品", footer(cart, 0));
		// Page select-all brings every orderable product back into the total.
		cart.getItemFragment(0).getView().findViewById(R.id.cart_check).performClick();
		Ui.settle();
		assertEquals("合计¥32.75 已选5件商品", footer(cart, 0));

		row(cart, "武林便利店").findViewById(R.id.carts_editor).performClick();
		// Delete in edit mode removes only the row at this page's position; the same product
		// stored at FAR stays.
		row(cart, "农夫山泉").findViewById(R.id.cart_delete).performClick();
		assertEquals("合计¥30.75 已选4件商品", footer(cart, 0));
		assertTrue(rows().contains("101/x1@" + FAR));
		assertFalse(rows().contains("101/x1@" + HOME));

		// Config.NUMBER starts equal to the cart's count, so the test can check that the option
		// dialog keeps it in step.
		Config.NUMBER = new BigDecimal(new CartManager(RuntimeEnvironment.getApplication()).queryNumber());
		row(cart, "可口可乐").findViewById(R.id.cart_parameter).performClick();
		View d = content(dialog(ShopParameterCartDialog.class));
		assertEquals("3", text(d, R.id.parameter_number));
		// Choosing 零度 changes option 1021 to 1022, and parameter_jia raises 3 to 4. The old row is
		// replaced, not joined by a second one.
		for (View b : d.findViewById(R.id.parameter_list).getTouchables())
			if ("零度".equals(((TextView) b).getText().toString())) b.performClick();
		d.findViewById(R.id.parameter_jia).performClick();
		d.findViewById(R.id.parameter_ok).performClick();
		Ui.settle();
		assertTrue(rows().contains("102/1022x4@" + HOME));
		assertFalse(rows().contains("102/1021x3@" + HOME));
		assertEquals(new CartManager(RuntimeEnvironment.getApplication()).queryNumber(), Config.NUMBER.intValue());
		assertEquals("数量:4\n口味:零度", text(row(cart, "可口可乐"), R.id.cart_parameter));
		assertEquals("合计¥35.75 已选5件商品", footer(cart, 0));

		// Tapping the shop name opens the product screen for shop 1 at HOME and closes the cart.
		row(cart, "武林便利店").findViewById(R.id.carts_name).performClick();
		Intent shop = shadowOf(cart).getNextStartedActivity();
		assertEquals(ShopProductX1Activity.class.getName(), shop.getComponent().getClassName());
		assertEquals(1, shop.getIntExtra("product", 0));
		assertEquals(HOME, shop.getStringExtra("addr"));
		assertTrue(cart.isFinishing());
	}

	@Test
	public void checkoutTakesSelectedProductsServerDataAndSplitsShopsByTime() throws Exception {
		addOwnAddress();
		// A clock of 07:00 fixes which time slots are offered.
		stub("clock", "hm=07:00");
		addPlain(101, 1);
		addSpec(102, 1, "1021", 3, HOME, Config.LAT, Config.LNG);
		addPlain(303, 3);
		addSpec(502, 5, "", 2, HOME, Config.LAT, Config.LNG);
		ShopCartTabActivity cart = openCart();
		// A product left unticked is left out of checkout.
		row(cart, "农夫山泉").findViewById(R.id.cart_check).performClick();
		ShopCartokNewActivity ok = checkout(cart).get();

		View a = ok.findViewById(R.id.cartok_layout);
		assertEquals("张三 " + phone + " 武林路100号3楼", text(a, R.id.cartok_name) + " " + text(a, R.id.cartok_phone) + " " + text(a, R.id.cartok_addr));
		assertEquals(HOME + "附近", text(ok.findViewById(android.R.id.content), R.id.cartok_address_text));
		Spinner times = (Spinner) ok.findViewById(R.id.cartok_spinner);
		// 立即送达 comes first, followed by half-hour slots from 9:00 to 21:30.
		assertEquals("立即送达 9:00 9:30 21:30", times.getItemAtPosition(0) + " " + times.getItemAtPosition(1) + " "
				+ times.getItemAtPosition(2) + " " + times.getItemAtPosition(times.getCount() - 1));
		assertEquals("[西湖面馆:虾爆鳝面, 鲜果时光:西瓜果切, 武林便利店:可口可乐330ml]", shops(ok, R.id.cartok_list_true).toString());
		View list = ok.findViewById(R.id.cartok_list_true);
		View first = row(list, R.id.cartok_list_true, "虾爆鳝面");
		// The first-order discount appears on the 虾爆鳝面 row and a delivery fee on the 西瓜果切 row; the
		// total includes both.
		assertEquals("新用户首单 ￥5", text(first, R.id.cartok_first_name) + " " + text(first, R.id.cartok_first_price));
		assertEquals("￥4", text(row(list, R.id.cartok_list_true, "西瓜果切"), R.id.cartok_delivery_price));
		assertEquals("应付金额:￥89.75", pay(ok));

		// the lists shown change only when the new ones are handed over on the screen's thread
		List<Runnable> held = Ui.hold();
		// Index 2 is 9:30. 西湖面馆 is open only from 10:00, so it moves to the list that cannot be
		// delivered and the payable drops to 25.75.
		times.setSelection(2);
		idle();
		held.remove(0).run();
		assertEquals("[西湖面馆:虾爆鳝面, 鲜果时光:西瓜果切, 武林便利店:可口可乐330ml]", shops(ok, R.id.cartok_list_true).toString());
		Ui.release(held);
		Ui.settle();
		assertEquals("[鲜果时光:西瓜果切, 武林便利店:可口可乐330ml]", shops(ok, R.id.cartok_list_true).toString());
		assertEquals("[西湖面馆:虾爆鳝面]", shops(ok, R.id.cartok_list_false).toString());
		assertEquals("(10:00-21:00)", text(row(ok.findViewById(android.R.id.content), R.id.cartok_list_false, "西湖面馆"), R.id.cartok_text));
		assertEquals("应付金额:￥25.75", pay(ok));

		// Typed message text shows on its shop group, and the button changes to an edit label.
		row(list, R.id.cartok_list_true, "鲜果时光").findViewById(R.id.cartok_button).performClick();
		View m = content(dialog(CartokMessageDialog.class));
		type(m, R.id.cartok_edit, "少放冰");
		m.findViewById(R.id.cartok_right).performClick();
		View g = row(list, R.id.cartok_list_true, "鲜果时光");
		assertEquals("少放冰 修改留言", text(g, R.id.cartok_message) + " " + text(g, R.id.cartok_button));
	}

	@Test
	public void addressesAreAddedCheckedEditedDeletedAndTheChosenOneShowsAtCheckout() throws Exception {
		addPlain(101, 1);
		ActivityController<ShopCartokNewActivity> okc = checkout(openCart());
		ShopCartokNewActivity ok = okc.get();
		// Without an address, checkout shows the placeholder and refuses to confirm.
		assertEquals("设置地址", text(ok.findViewById(R.id.cartok_layout), R.id.cartok_phone));
		ok.findViewById(R.id.cartok_ok).performClick();
		assertEquals("请填写收货地址！", toast());

		ok.findViewById(R.id.cartok_layout).performClick();
		// Opening a screen pauses and stops the one beneath it, and returning restarts and resumes
		// it, as Android would.
		okc.pause().stop();
		ActivityController<AddrActivity> ac = Robolectric.buildActivity(AddrActivity.class, shadowOf(ok).getNextStartedActivity()).setup();
		AddrActivity addr = ac.get();
		Ui.settle();
		assertEquals("暂无地址", toast());
		addr.findViewById(R.id.addr_add).performClick();
		ac.pause().stop();
		AddrAddActivity add = Robolectric.buildActivity(AddrAddActivity.class, shadowOf(addr).getNextStartedActivity()).setup().get();
		View f = add.findViewById(android.R.id.content);
		type(f, R.id.add_name, "李四");
		type(f, R.id.add_phone, "2380000000");
		add.findViewById(R.id.add_ok).performClick();
		// The checks run in order: phone, then name, then detail address. A lone space counts as
		// no name.
		assertEquals("请输入正确的手机号码！", toast());
		type(f, R.id.add_phone, phone);
		type(f, R.id.add_name, " ");
		add.findViewById(R.id.add_ok).performClick();
		assertEquals("请输入收件人姓名！", toast());
		type(f, R.id.add_name, "李四");
		add.findViewById(R.id.add_ok).performClick();
		assertEquals("请输入收件人详细地址", toast());
		Ui.settle();
		// Ui.addressLessFix then add_loc fills in the detail address from the location, so the
		// form passes.
		Ui.addressLessFix();
		add.findViewById(R.id.add_loc).performClick();
		add.findViewById(R.id.add_ok).performClick();
		assertTrue(Ui.settle(() -> add.isFinishing()));
		assertEquals("添加地址成功", toast());

		AddrAddActivity add2 = Robolectric.buildActivity(AddrAddActivity.class).setup().get();
		f = add2.findViewById(android.R.id.content);
		type(f, R.id.add_name, "王五");
		type(f, R.id.add_phone, "13712345678");
		type(f, R.id.add_addr, "文三路1号");
		add2.findViewById(R.id.add_ok).performClick();
		// A number other than the user's own needs an SMS code: a wrong code is refused, and
		// Ui.code gives the right one.
		View code = content(dialog(AddrAddDialog.class));
		assertEquals("验证码认证", toast());
		type(code, R.id.add_name, "000000");
		code.findViewById(R.id.add_right).performClick();
		Ui.settle();
		assertEquals("验证码错误", toast());
		type(code, R.id.add_name, Ui.code("13712345678"));
		code.findViewById(R.id.add_right).performClick();
		assertTrue(Ui.settle(() -> add2.isFinishing()));
		assertEquals("添加地址成功", toast());

		ac.restart().resume();
		Ui.settle();
		View list = addr.findViewById(android.R.id.content);
		assertEquals("13712345678", text(row(list, R.id.addr_list, "王五"), R.id.addr_phone));
		assertEquals("武林路100号", text(row(list, R.id.addr_list, "李四"), R.id.addr_addr));
		// Tapping a row chooses that address for checkout and closes the list.
		row(list, R.id.addr_list, "李四").findViewById(R.id.addr_layout).performClick();
		assertTrue(addr.isFinishing());
		okc.restart().resume();
		View a = ok.findViewById(R.id.cartok_layout);
		assertEquals("李四 " + phone + " 武林路100号", text(a, R.id.cartok_name) + " " + text(a, R.id.cartok_phone) + " " + text(a, R.id.cartok_addr));

		ok.findViewById(R.id.cartok_layout).performClick();
		okc.pause().stop();
		ac = Robolectric.buildActivity(AddrActivity.class, shadowOf(ok).getNextStartedActivity()).setup();
		addr = ac.get();
		Ui.settle();
		list = addr.findViewById(android.R.id.content);
		// The chosen address is marked with its check.
		assertEquals(View.VISIBLE, row(list, R.id.addr_list, "李四").findViewById(R.id.addr_check).getVisibility());
		row(list, R.id.addr_list, "李四").findViewById(R.id.addr_edit).performClick();
		ac.pause().stop();
		ActivityController<AddrEditActivity> ec = Robolectric.buildActivity(AddrEditActivity.class, shadowOf(addr).getNextStartedActivity()).setup();
		AddrEditActivity edit = ec.get();
		type(edit.findViewById(android.R.id.content), R.id.edit_name, "李四四");
		// A typed name survives a stop and restart of the edit screen.
		ec.pause().stop().restart().resume();
		Ui.addressLessFix();
		edit.findViewById(R.id.edit_loc).performClick();
		assertEquals("武林路100号", text(edit.findViewById(android.R.id.content), R.id.edit_addr));
		edit.findViewById(R.id.edit_ok).performClick();
		assertTrue(Ui.settle(() -> edit.isFinishing()));
		assertEquals("修改地址成功", toast());
		ac.restart().resume();
		Ui.settle();
		row(list, R.id.addr_list, "李四四").findViewById(R.id.addr_edit).performClick();
		ac.pause().stop();
		AddrEditActivity del = Robolectric.buildActivity(AddrEditActivity.class, shadowOf(addr).getNextStartedActivity()).setup().get();
		del.findViewById(R.id.edit_delete).performClick();
		assertTrue(Ui.settle(() -> del.isFinishing()));
		assertEquals("删除地址成功", toast());
		ac.restart().resume();
		Ui.settle();
		assertEquals(1, ((ViewGroup) list.findViewById(R.id.addr_list)).getChildCount());
		// With the chosen address deleted, checkout falls back to the one that remains.
		addr.findViewById(R.id.addr_left).performClick();
		okc.restart().resume();
		assertEquals("王五 13712345678 文三路1号", text(a, R.id.cartok_name) + " " + text(a, R.id.cartok_phone) + " " + text(a, R.id.cartok_addr));

		// its last address deleted, checkout asks for one again
		ok.findViewById(R.id.cartok_layout).performClick();
		okc.pause().stop();
		ac = Robolectric.buildActivity(AddrActivity.class, shadowOf(ok).getNextStartedActivity()).setup();
		addr = ac.get();
		Ui.settle();
		row(addr.findViewById(android.R.id.content), R.id.addr_list, "王五").findViewById(R.id.addr_edit).performClick();
		ac.pause().stop();
		AddrEditActivity last = Robolectric.buildActivity(AddrEditActivity.class, shadowOf(addr).getNextStartedActivity()).setup().get();
		last.findViewById(R.id.edit_delete).performClick();
		assertTrue(Ui.settle(() -> last.isFinishing()));
		ac.restart().resume();
		Ui.settle();
		addr.findViewById(R.id.addr_left).performClick();
		okc.restart().resume();
		assertEquals("设置地址", text(a, R.id.cartok_phone));
		ok.findViewById(R.id.cartok_ok).performClick();
		assertEquals("请填写收货地址！", toast());
	}

	@Test
	public void orderIsPlacedPerShopOrderedProductsLeaveTheCartAndTheDialogLeadsOn() throws Exception {
		addOwnAddress();
		stub("clock", "hm=07:00");
		// Two HOME rows from shops 1 and 3, plus a FAR row that checkout from page 0 leaves out.
		addPlain(101, 1);
		addPlain(303, 3);
		addSpec(101, 1, "", 1, FAR, 30.28, 120.142);
		ActivityController<ShopCartTabActivity> cc = Robolectric.buildActivity(ShopCartTabActivity.class).setup();
		ShopCartTabActivity cart = cc.get();
		Ui.settle();
		ShopCartokNewActivity ok = checkout(cart).get();
		// The cart stays alive but stopped, so its behaviour on restart can be checked later.
		cc.pause().stop();
		((Spinner) ok.findViewById(R.id.cartok_spinner)).setSelection(2);
		Ui.settle();
		View list = ok.findViewById(R.id.cartok_list_true);
		row(list, R.id.cartok_list_true, "武林便利店").findViewById(R.id.cartok_button).performClick();
		View m = content(dialog(CartokMessageDialog.class));
		type(m, R.id.cartok_edit, "放门口");
		m.findViewById(R.id.cartok_right).performClick();
		// Shop 3 closes after checkout is already showing, so its order fails while shop 1's goes
		// through.
		stub("shop", "shopId=3&traStatus=off");
		ok.findViewById(R.id.cartok_ok).performClick();
		View d = content(dialog(CartDialog.class));
		assertEquals("您有1个订单下单失败，是否到购物车查看！", text(d, R.id.cartok_name));
		assertEquals("查看订单 回到购物车", text(d, R.id.cartok_left) + " " + text(d, R.id.cartok_right));
		// Only the ordered row has left the cart; the failed shop's row and the FAR row remain.
		assertEquals("[303/x1@" + HOME + ", 101/x1@" + FAR + "]", rows().toString());
		// The server holds one order, for shop 1, with the slot and message chosen and a price of
		// 2.0 plus a delivery fee of 5.0.
		List<OrderX1Bean> orders = ((InvokeResult<List<OrderX1Bean>>) HttpPara.HttpCartLogistics(0, 0, 1)).data;
		assertEquals(1, orders.size());
		OrderTrackX1Bean t = HttpPara.HttpOrderX1Track("" + orders.get(0)._id);
		assertEquals("武林便利店 34200 放门口 2.0+5.0", orders.get(0).shopName + " " + t.deliveryTime + " " + t.comments + " " + t.price + "+" + t.deliPrice);
		// 回到购物车 closes checkout. On restart the cart finishes and opens itself again, now showing
		// only the failed product.
		d.findViewById(R.id.cartok_right).performClick();
		assertEquals(2, Config.FAIL.size());
		assertTrue(ok.isFinishing());
		stub("shop", "shopId=3&traStatus=on");
		cc.restart().resume();
		assertTrue(cart.isFinishing());
		cart = Robolectric.buildActivity(ShopCartTabActivity.class, shadowOf(cart).getNextStartedActivity()).setup().get();
		Ui.settle();
		assertEquals("合计¥16.75 已选1件商品", footer(cart, 0));
		assertEquals(1, ((ExpandableListView) cart.findViewById(R.id.cart_listview)).getExpandableListAdapter().getGroupCount());

		// a tap on confirm as soon as the address shows, before the shops are sorted by time, does nothing
		List<Runnable> held = Ui.hold();
		ok = checkout(cart).get();
		// The first two handovers show the address; the confirm tap that follows comes before the
		// time sort has run.
		held.remove(0).run();
		held.remove(0).run();
		idle();
		assertEquals("张三", text(ok.findViewById(R.id.cartok_layout), R.id.cartok_name));
		ok.findViewById(R.id.cartok_ok).performClick();
		held.remove(held.size() - 1).run();
		// nor does one while that sort has run but not yet been handed over
		int queued = held.size();
		ok.findViewById(R.id.cartok_ok).performClick();
		// An ignored tap queues no work, so the held count is unchanged.
		assertEquals(queued, held.size());
		Ui.release(held);
		Ui.settle();
		// With all work released, the tap places the order: the HOME row leaves the cart and the
		// FAR row stays.
		ok.findViewById(R.id.cartok_ok).performClick();
		d = content(dialog(CartDialog.class));
		assertEquals("下单成功！ 查看订单 继续购物", text(d, R.id.cartok_name) + " " + text(d, R.id.cartok_left) + " " + text(d, R.id.cartok_right));
		assertEquals("[101/x1@" + FAR + "]", rows().toString());
		// 查看订单 goes to MainActivity and leaves CARTOK and CARTPAGE set for it.
		d.findViewById(R.id.cartok_left).performClick();
		assertTrue(ok.isFinishing());
		Intent main = shadowOf(ok).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(Config.CARTOK);
		assertEquals(2, Config.CARTPAGE);
	}
}
