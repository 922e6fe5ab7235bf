/*
 * Robolectric tests of the main menu screen. They cover what its first start writes into the
 * UserBD database and the files directory, and that every way of quitting puts back the screen-off
 * timeout saved at start. They also check start-up without a mobile network and that each menu
 * button opens its screen. The system timeout is read and written through Settings.System, so each
 * test first sets a known value and checks the restored value against it.
 */
package com.allator.prangin_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Button;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class AllaTorPyramidTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = TestMall.device(); // the start-up check reaches the stand-in, as on a device
		// Every test starts from a 60000 ms timeout. The first main-screen start copies this into
		// t_TimeOut and replaces the system value, as the first test checks.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
	}

	@After
	public void tearDown() throws Exception {
		TestMall.quiet(); // what this test's loads and start-up checks post runs now, not in a later test
	}

	/**
	 * Opens UserBD fresh for each query and closes it afterwards, so no handle stays open between
	 * checks. Returns the first column of the first row.
	 */
	private String oneValue(String sql) {
		SQLiteDatabase db = app.openOrCreateDatabase("UserBD", Context.MODE_PRIVATE, null);
		Cursor c = db.rawQuery(sql, null);
		// moveToFirst is false for an empty result, which gives null here instead of an exception
		// from getString.
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		db.close();
		return value;
	}

	@Test
	public void firstStartStoresSettingsAndCopiesDataFiles() throws Exception {
		AllaTor_Pyramid main = Robolectric.buildActivity(AllaTor_Pyramid.class).setup().get();
		// Every main-menu button must show some label, whatever its wording.
		int[] ids = { R.id.btn_mallinfo, R.id.btn_feedback, R.id.btn_findmall, R.id.btn_promo, R.id.btn_event,
				R.id.btn_ecoupon, R.id.btn_inbox, R.id.btn_floor, R.id.btn_directory };
		for (int id : ids) {
			assertTrue(((Button) main.findViewById(id)).getText().length() > 0);
		}
		assertEquals("http://www.mallapp.example/mobile/index.php", oneValue("SELECT settingurl FROM t_SU"));
		assertEquals("prangin", oneValue("SELECT mall FROM t_SU"));
		assertEquals("60000", oneValue("SELECT oldtime FROM t_TimeOut"));
		// While the main screen runs, the system timeout reads -1, and the earlier 60000 is kept
		// in t_TimeOut.
		assertEquals(-1, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
		assertTrue(new File(app.getFilesDir(), "mallshop.txt").length() > 0);
		assertTrue(new File(app.getFilesDir(), "mallcategory.txt").length() > 0);

		// a second start keeps the first start's rows and files
		Robolectric.buildActivity(AllaTor_Pyramid.class).setup();
		// A count of 1 shows that the second start added no second settings row. oldtime still
		// holding 60000, not the -1 then in force, shows that the saved timeout was not
		// overwritten.
		assertEquals("1", oneValue("SELECT count(*) FROM t_SU"));
		assertEquals("60000", oneValue("SELECT oldtime FROM t_TimeOut"));
	}

	@Test
	public void quitFromMenuAndBackRestoreTheScreenTimeout() {
		AllaTor_Pyramid main = Robolectric.buildActivity(AllaTor_Pyramid.class).setup().get();
		// Menu item id 0 is the quit entry: it finishes the screen and writes the saved 60000
		// back.
		main.onOptionsItemSelected(new RoboMenuItem(0));
		assertTrue(main.isFinishing());
		assertEquals(60000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));

		// Setting 30000 before the next start makes that the saved value, so the back key must
		// restore 30000 rather than the earlier 60000.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
		main = Robolectric.buildActivity(AllaTor_Pyramid.class).setup().get();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		assertEquals(30000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
	}

	@Test
	public void quitFromTheOtherScreensMenusRestoresTheScreenTimeout() {
		// Each of these screens, opened after a main-screen start, must restore the saved timeout
		// from its own quit item. The extras give screens that read a shop name, coordinates or a
		// status something to work with.
		Class<?>[] screens = { MallInfo.class, FloorPlan.class, Directory.class, Registration.class, ViewInfo.class, Promotion.class,
				Event.class, ECoupon.class, Catalog.class };
		for (Class<?> screen : screens) {
			// The timeout is reset to 60000 each round, so the main screen's start saves the same
			// value every time.
			Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
			Robolectric.buildActivity(AllaTor_Pyramid.class).setup();
			Activity open = Robolectric.buildActivity(screen.asSubclass(Activity.class),
					new Intent().putExtra("shopname", "Fresh Mart").putExtra("coord", "550,180").putExtra("status", "")).setup().get();
			open.onOptionsItemSelected(new RoboMenuItem(0));
			assertTrue(screen.getSimpleName(), open.isFinishing());
			assertEquals(screen.getSimpleName(), 60000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
			// An empty string from TestMall.rows means no rows: quitting removes the saved timeout
			// row.
			assertEquals("", TestMall.rows("SELECT * FROM t_TimeOut"));

			// a second quit finds no saved timeout and leaves the current one as it is
			open = Robolectric.buildActivity(screen.asSubclass(Activity.class),
					new Intent().putExtra("shopname", "Fresh Mart").putExtra("coord", "550,180").putExtra("status", "")).setup().get();
			open.onOptionsItemSelected(new RoboMenuItem(0));
			assertEquals(screen.getSimpleName(), 60000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
		}
		// FeedBack and Report open with the pass extra and are left by the back key. The loop's
		// last quit emptied t_TimeOut, and the timeout is set after they open, so back must leave
		// 60000 as it is.
		for (Class<?> screen : new Class<?>[] { FeedBack.class, Report.class }) {
			Activity open = Robolectric.buildActivity(screen.asSubclass(Activity.class), new Intent().putExtra("pass", "pass")).setup().get();
			Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
			open.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals(screen.getSimpleName(), 60000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
		}
	}

	@Test
	public void startsOnADeviceWithoutAMobileRadio() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the mobile network info makes the start-up connectivity check find no mobile
		// radio. The screen must still come up with its buttons shown.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		AllaTor_Pyramid main = Robolectric.buildActivity(AllaTor_Pyramid.class).setup().get();
		assertTrue(main.findViewById(R.id.btn_promo).isShown());
	}

	@Test
	public void eachMenuButtonOpensItsScreen() {
		int[] ids = { R.id.btn_mallinfo, R.id.btn_feedback, R.id.btn_findmall, R.id.btn_promo, R.id.btn_event,
				R.id.btn_ecoupon, R.id.btn_inbox, R.id.btn_floor, R.id.btn_directory };
		Class<?>[] screens = { MallInfo.class, FeedBack.class, FindMall.class, Promotion.class, Event.class,
				ECoupon.class, Inbox.class, FloorPlan.class, Directory.class };
		// ids and screens are parallel arrays: button ids[i] must start screens[i]. A fresh main
		// screen is built each round because every click also finishes it.
		for (int i = 0; i < ids.length; i++) {
			AllaTor_Pyramid main = Robolectric.buildActivity(AllaTor_Pyramid.class).setup().get();
			main.findViewById(ids[i]).performClick();
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertTrue(main.isFinishing());
		}
	}
}
