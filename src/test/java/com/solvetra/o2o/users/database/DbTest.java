/*
 * Base class for the database manager tests, run under Robolectric so each test gets a fresh
 * application. Its @Before hook runs ahead of any subclass setup, so every manager is built after
 * the helper reset and with u1 as the current user, which the managers use to scope their rows.
 */
package com.solvetra.o2o.users.database;

import com.solvetra.o2o.users.core.Config;
import com.solvetra.o2o.users.core.MyApplication;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** Each test gets a new app: the DBHelper singleton of the last one is dropped, and user "u1" is logged in. */
@RunWith(RobolectricTestRunner.class)
public abstract class DbTest {
	protected MyApplication app;

	@Before
	public void resetDb() throws Exception {
		dropHelper();
		app = MyApplication.getInstance();
		Config.userId = "u1";
	}

	/** Drops the DBHelper singleton, as a new process has none. */
	public static void dropHelper() throws Exception {
		Field f = DBHelper.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}
}
