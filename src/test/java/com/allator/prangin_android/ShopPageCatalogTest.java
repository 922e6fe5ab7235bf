/*
 * Robolectric tests of the shop page (ViewInfo) and the catalog screen (Catalog) against the local
 * mall server that TestMall starts. Each test first runs TestMall.install with a device id. It
 * then builds screens from intent extras and clicks views, and after each click that asks the
 * server it calls loaded() or settle() before reading texts, alerts, started intents or database
 * rows. The server keeps likes and redemptions per device id for the whole JVM run, so tests that
 * change them use ids of their own.
 */
package com.allator.prangin_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopPageCatalogTest {
	@After
	public void tearDown() throws Exception {
		TestMall.quiet(); // what this test's loads and start-up checks post runs now, not in a later test
	}

	/** The shop page opened as Directory opens it. */
	private static ViewInfo shopPage(String shop, String category, String location, String phone, String level, String coord)
			throws Exception {
		Intent intent = new Intent().putExtra("shopname", shop).putExtra("category", category).putExtra("location", location)
				.putExtra("phone", phone).putExtra("level", level).putExtra("coord", coord);
		// setup() runs create, start and resume, which send the page's first server requests;
		// loaded() then waits in real time until their progress dialogs are gone, so the caller
		// gets a filled page.
		ViewInfo page = Robolectric.buildActivity(ViewInfo.class, intent).setup().get();
		TestMall.loaded();
		return page;
	}

	private static ViewInfo urbanThreads() throws Exception {
		// The tests below expect this shop to have 12 likes in the server's data, one promotion,
		// one e-coupon, and a catalog with Jeans and Shirts.
		return shopPage("Urban Threads", "Fashion", "G- 01", "04-2610101", "GL", "120,100");
	}

	@Test
	public void shopPageShowsDetailsLikesCallsAndReports() throws Exception {
		// The server counts each device id once per shop and keeps it for the run, so with an id
		// of its own this device is not yet a liker and the like button starts shown.
		TestMall.install("shop-device-1");
		ViewInfo page = urbanThreads();
		assertEquals("Urban Threads", TestMall.text(page, R.id.shop_txttitle));
		assertEquals("Fashion", TestMall.text(page, R.id.shop_txtcategory));
		assertEquals("G- 01", TestMall.text(page, R.id.shop_txtlocation));
		assertNotNull(((ImageView) page.findViewById(R.id.shop_img)).getDrawable());
		assertEquals("12", TestMall.text(page, R.id.shop_num));
		assertEquals(View.VISIBLE, page.findViewById(R.id.btnlike).getVisibility());

		page.findViewById(R.id.btnlike).performClick();
		assertEquals(View.INVISIBLE, page.findViewById(R.id.btnlike).getVisibility());
		// Lets the like reply arrive and be shown; the count goes from the data's 12 to 13 with
		// this device added.
		TestMall.settle(3300);
		assertEquals("13", TestMall.text(page, R.id.shop_num));
		// A fresh page asks the server again: the count stays 13 and the button stays hidden,
		// because the server answers that this device already liked the shop.
		page = urbanThreads();
		assertEquals("13", TestMall.text(page, R.id.shop_num));
		assertEquals(View.INVISIBLE, page.findViewById(R.id.btnlike).getVisibility());

		page.findViewById(R.id.btn_call1).performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("CALL: 04-2610101", shadowOf(call).getMessage().toString());
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel: 04-2610101", dial.getDataString());

		page.findViewById(R.id.btn_report).performClick();
		// The report screen is not built here, only its intent recorded, so its target class and
		// extras are read just as the shop page set them.
		Intent report = shadowOf(page).getNextStartedActivity();
		assertEquals(Report.class.getName(), report.getComponent().getClassName());
		assertEquals("Outlet Report: Urban Threads", report.getStringExtra("key"));
		assertEquals("pass", report.getStringExtra("pass"));

		ViewInfo noPhone = shopPage("Urban Threads", "Fashion", "G- 01", "", "GL", "120,100");
		noPhone.findViewById(R.id.btn_call1).performClick();
		assertEquals("There is no phone number for this shop.\n", TestMall.latestMessage());
	}

	@Test
	public void shopPromotionsStepBookmarkAndRedeemOnce() throws Exception {
		TestMall.install("shop-device-2");
		TestMall.registered();

		ViewInfo page = urbanThreads();
		page.findViewById(R.id.btn_promotion).performClick();
		TestMall.loaded();
		// The shop's promotion comes first, then its e-coupon, in the server's order; each row is
		// the title, a blank line and the shop name.
		assertEquals("[Year End Denim Sale\n\nUrban Threads, RM10 Off Urban Threads\n\nUrban Threads]",
				TestMall.rowTexts(page.getListAdapter()).toString());
		page.getListView().performItemClick(null, 0, 0);
		TestMall.loaded();
		assertEquals("Year End Denim Sale", TestMall.text(page, R.id.promo_txttitle));
		assertEquals("Valid Period: 01-12-2026 to 31-12-2026", TestMall.text(page, R.id.promo_txtvalid));
		page.findViewById(R.id.btn_bookmark).performClick();
		TestMall.loaded();
		assertEquals("PROMOTION SAVED!", TestMall.latestMessage());

		page.findViewById(R.id.btn_next).performClick();
		TestMall.loaded();
		assertEquals("RM10 Off Urban Threads", TestMall.text(page, R.id.promo_txttitle));
		page.findViewById(R.id.btn_bookmark).performClick();
		TestMall.loaded();
		assertEquals("ECOUPON REDEEMED! Please check your Inbox!", TestMall.latestMessage());
		// Both actions stored a row in t_List, the saved promotion at position 0 and the redeemed
		// coupon at 1; the image column is a blob, which rows() prints as <blob>.
		assertEquals("0|Year End Denim Sale|Urban Threads|<blob>\n1|RM10 Off Urban Threads|Urban Threads|<blob>\n",
				TestMall.rows("SELECT * FROM t_List ORDER BY Position"));
		// The server keys redemptions by device id and coupon, so a second press gets the "already
		// redeemed" answer.
		page.findViewById(R.id.btn_bookmark).performClick();
		TestMall.loaded();
		assertEquals("You have already redeemed this e-coupon.", TestMall.latestMessage());

		page.findViewById(R.id.btn_next).performClick();
		TestMall.loaded();
		assertEquals("Year End Denim Sale", TestMall.text(page, R.id.promo_txttitle));

		ViewInfo noOffers = shopPage("Lucky Money Changer", "Services", "G- 25", "04-2611203", "GL", "720,60");
		noOffers.findViewById(R.id.btn_promotion).performClick();
		TestMall.loaded();
		assertEquals("This shop has no promotions or e-coupons now.", TestMall.latestMessage());
	}

	@Test
	public void catalogCategoriesGridFullViewSwipeAndBack() throws Exception {
		TestMall.install(TestMall.IMEI);
		Catalog menuFirst = Robolectric.buildActivity(Catalog.class, new Intent().putExtra("shopname", "Urban Threads")).setup().get();
		TestMall.loaded();
		menuFirst.findViewById(R.id.btn_mainmenu).performClick();
		assertTrue(menuFirst.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(menuFirst).getResultCode());

		Catalog catalog = Robolectric.buildActivity(Catalog.class, new Intent().putExtra("shopname", "Urban Threads")).setup().get();
		TestMall.loaded();
		assertEquals("[\nJeans\n, \nShirts\n]", TestMall.rowTexts(catalog.getListAdapter()).toString());
		catalog.getListView().performItemClick(null, 0, 0);
		TestMall.loaded();
		GridView grid = (GridView) catalog.findViewById(R.id.gridview);
		assertEquals(View.VISIBLE, catalog.findViewById(R.id.ll_gv).getVisibility());
		assertEquals(3, grid.getAdapter().getCount());
		TestMall.settle(800);

		grid.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, catalog.findViewById(R.id.cal_sv2).getVisibility());
		assertEquals("1 of 3", TestMall.text(catalog, R.id.txtof));
		long t = SystemClock.uptimeMillis();
		// One gesture with a shared down time: down at x 400, move to 250, up at 100 on the same
		// y, a 300 px right-to-left swipe in 20 ms, which is expected to step to the next item.
		catalog.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		catalog.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 250, 300, 0));
		catalog.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 300, 0));
		assertEquals("2 of 3", TestMall.text(catalog, R.id.txtof));

		catalog.findViewById(R.id.btnshare).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(catalog).getNextStartedActivity().getAction());

		catalog.findViewById(R.id.btn_back).performClick();
		assertEquals(View.VISIBLE, catalog.findViewById(R.id.ll_gv).getVisibility());
		catalog.findViewById(R.id.btn_back).performClick();
		assertEquals(View.VISIBLE, catalog.getListView().getVisibility());
		catalog.findViewById(R.id.btn_back).performClick();
		assertTrue(catalog.isFinishing());

		Robolectric.buildActivity(Catalog.class, new Intent().putExtra("shopname", "Fresh Mart")).setup();
		TestMall.loaded();
		assertEquals("This shop has no catalog yet.", TestMall.latestMessage());
	}

	@Test
	public void aCatalogReplyWithInboxMessagesListsItsCategoriesAndStoresEachMessage() throws Exception {
		TestMall.install(TestMall.IMEI);
		// Called after install(), whose start-up check has reached the server during offline()'s
		// wait; from here no request of this test gets an answer.
		TestMall.offline();
		Catalog catalog = Robolectric.buildActivity(Catalog.class, new Intent().putExtra("shopname", "Urban Threads")).setup().get();
		// In place of a server answer the reply goes straight into network1.myData: records are
		// split by ":--:" and fields by ":-:", here one RSC record with category Jeans and an
		// empty image, then two PM records of title and text.
		catalog.network1.myData.add("RSC:-:Jeans:-::--:PM:-:Welcome:-:Thanks for installing.:--:PM:-:Parking:-:Free parking on Sundays.");
		TestMall.loaded();
		assertEquals("[\nJeans\n]", TestMall.rowTexts(catalog.getListAdapter()).toString());
		// Each PM record's title is stored in t_Users in the order given, from position 0.
		assertEquals("0|Welcome\n1|Parking\n", TestMall.rows("SELECT Position, PromoTitle FROM t_Users"));
	}
}
