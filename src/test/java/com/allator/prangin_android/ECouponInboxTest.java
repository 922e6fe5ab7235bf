/*
 * Robolectric tests of the e-coupon screen and the inbox. Coupon tests cover the register prompt,
 * paging through ten-coupon pages, the detail view with share, redeem and view-shop, and a page
 * whose images cannot load. Inbox tests read entries split over two UserBD tables: t_Users for the
 * detail and t_List for the list row, matched by Position. They cover stepping through entries,
 * deleting from a long press or the menu, and clearing all.
 */
package com.allator.prangin_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ECouponInboxTest {
	@After
	public void tearDown() throws Exception {
		TestMall.quiet(); // what this test's loads and start-up checks post runs now, not in a later test
	}

	/**
	 * Writes a row straight into UserBD without going through any screen, so inbox tests start
	 * from known entries.
	 */
	private static void insert(String table, ContentValues values) {
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("UserBD", Context.MODE_PRIVATE, null);
		db.insert(table, null, values);
		db.close();
	}

	/** An inbox entry as the app stores a server message (PM): no image. */
	private static void saved(int position, String title, String content) {
		// t_Users holds the fields the detail view shows, and t_List the row the list shows. The
		// shared Position ties the two halves together, and the shop is "Shop " plus the position,
		// so list row 2 reads "Closing", a blank line, "Shop 2".
		ContentValues detail = new ContentValues();
		detail.put("Position", position);
		detail.put("PromoTitle", title);
		detail.put("DateStart", "01-12-2026");
		detail.put("DateEnd", "31-12-2026");
		// An empty Image means no picture, which is why a remaining t_List row ends in an empty
		// column in the last test.
		detail.put("Image", "");
		detail.put("PromoContent", content);
		insert("t_Users", detail);
		ContentValues row = new ContentValues();
		row.put("Position", position);
		row.put("PromoTitle", title);
		row.put("PromoShop", "Shop " + position);
		row.put("Image", "");
		insert("t_List", row);
	}

	@Test
	public void anUnregisteredUserIsSentToRegister() throws Exception {
		TestMall.install("coupon-device-0");
		ECoupon screen = Robolectric.buildActivity(ECoupon.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With no registration on this device id, the screen opens with a dialog. Its neutral
		// button, once the main looper has run the posted click, starts Registration with status
		// ec.
		assertEquals("Please register before you redeem.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(Registration.class.getName(), next.getComponent().getClassName());
		assertEquals("ec", next.getStringExtra("status"));
	}

	@Test
	public void aRegisteredUserPagesOpensRedeemsOnceAndFindsTheCouponInTheInbox() throws Exception {
		TestMall.install("coupon-device-1");
		TestMall.registered();
		ECoupon screen = Robolectric.buildActivity(ECoupon.class).setup().get();
		TestMall.loaded();
		// A full page holds ten coupons, each row reading title, blank line, shop. Next shows the
		// second page, which holds one coupon here, and previous returns to the full first page.
		assertEquals(10, screen.getListAdapter().getCount());
		assertEquals("RM10 Off Urban Threads\n\nUrban Threads", TestMall.rowTexts(screen.getListAdapter()).get(0));
		screen.findViewById(R.id.promo_next).performClick();
		TestMall.loaded();
		assertEquals("[Screen Protector Deal\n\nQuickFix Phone Repair]", TestMall.rowTexts(screen.getListAdapter()).toString());
		screen.findViewById(R.id.promo_previous).performClick();
		TestMall.loaded();
		assertEquals(10, screen.getListAdapter().getCount());

		// a coupon without an image is shared as text only
		ListView list = screen.getListView();
		// Row 1 is a coupon without an image, so the share chooser wraps an intent with a subject
		// but no EXTRA_STREAM.
		list.performItemClick(null, 1, 1);
		TestMall.loaded();
		assertEquals("Free Insoles at Stride", TestMall.text(screen, R.id.ecoupon_txttitle));
		screen.findViewById(R.id.btn_share).performClick();
		// The started activity is the chooser, and the share intent itself sits in its
		// EXTRA_INTENT.
		Intent textOnly = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Free Insoles at Stride", textOnly.getStringExtra(Intent.EXTRA_SUBJECT));
		assertFalse(textOnly.hasExtra(Intent.EXTRA_STREAM));
		screen.findViewById(R.id.btn_back).performClick();

		// Row 0 has an image, so its shared intent carries EXTRA_STREAM as well as the title as
		// subject.
		list.performItemClick(null, 0, 0);
		TestMall.loaded();
		assertEquals("RM10 Off Urban Threads", TestMall.text(screen, R.id.ecoupon_txttitle));
		assertEquals("Valid Period: 01-12-2026 to 31-12-2026", TestMall.text(screen, R.id.ecoupon_txtvalid));

		screen.findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("RM10 Off Urban Threads", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.hasExtra(Intent.EXTRA_STREAM));

		screen.findViewById(R.id.btn_bookmark).performClick();
		TestMall.loaded();
		assertEquals("ECOUPON REDEEMED! Please check your Inbox!", TestMall.latestMessage());
		// Redeeming adds one t_List row at Position 0 with an image blob. It also stores the
		// coupon text joined by :--: to a coupon id, which is the coupon code, a dash and four
		// digits.
		assertEquals("0|RM10 Off Urban Threads|Urban Threads|<blob>\n", TestMall.rows("SELECT * FROM t_List"));
		String content = TestMall.rows("SELECT PromoContent FROM t_Users");
		assertTrue(content, content.matches("Show this coupon for RM10 off a purchase of RM100.:--:C2001-\\d{4}\n"));

		// Redeeming the same coupon again is refused and must not add a second t_List row.
		screen.findViewById(R.id.btn_bookmark).performClick();
		TestMall.loaded();
		assertEquals("You have already redeemed this e-coupon.", TestMall.latestMessage().trim());
		assertEquals(1, TestMall.rows("SELECT * FROM t_List").split("\n").length);

		// View shop opens the shop page for the coupon on screen, with its shop name and level.
		screen.findViewById(R.id.btn_viewshop).performClick();
		Intent shop = shadowOf(screen).getNextStartedActivity();
		assertEquals(ViewInfo.class.getName(), shop.getComponent().getClassName());
		assertEquals("Urban Threads", shop.getStringExtra("shopname"));
		assertEquals("GL", shop.getStringExtra("level"));

		Inbox inbox = Robolectric.buildActivity(Inbox.class).setup().get();
		assertEquals("[RM10 Off Urban Threads\n\nUrban Threads]", TestMall.rowTexts(inbox.getListAdapter()).toString());
		inbox.getListView().performItemClick(null, 0, 0);
		// The detail must end with the id that follows :--: in the stored content; content
		// "X:--:C2001-1234" would give "Coupon ID: C2001-1234".
		assertTrue(TestMall.text(inbox, R.id.inbox_txtcontent).endsWith("Coupon ID: " + content.substring(content.indexOf(":--:") + 4).trim()));
	}

	@Test
	public void viewShopAfterNextOpensTheShopOfTheCouponOnScreen() throws Exception {
		TestMall.install("coupon-device-2");
		TestMall.registered();
		ECoupon screen = Robolectric.buildActivity(ECoupon.class).setup().get();
		TestMall.loaded();
		screen.getListView().performItemClick(null, 0, 0);
		TestMall.loaded();
		// Next in the detail view steps from coupon 0 to coupon 1. View shop must then follow the
		// coupon now shown, not the one first opened.
		screen.findViewById(R.id.btn_next).performClick();
		TestMall.loaded();
		assertEquals("Free Insoles at Stride", TestMall.text(screen, R.id.ecoupon_txttitle));
		screen.findViewById(R.id.btn_viewshop).performClick();
		Intent shop = shadowOf(screen).getNextStartedActivity();
		assertEquals(ViewInfo.class.getName(), shop.getComponent().getClassName());
		assertEquals("Stride Shoes", shop.getStringExtra("shopname"));
	}

	@Test
	public void inboxDetailStepsAndWraps() throws Exception {
		TestMall.install(TestMall.IMEI);
		saved(0, "Welcome", "Welcome to the mall");
		saved(1, "Parking", "Free parking this weekend");
		saved(2, "Closing", "Closing at 10pm today");
		Inbox inbox = Robolectric.buildActivity(Inbox.class).setup().get();
		assertEquals(3, inbox.getListAdapter().getCount());
		// Opening row 1 swaps the list for the detail scroll view.
		inbox.getListView().performItemClick(null, 1, 1);
		assertEquals(View.VISIBLE, inbox.findViewById(R.id.ScrollView02).getVisibility());
		assertEquals("Parking", TestMall.text(inbox, R.id.inbox_txttitle));
		assertEquals("Valid Period: 01-12-2026 to 31-12-2026", TestMall.text(inbox, R.id.inbox_txtvalid));
		// Next from the last entry wraps to the first, and previous from the first wraps back to
		// the last; with entries 0 to 2, row 1 steps to 2, then 0, then back to 2.
		inbox.findViewById(R.id.btn_next).performClick();
		assertEquals("Closing", TestMall.text(inbox, R.id.inbox_txttitle));
		inbox.findViewById(R.id.btn_next).performClick();
		assertEquals("Welcome", TestMall.text(inbox, R.id.inbox_txttitle));
		inbox.findViewById(R.id.btn_previous).performClick();
		assertEquals("Closing", TestMall.text(inbox, R.id.inbox_txttitle));
		inbox.findViewById(R.id.btn_back).performClick();
		assertEquals(View.VISIBLE, inbox.getListView().getVisibility());
	}

	@Test
	public void deletingAMiddleEntryLeavesTheOthersOpeningTheirOwn() throws Exception {
		TestMall.install(TestMall.IMEI);
		saved(0, "Welcome", "Welcome to the mall");
		saved(1, "Parking", "Free parking this weekend");
		saved(2, "Closing", "Closing at 10pm today");
		saved(3, "Lucky draw", "Lucky draw at centre court");
		Inbox inbox = Robolectric.buildActivity(Inbox.class).setup().get();
		ListView list = inbox.getListView();
		// The long-press dialog's second item deletes that entry, and the inbox then restarts
		// itself, seen here as a new Inbox start.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(Inbox.class.getName(), shadowOf(inbox).getNextStartedActivity().getComponent().getClassName());

		inbox = Robolectric.buildActivity(Inbox.class).setup().get();
		assertEquals("[Welcome\n\nShop 0, Closing\n\nShop 2, Lucky draw\n\nShop 3]", TestMall.rowTexts(inbox.getListAdapter()).toString());
		String[] titles = { "Welcome", "Closing", "Lucky draw" };
		// After the middle entry goes, tapping row i must open titles[i], so each later row still
		// opens its own detail rather than the one that used to follow it.
		for (int i = 0; i < titles.length; i++) {
			inbox.getListView().performItemClick(null, i, i);
			assertEquals(titles[i], TestMall.text(inbox, R.id.inbox_txttitle));
		}

		// delete from the detail view's menu: the entry on screen goes
		inbox.getListView().performItemClick(null, 0, 0);
		// The delete menu item on an opened entry removes the one shown, the first here. Row 1 of
		// the remaining two must then open the last entry.
		inbox.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
		inbox = Robolectric.buildActivity(Inbox.class).setup().get();
		assertEquals("[Closing\n\nShop 2, Lucky draw\n\nShop 3]", TestMall.rowTexts(inbox.getListAdapter()).toString());
		inbox.getListView().performItemClick(null, 1, 1);
		assertEquals("Lucky draw", TestMall.text(inbox, R.id.inbox_txttitle));
	}

	@Test
	public void clearAllEmptiesTheInbox() throws Exception {
		TestMall.install(TestMall.IMEI);
		saved(0, "Welcome", "Welcome to the mall");
		Inbox inbox = Robolectric.buildActivity(Inbox.class).setup().get();
		// Clear all empties both tables. With no entries the inbox sets no list adapter at all, so
		// getListAdapter is null.
		inbox.onOptionsItemSelected(new RoboMenuItem(R.id.clear_all));
		assertEquals("", TestMall.rows("SELECT * FROM t_List"));
		assertEquals("", TestMall.rows("SELECT * FROM t_Users"));
		inbox = Robolectric.buildActivity(Inbox.class).setup().get();
		assertEquals(null, inbox.getListAdapter());
	}

	@Test
	public void aCouponPageWhoseImagesFailKeepsItsRows() throws Exception {
		TestMall.install("coupon-device-4");
		TestMall.registered();
		TestMall.offline();
		ECoupon screen = Robolectric.buildActivity(ECoupon.class).setup().get();
		// With the server offline, the page reply is put into myData by hand. Fields are split by
		// :-:, the second is the title and the last the shop, and the row must show even though
		// its image url cannot be fetched.
		screen.network.myData.add("E4C:-:RM10 Off Urban Threads:-:O101:-:C2001:-:http://www.mallapp.example/img/coupon/C2001:-:Urban Threads");
		TestMall.loaded();
		assertEquals("[RM10 Off Urban Threads\n\nUrban Threads]", TestMall.rowTexts(screen.getListAdapter()).toString());
	}

	@Test
	public void deleteFromTheMenuAfterALongPressViewRemovesTheEntryOnScreen() throws Exception {
		TestMall.install(TestMall.IMEI);
		saved(0, "Welcome", "Welcome to the mall");
		saved(1, "Parking", "Free parking this weekend");
		Inbox inbox = Robolectric.buildActivity(Inbox.class).setup().get();
		ListView list = inbox.getListView();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		// The long-press dialog's first item opens that entry's detail. The menu delete then
		// removes the entry shown, leaving only row 0, whose image column is empty.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("Parking", TestMall.text(inbox, R.id.inbox_txttitle));
		inbox.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
		assertEquals("0|Welcome|Shop 0|\n", TestMall.rows("SELECT * FROM t_List"));
	}
}
