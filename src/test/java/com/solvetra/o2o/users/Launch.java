/*
 * Drives the app under Robolectric from its first screen to wherever it stops navigating, then
 * dumps that screen. After starting the stub server it builds StartActivity, lets queued
 * main-thread work and background replies land, and follows each started-activity intent by
 * building that activity with the same intent, so extras carry over. The loop ends when a screen
 * starts nothing further. Then every visible, non-empty text of the final screen is printed
 * depth-first.
 */
package com.solvetra.o2o.users;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvetra.o2o.users.fragment.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app under Robolectric against the stub server, from StartActivity through the
 * screens it opens, and prints the screen it reaches with its texts.
 * mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		StubServer.start();
		Activity a = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next;
		// A null from settle means the current screen started nothing, which is the only exit from
		// this loop.
		while ((next = settle(a)) != null) {
			System.out.println("-> " + next.getComponent().getShortClassName());
			// The class is loaded by the intent's full class name. The intent itself is passed to
			// the controller, so the new activity sees the same extras the real launch would.
			// Earlier activities are left as they are.
			a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		}
		System.out.println("Screen: " + a.getClass().getSimpleName());
		print(a.getWindow().getDecorView());
	}

	/**
	 * Runs ten rounds of a 200 ms real sleep followed by draining the main looper, about two
	 * seconds in all. Replies produced off the main thread get time to post and then run.
	 * getNextStartedActivity also removes the intent it returns.
	 */
	static Intent settle(Activity a) throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shadowOf(a).getNextStartedActivity();
	}

	static void print(View v) {
		// isShown is false when this view or any ancestor is hidden, so a hidden subtree is
		// skipped whole.
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
	}
}
