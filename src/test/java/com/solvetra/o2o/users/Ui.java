/*
 * Test helpers that drive Robolectric's paused main looper and clock, so screens talking to the
 * stub server can finish their work. settle only idles the looper while real time passes, whereas
 * until also advances the shadow clock and runs due tasks one at a time. Other helpers reset
 * static app state between tests (the socket and the BasicExample field), send API calls to a
 * socket that never replies, park AsyncTasks in a list until released, and register a logged-in
 * user. newUser and code start the stub server themselves, so they can be called first in a test.
 */
package com.solvetra.o2o.users;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import com.solvetra.o2o.users.bean.LoginBean;
import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.http.HttpPara;
import com.solvetra.o2o.users.http.InvokeResult;
import com.solvetra.o2o.users.service.BasicExample;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Helpers for job tests that run the app's screens against the stub server. */
public final class Ui {
	/**
	 * Added to the time-based phone number so two users made in the same microsecond still get
	 * different numbers.
	 */
	private static int users;

	/** Idles the main looper while background calls run, until done is true or about 10 s pass. */
	public static boolean settle(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) return true;
			Thread.sleep(100);
		}
		return false;
	}

	/**
	 * Runs the main looper as time passes (1 ms a task, 50 ms when idle), until done is true or about 15 s pass:
	 * delays, scrolls and pull headers (which repost themselves while the clock stands) come to an end.
	 */
	public static boolean until(Callable<Boolean> done) throws Exception {
		ShadowPausedLooper l = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
		// The limit is wall-clock time, not shadow time, because the shadow clock moves forward on
		// every pass.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end;) {
			if (done.call()) return true;
			long next = l.getNextScheduledTaskTime().toMillis();
			// A next time of 0 means nothing is queued; otherwise the task runs only once the
			// shadow clock has reached it.
			boolean due = next != 0 && next <= SystemClock.uptimeMillis();
			if (due) l.runOneTask();
			else Thread.sleep(2);
			// Moving the clock 1 ms after running a task lets chains of self-reposting tasks move
			// forward; when idle, 50 ms jumps bring delayed tasks due sooner.
			ShadowSystemClock.advanceBy(Duration.ofMillis(due ? 1 : 50));
		}
		return done.call();
	}

	/** Idles the main looper for about a second, letting background calls finish. */
	public static void settle() throws Exception {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Closes the app's socket and drops it with its listeners (IO.socket hands out this same object again), and the
	 * BasicExample that holds an earlier test's context.
	 */
	public static void dropSocket() throws Exception {
		// close() and off() are chained on the same socket, so it is shut down and loses its
		// listeners before the reference is cleared.
		if (BasicExample.socket != null) BasicExample.socket.close().off();
		BasicExample.socket = null;
		// The field is private static, so it is reached by reflection; the null target works
		// because no instance is needed.
		Field f = BasicExample.class.getDeclaredField("basicExample");
		f.setAccessible(true);
		f.set(null, null);
	}

	/**
	 * Points the app at a server that takes calls and never answers, so they stay under way; closing it fails them
	 * (StubServer.start() points the app back at the stub).
	 */
	public static ServerSocket silentServer() throws Exception {
		ServerSocket s = new ServerSocket(0);
		Config.ApiServer = "http://127.0.0.1:" + s.getLocalPort();
		return s;
	}

	/** Holds the AsyncTasks started from now on (they wait in the list) until release. */
	public static List<Runnable> hold() {
		final List<Runnable> held = new ArrayList<Runnable>();
		// Each new AsyncTask's runnable is added to the returned list instead of running, so a
		// test can act while the call has not yet started.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	/** Lets tasks start as usual again and runs the held ones, in order, on this thread. */
	public static void release(List<Runnable> held) {
		ShadowPausedAsyncTask.overrideExecutor(null);
		while (!held.isEmpty()) held.remove(0).run();
	}

	/** Lets the next location fix (5 s on) come before its address is looked up, as a real fix can. */
	public static void addressLessFix() throws Exception {
		// The property is only set for the 5.5 s of shadow time that until runs, so the fix due 5
		// s on sees it and later fixes do not.
		System.setProperty("o2o.noaddr", "true");
		long t = SystemClock.uptimeMillis();
		until(() -> SystemClock.uptimeMillis() > t + 5500);
		System.clearProperty("o2o.noaddr");
	}

	/** The last code the stub server "texted" to this phone. */
	public static String code(String phone) throws Exception {
		try (InputStream in = new URL(StubServer.start() + "/_stub/code/" + phone).openStream()) {
			// The "\\A" delimiter matches only at input start, so next() returns the whole reply
			// body as one token.
			String s = new Scanner(in, "utf-8").useDelimiter("\\A").next();
			// Keeps the digits after "data":, with or without a quote; for example {"data":"4821"}
			// gives 4821. With no match, replaceAll returns the text unchanged.
			return s.replaceAll(".*\"data\":\"?([0-9]*).*", "$1");
		}
	}

	/** Registers a fresh user through the app's calls, logs in and keeps the session as LoginX1Activity does. */
	public static String newUser() throws Exception {
		StubServer.start();
		// Eight digits come from microseconds plus the counter, taken modulo 10^8; for example 123
		// gives 13900000123.
		String phone = "139" + String.format("%08d", (System.nanoTime() / 1000 + users++) % 100000000);
		HttpPara.HttpLoginCaptcha("uz", phone);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", phone);
		map.put("password", "123456");
		// The captcha requested just above is read back from the stub so the sign-up call gets the
		// code it expects.
		map.put("captcha", code(phone));
		map.put("type", "uz");
		HttpPara.HttpLoginSign(map);
		// The login call is sent without the captcha and with type u, while sign-up used uz.
		map.remove("captcha");
		map.put("type", "u");
		InvokeResult<LoginBean> r = HttpPara.HttpLogin(map);
		Config.LOGIN = true;
		Config.userId = "" + r.data._id;
		Config.userTypeId = "" + r.data._typeId;
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences(Config.USER_PHONE, Context.MODE_PRIVATE);
		// commit() writes synchronously, so the values are on disk before any screen started next
		// reads them.
		sp.edit().putString("phone", phone).putString("userId", Config.userId).putString("userTypeId", Config.userTypeId)
				.putBoolean(Config.versionCode + "", false).commit();
		return phone;
	}
}
