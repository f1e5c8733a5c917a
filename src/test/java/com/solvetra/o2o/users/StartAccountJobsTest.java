/*
 * Drives the user app's start, login, registration, password reset, account, statistics, system
 * and logout screens end to end under Robolectric against a stub server started before each test.
 * Each test makes a fresh user through Ui.newUser, builds an activity, types into its fields,
 * clicks its buttons and waits through Ui.settle until a toast, a finished activity or a loaded
 * view appears. Results are checked three ways: on screen, in the shared preferences named by
 * Config.USER_PHONE, and by calling HttpPara directly. The static flags in Config and MainActivity
 * are shared by every screen, so setUp resets them before each test.
 */
package com.solvetra.o2o.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvetra.o2o.users.bean.AccountBean;
import com.solvetra.o2o.users.bean.LoginBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.fragment.AccountFragment;
import com.solvetra.o2o.users.fragment.AdviceOneFragment;
import com.solvetra.o2o.users.fragment.AttentionFragment;
import com.solvetra.o2o.users.fragment.GuideTabActivity;
import com.solvetra.o2o.users.fragment.MainActivity;
import com.solvetra.o2o.users.fragment.OrderTabFragment;
import com.solvetra.o2o.users.fragment.ShopX1Fragment;
import com.solvetra.o2o.users.fragment.StartActivity;
import com.solvetra.o2o.users.fragment.SystemFragment;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.service.BasicExample;
import com.solvetra.o2o.users.ui.AccountNameActivity;
import com.solvetra.o2o.users.ui.AccountPasswordActivity;
import com.solvetra.o2o.users.ui.AccountPhoneActivity;
import com.solvetra.o2o.users.ui.AccountStatisticsActivity;
import com.solvetra.o2o.users.ui.LoginPassActivity;
import com.solvetra.o2o.users.ui.LoginSignActivity;
import com.solvetra.o2o.users.ui.LoginX1Activity;
import com.solvetra.o2o.users.ui.LoginX1PassActivity;
import com.solvetra.o2o.users.ui.LoginX1SignActivity;
import com.solvetra.o2o.users.ui.LoginX1SmsActivity;
import com.solvetra.o2o.users.ui.SystemFunctionActivity;
import com.solvetra.o2o.users.uictrl.SetTouDialog;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class StartAccountJobsTest {

	@Before
	public void setUp() throws Exception {
		// The stub server must be up before any activity is built, because several screens send
		// requests as soon as they are created.
		StubServer.start();
		// Resets the static routing state the activities read, so one test's page choice or
		// forced-logout flag cannot leak into the next.
		Config.CLASS_ACTIVITY = false;
		Config.fragmentId = 1;
		Config.page = 1;
		MainActivity.initVersion = false;
	}

	/** The socket a test started goes with it (the next test's app has another context). */
	@After
	public void dropSocket() throws Exception {
		Ui.dropSocket();
	}

	/**
	 * The same preferences file the app keeps the saved userId and phone in, so tests can clear it
	 * or read what a screen wrote.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Config.USER_PHONE, Context.MODE_PRIVATE);
	}

	/**
	 * Reads the text of the latest toast from its custom view's toast_text field; returns null
	 * when no toast has been shown, so the comparisons against expected text simply fail rather
	 * than throw.
	 */
	static String toast() {
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	/**
	 * Returns the class of the activity that a started, or null when it started none.
	 */
	static Class<?> next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : shadowOf(i).getIntentClass();
	}

	/**
	 * Runs the start screen once and reports where it routes, which depends on the guide state and
	 * on whether a user is saved.
	 */
	static Class<?> launch() {
		return next(Robolectric.buildActivity(StartActivity.class).setup().get());
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	@Test
	public void launchRoutesByGuideAndSavedUser() throws Exception {
		prefs().edit().clear().commit();
		// With the preferences cleared, the start screen is expected to open the guide first;
		// opened builds the guide from the very intent that was started.
		GuideTabActivity g = opened(Robolectric.buildActivity(StartActivity.class).setup().get(), GuideTabActivity.class);
		((ViewPager) g.findViewById(R.id.guide_pager)).setCurrentItem(2);
		// Lets the page change finish before the last page's button is clicked.
		Ui.settle();
		g.findViewById(R.id.guide_five_button).performClick();
		assertTrue(g.isFinishing());
		assertEquals(LoginX1Activity.class, next(g));
		// After the guide, a launch with no saved user still goes to the login screen.
		assertEquals(LoginX1Activity.class, launch());
		Ui.newUser();
		// The push alias is cleared here, so the check below shows that this launch set it to the
		// saved user's id.
		MiPushClient.alias = null;
		assertEquals(MainActivity.class, launch());
		assertEquals(Config.userId, MiPushClient.alias);
		// Once a user is logged in, the launch is also expected to open the socket connection.
		assertTrue(Ui.settle(() -> BasicExample.socket != null && BasicExample.socket.connected()));
	}

	@Test
	public void passwordLogin() throws Exception {
		String phone = Ui.newUser();
		LoginX1Activity a = Robolectric.buildActivity(LoginX1Activity.class).setup().get();
		assertEquals(phone, ((EditText) a.findViewById(R.id.login_name)).getText().toString());
		// A fresh user's phone is prefilled on the login screen, while userId is still empty, so
		// the success path below really writes it.
		assertEquals("", prefs().getString("userId", "x"));
		// Replacing the first digit with 2, e.g. 13912345678 becomes 23912345678, gives a number
		// the screen must reject before any request is sent, so the toast is checked without
		// settling.
		type(a, R.id.login_name, "2" + phone.substring(1));
		a.findViewById(R.id.login_ok).performClick();
		assertEquals("请输入正确的手机号码", toast());
		type(a, R.id.login_name, phone);
		// A five-character password is refused locally; the six-character one below reaches the
		// server and is refused there, which is why only that case waits.
		type(a, R.id.login_password, "12345");
		a.findViewById(R.id.login_ok).performClick();
		assertEquals("密码不能少于六位！", toast());
		type(a, R.id.login_password, "654321");
		a.findViewById(R.id.login_ok).performClick();
		assertTrue(Ui.settle(() -> "密码错误！".equals(toast())));
		type(a, R.id.login_password, "123456");
		a.findViewById(R.id.login_ok).performClick();
		assertTrue(Ui.settle(() -> a.isFinishing()));
		assertEquals(MainActivity.class, next(a));
		assertEquals(Config.userId, prefs().getString("userId", ""));
		assertEquals(Config.userId, MiPushClient.alias);
		assertTrue(Ui.settle(() -> BasicExample.socket != null && BasicExample.socket.connected()));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Logs in over HTTP without any screen, as user type "u"; the tests use it to show what the
	 * server now accepts.
	 */
	static InvokeResult<LoginBean> login(String phone, String password) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", phone);
		map.put("password", password);
		map.put("type", "u");
		return HttpPara.HttpLogin(map);
	}

	/** Asks for a code on a code screen, checks the toast and the countdown, and fills the code from the SMS broadcast. */
	static void captcha(Activity a, int button, int codeField, String phone) throws Exception {
		a.findViewById(button).performClick();
		// The button's text ending in "s" shows the countdown has started, which happens only
		// after the code request succeeded.
		assertTrue(Ui.settle(() -> text(a, button).endsWith("s")));
		assertEquals("验证码发送成功，请注意查收！", toast());
		assertEquals("29s", text(a, button));
		// Simulates the incoming SMS broadcast; the screen is expected to pull the code out of the
		// message text and fill it into codeField.
		a.sendBroadcast(new Intent(Config.SMS_NUMBER).putExtra(Config.SMS_NUMBER, "您的验证码是" + Ui.code(phone) + "，5分钟内有效"));
		Ui.settle();
		assertEquals(Ui.code(phone), text(a, codeField));
	}

	@Test
	public void smsLogin() throws Exception {
		String phone = Ui.newUser();
		LoginX1SmsActivity a = Robolectric.buildActivity(LoginX1SmsActivity.class).setup().get();
		// Confirming before any code was requested must be refused.
		a.findViewById(R.id.sms_ok).performClick();
		assertEquals("请先获取验证码!", toast());
		captcha(a, R.id.sms_captcha, R.id.sms_code, phone);
		String code = text(a, R.id.sms_code);
		// Picks a wrong code that is sure to differ from the real one: if the real code is 000000,
		// 111111 is typed instead.
		type(a, R.id.sms_code, "000000".equals(code) ? "111111" : "000000");
		a.findViewById(R.id.sms_ok).performClick();
		assertTrue(Ui.settle(() -> "验证码错误!".equals(toast())));
		type(a, R.id.sms_code, code);
		a.findViewById(R.id.sms_ok).performClick();
		assertTrue(Ui.settle(() -> a.isFinishing()));
		assertEquals(MainActivity.class, next(a));
		assertEquals(Config.userId, prefs().getString("userId", ""));
	}

	@Test
	public void registerThenLogsIn() throws Exception {
		// When the generated number starts with 139, it is changed to start with 137, giving a
		// number the server does not know yet, so registration can succeed.
		String phone = Ui.newUser().replaceFirst("^139", "137");
		LoginX1SignActivity a = Robolectric.buildActivity(LoginX1SignActivity.class).setup().get();
		type(a, R.id.sign_phone, phone);
		// The password holds & and +, which have a meaning in form encoding; the login check at
		// the end shows they reach the server unchanged.
		type(a, R.id.sign_password, "abc&+123");
		captcha(a, R.id.sign_captcha, R.id.sign_code, phone);
		a.findViewById(R.id.sign_ok).performClick();
		assertTrue(Ui.settle(() -> a.isFinishing()));
		assertEquals(MainActivity.class, next(a));
		assertEquals(phone, prefs().getString("phone", ""));
		assertEquals("SUCCESS", login(phone, "abc&+123").result);
	}

	@Test
	public void resetPassword() throws Exception {
		String phone = Ui.newUser();
		LoginX1PassActivity a = Robolectric.buildActivity(LoginX1PassActivity.class).setup().get();
		type(a, R.id.password_phone, phone);
		type(a, R.id.password_password, "654321");
		captcha(a, R.id.password_captcha, R.id.password_code, phone);
		a.findViewById(R.id.password_ok).performClick();
		assertTrue(Ui.settle(() -> a.isFinishing()));
		assertEquals("重置密码成功", toast());
		// The old password is now refused with result 4, while the new one logs in.
		assertEquals("4", login(phone, "123456").result);
		assertEquals("SUCCESS", login(phone, "654321").result);
	}

	@Test
	public void legacySignAndResetScreens() throws Exception {
		// Uses another unregistered prefix, 136, so this number does not clash with the one
		// registerThenLogsIn creates.
		String phone = Ui.newUser().replaceFirst("^139", "136");
		LoginSignActivity s = Robolectric.buildActivity(LoginSignActivity.class).setup().get();
		type(s, R.id.sign_phone, phone);
		type(s, R.id.sign_password, "abcdef");
		s.findViewById(R.id.sign_captcha).performClick();
		assertTrue(Ui.settle(() -> "验证码发送成功，请注意查收！".equals(toast())));
		// The legacy screens show the countdown as a bare number of seconds with no "s", and the
		// code is typed in by hand instead of arriving by SMS broadcast.
		assertEquals("59", text(s, R.id.sign_captcha));
		type(s, R.id.sign_code, Ui.code(phone));
		s.findViewById(R.id.sign_ok).performClick();
		assertTrue(Ui.settle(() -> s.isFinishing()));
		assertEquals("手机注册成功", toast());
		assertEquals(phone, prefs().getString("phone", ""));
		// The legacy sign-up screen only finishes; it starts no next activity.
		assertEquals(null, next(s));

		LoginPassActivity p = Robolectric.buildActivity(LoginPassActivity.class).setup().get();
		type(p, R.id.password_phone, phone);
		type(p, R.id.password_password, "123abc");
		p.findViewById(R.id.password_captcha).performClick();
		assertTrue(Ui.settle(() -> "验证码发送成功，请注意查收！".equals(toast())));
		assertEquals("59", text(p, R.id.password_captcha));
		type(p, R.id.password_code, Ui.code(phone));
		p.findViewById(R.id.password_ok).performClick();
		assertTrue(Ui.settle(() -> p.isFinishing()));
		assertEquals("重置密码成功", toast());
		assertEquals("SUCCESS", login(phone, "123abc").result);
	}

	/** A real 40 x 40 PNG picture, as a gallery would hold. */
	static File picture() throws Exception {
		// A temp file holding an all-black 40 x 40 picture, sent both directly through HttpPara
		// and through the avatar pick result.
		File f = File.createTempFile("pick", ".png");
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	static Fragment shown(MainActivity a) {
		// Returns the fragment that is currently visible in main_layout, or null if every one
		// there is hidden.
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f.getId() == R.id.main_layout && !f.isHidden()) return f;
		return null;
	}

	@Test
	public void mainShellMenuSummaryUpdateAndBack() throws Exception {
		Ui.newUser();
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("nick", "阿福");
		// Sets the nickname and avatar on the server first, so the side menu has data to load.
		assertEquals("SUCCESS", ((InvokeResult<?>) HttpPara.HttpAccountName(m)).result);
		Map<String, File> files = new HashMap<String, File>();
		files.put("imgUrl", picture());
		assertEquals("SUCCESS", ((InvokeResult<?>) HttpPara.HttpAccountTou(files)).result);
		// With the installed version name set to 1.1.0 and initVersion on, opening the shell runs
		// the update check, and the test expects the update dialog to appear.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.1.0";
		MainActivity.initVersion = true;
		// Emptying the cached avatar and nickname means the values seen below must have come from
		// a fresh load.
		Config.TOU = "";
		Config.NIKE = "";
		Config.fragmentId = 5;
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(Ui.settle(() -> "阿福".equals(text(a, R.id.left_nick))));
		assertTrue(Config.TOU.startsWith("user/"));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本更新", shadowOf(d).getTitle().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.settle();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://download.shop-app.example/o2o-user.apk", view.getDataString());

		// The shop page comes last: its pull-to-refresh scroller reposts itself while the test clock stands still.
		int[] ids = { R.id.left_account, R.id.left_shop, R.id.left_order, R.id.left_advice, R.id.left_attention, R.id.left_system };
		Class<?>[] pages = { AccountFragment.class, ShopX1Fragment.class, OrderTabFragment.class, AdviceOneFragment.class,
				AttentionFragment.class, SystemFragment.class };
		// Each pass opens the menu, clicks one entry and runs the pending fragment transactions at
		// once, so fragmentId and the visible fragment can be checked straight after.
		for (int i : new int[] { 4, 3, 2, 0, 5, 1 }) {
			a.getSlidingMenu().showMenu();
			a.findViewById(ids[i]).performClick();
			a.getSupportFragmentManager().executePendingTransactions();
			assertEquals(i, Config.fragmentId);
			assertEquals(pages[i], shown(a).getClass());
		}

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only warns and returns true.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", toast());
		SecurityManager sm = System.getSecurityManager();
		// The second back press exits the process; this security manager turns that exit into a
		// SecurityException carrying "exit", allows every other permission check, and is put back
		// in finally.
		System.setSecurityManager(new SecurityManager() {
			public void checkExit(int status) { throw new SecurityException("exit"); }
			public void checkPermission(java.security.Permission p) {}
		});
		try {
			a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			assertTrue("exits", false);
		} catch (SecurityException e) {
			assertEquals("exit", e.getMessage());
		} finally {
			System.setSecurityManager(sm);
		}
		// The home screen intent is expected to be started as part of the exit.
		assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	/** MainActivity opened on the account page, once the page shows the user. */
	static ActivityController<MainActivity> account() throws Exception {
		Config.fragmentId = 0;
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// The account page fills in the user's phone after a request, so this waits until the
		// field exists and is not empty.
		assertTrue(Ui.settle(() -> c.get().findViewById(R.id.account_mobile) != null && text(c.get(), R.id.account_mobile).length() > 0));
		return c;
	}

	static <T extends Activity> T opened(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type, shadowOf(i).getIntentClass());
		// Builds the target screen from the started intent itself, so any extras it carries
		// arrive.
		return Robolectric.buildActivity(type, i).setup().get();
	}

	@Test
	public void accountPageShowsUserAndChangesAvatar() throws Exception {
		String phone = Ui.newUser();
		MainActivity a = account().get();
		assertEquals(phone, text(a, R.id.account_mobile));
		// The nickname of a new user is the masked phone number, e.g. 13912345678 shows as
		// 139****5678.
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(a, R.id.account_nick));
		// New users have no statistics entry; ticketStatisticsFourTabs shows it for an account
		// that does.
		assertEquals(View.GONE, a.findViewById(R.id.account_statistics).getVisibility());
		a.findViewById(R.id.account_tou).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof SetTouDialog);
		d.findViewById(R.id.tou_photo).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Returns a real file URI as the gallery result, which the page is expected to upload as
		// the new avatar.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		assertTrue(Ui.settle(() -> "头像更换成功!".equals(toast())));
		assertTrue(Config.TOU.startsWith("user/"));
		assertEquals(Config.TOU, ((AccountBean) HttpPara.HttpAccount()).imgUrl);
		// a second pick, cancelled, uploads nothing
		String tou = Config.TOU;
		// The toast count taken before the cancelled pick shows that no upload or message followed
		// it.
		int toasts = ShadowToast.shownToastCount();
		a.findViewById(R.id.account_tou).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tou_photo).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		Ui.settle();
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(tou, ((AccountBean) HttpPara.HttpAccount()).imgUrl);
	}

	@Test
	public void accountChangesNickAndPassword() throws Exception {
		String phone = Ui.newUser();
		ActivityController<MainActivity> c = account();
		MainActivity a = c.get();
		a.findViewById(R.id.account_name).performClick();
		AccountNameActivity n = opened(a, AccountNameActivity.class);
		assertEquals(text(a, R.id.account_nick), text(n, R.id.name_edit));
		type(n, R.id.name_edit, "小红 & 小绿");
		n.findViewById(R.id.name_ok).performClick();
		assertTrue(Ui.settle(() -> n.isFinishing()));
		assertEquals("昵称修改成功!", toast());
		// Cycling the lifecycle makes the page load the changed nickname again when it resumes.
		c.pause().stop().start().resume();
		assertTrue(Ui.settle(() -> "小红 & 小绿".equals(text(a, R.id.account_nick))));

		a.findViewById(R.id.account_password).performClick();
		AccountPasswordActivity p = opened(a, AccountPasswordActivity.class);
		type(p, R.id.pass_old, "000000");
		type(p, R.id.pass_new, "abcdef");
		type(p, R.id.pass_again, "abcdef");
		p.findViewById(R.id.pass_ok).performClick();
		assertTrue(Ui.settle(() -> "原密码错误！".equals(toast())));
		type(p, R.id.pass_old, "123456");
		p.findViewById(R.id.pass_ok).performClick();
		assertTrue(Ui.settle(() -> p.isFinishing()));
		assertEquals("密码修改成功!", toast());
		assertEquals("SUCCESS", login(phone, "abcdef").result);
	}

	@Test
	public void accountChangesPhoneWithCode() throws Exception {
		String phone = Ui.newUser();
		// When the generated number starts with 139, the target number starts with 135 instead, so
		// it differs from the current phone.
		String other = phone.replaceFirst("^139", "135");
		MainActivity a = account().get();
		a.findViewById(R.id.account_phone).performClick();
		AccountPhoneActivity p = opened(a, AccountPhoneActivity.class);
		type(p, R.id.phone_phone, phone);
		p.findViewById(R.id.phone_captcha).performClick();
		// Asking for a code for the number already on the account is refused before any request,
		// so no settle is needed.
		assertEquals("已是该手机号码！", toast());
		type(p, R.id.phone_phone, other);
		p.findViewById(R.id.phone_captcha).performClick();
		assertTrue(Ui.settle(() -> "验证码已发送，请注意查收！".equals(toast())));
		assertEquals("29s", text(p, R.id.phone_captcha));
		type(p, R.id.phone_code, Ui.code(other));
		type(p, R.id.phone_password, "123456");
		p.findViewById(R.id.phone_ok).performClick();
		assertTrue(Ui.settle(() -> p.isFinishing()));
		assertEquals("手机号码更换成功!", toast());
		assertEquals(other, prefs().getString("phone", ""));
		assertEquals("SUCCESS", login(other, "123456").result);
	}

	static String row(ListView list, int i, int id) {
		// Builds the row view straight from the adapter, so no layout pass is needed to read it.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void ticketStatisticsFourTabs() throws Exception {
		// A seeded account that has ticket statistics, so the statistics entry is shown and each
		// tab has known rows.
		assertEquals("SUCCESS", login("13800000000", "123456").result);
		MainActivity a = account().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.account_statistics).getVisibility());
		a.findViewById(R.id.account_statistics).performClick();
		AccountStatisticsActivity s = opened(a, AccountStatisticsActivity.class);
		ListView list = (ListView) s.findViewById(R.id.statistics_list);
		assertTrue(Ui.settle(() -> list.getAdapter().getCount() == 1));
		assertEquals("武林便利店", row(list, 0, R.id.statistics_name));
		s.findViewById(R.id.statistics_status_2).performClick();
		assertTrue(Ui.settle(() -> "西湖面馆".equals(row(list, 0, R.id.statistics_name))));
		assertEquals("小票模糊", row(list, 0, R.id.statistics_reason));
		s.findViewById(R.id.statistics_status_3).performClick();
		assertTrue(Ui.settle(() -> list.getAdapter().getCount() == 2));
		assertEquals("¥ 55.00", row(list, 0, R.id.statistics_price));
		assertEquals("¥ 8.80", row(list, 1, R.id.statistics_price));
		s.findViewById(R.id.statistics_status_1).performClick();
		assertTrue(Ui.settle(() -> list.getAdapter().getCount() == 1));
		assertEquals("鲜果时光", row(list, 0, R.id.statistics_name));
		// two quick taps whose first reply comes last: the list stays the second tab's
		List<Runnable> held = Ui.hold();
		s.findViewById(R.id.statistics_status_3).performClick();
		s.findViewById(R.id.statistics_status_2).performClick();
		held.remove(1).run();
		Ui.settle();
		Ui.release(held);
		Ui.settle();
		// The list still shows the second tab's single row, so the late reply did not overwrite
		// it.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("小票模糊", row(list, 0, R.id.statistics_reason));
	}

	@Test
	public void logoutGoesToLogin() throws Exception {
		Ui.newUser();
		MainActivity a = account().get();
		a.findViewById(R.id.account_quit).performClick();
		assertTrue(Ui.settle(() -> a.isFinishing()));
		assertEquals("退出成功", toast());
		assertEquals(LoginX1Activity.class, next(a));
	}

	@Test
	public void systemPage() throws Exception {
		Ui.newUser();
		Config.fragmentId = 5;
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(Ui.settle(() -> a.findViewById(R.id.system_versions) != null));
		// The system page reads the version text from the server, not from the installed package.
		assertEquals("V1.2.0", text(a, R.id.system_versions));
		a.findViewById(R.id.system_version).performClick();
		assertTrue(Ui.settle(() -> "已是最新版本".equals(toast())));
		View panel = a.findViewById(R.id.system_suggest_layout);
		a.findViewById(R.id.system_suggest).performClick();
		// The suggestion panel opens on the suggest click and closes again once the text has been
		// sent.
		assertEquals(View.VISIBLE, panel.getVisibility());
		type(a, R.id.system_suggest_et, "希望多些夜宵店 & 更快配送");
		a.findViewById(R.id.system_suggest_bt).performClick();
		assertTrue(Ui.settle(() -> "吐槽成功！".equals(toast())));
		assertEquals(View.GONE, panel.getVisibility());
		a.findViewById(R.id.system_function).performClick();
		opened(a, SystemFunctionActivity.class);
		a.findViewById(R.id.system_score).performClick();
		Intent rate = shadowOf(a).getNextStartedActivity();
		assertEquals("market://details?id=" + a.getPackageName(), rate.getDataString());
	}

	@Test
	public void authFailureReplyForcesLogout() throws Exception {
		Ui.newUser();
		// Logging out on the server ends the session the saved user still holds, so the shell's
		// first request gets an auth failure reply.
		HttpPara.HttpLogout();
		Config.fragmentId = 5;
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(Ui.settle(() -> a.isFinishing()));
		// The forced logout raises the CLASS_ACTIVITY flag and sends the user back to the start
		// screen, which then routes to login because the saved user is gone.
		assertTrue(Config.CLASS_ACTIVITY);
		assertEquals(StartActivity.class, next(a));
		assertEquals(LoginX1Activity.class, launch());
	}
}
