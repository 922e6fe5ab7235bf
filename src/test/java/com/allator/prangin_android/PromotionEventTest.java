/*
 * Robolectric tests for the Promotion and Event screens. They cover paging ten rows at a time, the
 * detail view with next and previous, bookmarking into t_List and t_Users, share and view-shop
 * intents, and how empty pages and data from the last poll are handled. Data comes from TestMall's
 * files, which some tests swap out with replaceData and restore in finally. TestMall.loaded()
 * waits for each network load before anything is asserted. The offline tests push a reply straight
 * into the screen's network queues to play one that arrives on the last poll.
 */
package com.allator.prangin_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromotionEventTest {

	@Before
	public void setUp() throws Exception {
		TestMall.install(TestMall.IMEI);
	}

	@After
	public void tearDown() throws Exception {
		TestMall.quiet(); // what this test's loads and start-up checks post runs now, not in a later test
	}

	/**
	 * A tap opens the detail through a fresh load, so the helper waits for it.
	 */
	private static void tap(android.app.ListActivity screen, int position) throws Exception {
		ListView list = screen.getListView();
		list.performItemClick(null, position, position);
		TestMall.loaded();
	}

	@Test
	public void promotionsPageDetailStepBookmarkShareAndViewShop() throws Exception {
		Promotion screen = Robolectric.buildActivity(Promotion.class).setup().get();
		TestMall.loaded();
		List<String> page1 = TestMall.rowTexts(screen.getListAdapter());
		// The first page holds ten rows and the next page two, so twelve promotions in all.
		assertEquals(10, page1.size());
		// A row shows the title, an empty line, then the shop.
		assertEquals("Year End Denim Sale\n\nUrban Threads", page1.get(0));

		screen.findViewById(R.id.promo_next).performClick();
		TestMall.loaded();
		assertEquals("Curry Night Buffet\n\nSpice Garden", TestMall.rowTexts(screen.getListAdapter()).get(0));
		assertEquals(2, screen.getListAdapter().getCount());
		screen.findViewById(R.id.promo_previous).performClick();
		TestMall.loaded();
		// Going back reloads the first page with the same rows.
		assertEquals(page1, TestMall.rowTexts(screen.getListAdapter()));

		tap(screen, 0);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ScrollView02).getVisibility());
		assertEquals("Year End Denim Sale", TestMall.text(screen, R.id.promo_txttitle));
		assertEquals("All jeans and shirts 30% off, while stocks last.", TestMall.text(screen, R.id.promo_txtcontent));
		assertEquals("Valid Period: 01-12-2026 to 31-12-2026", TestMall.text(screen, R.id.promo_txtvalid));
		// Each detail step loads again, hence loaded() after every click.
		screen.findViewById(R.id.btn_next).performClick();
		TestMall.loaded();
		assertEquals("Evening Wear Week", TestMall.text(screen, R.id.promo_txttitle));
		screen.findViewById(R.id.btn_previous).performClick();
		TestMall.loaded();
		screen.findViewById(R.id.btn_previous).performClick();
		TestMall.loaded();
		assertEquals("Burger Combo Upgrade", TestMall.text(screen, R.id.promo_txttitle));

		screen.findViewById(R.id.btn_bookmark).performClick();
		assertEquals("PROMOTION SAVED TO INBOX!", TestMall.latestMessage());
		// TestMall.rows gives one line per row with columns joined by "|" and blobs shown as
		// <blob>; the first bookmark gets position 0.
		assertEquals("0|Burger Combo Upgrade|Burger Barn|<blob>\n", TestMall.rows("SELECT * FROM t_List"));
		assertEquals("0|Burger Combo Upgrade|01-12-2026|31-12-2026|<blob>|Upgrade any combo to large for free.\n",
				TestMall.rows("SELECT * FROM t_Users"));

		screen.findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Burger Combo Upgrade", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));

		screen.findViewById(R.id.btn_viewshop).performClick();
		Intent shop = shadowOf(screen).getNextStartedActivity();
		assertEquals(ViewInfo.class.getName(), shop.getComponent().getClassName());
		assertEquals("Burger Barn", shop.getStringExtra("shopname"));
		// The category joins its parts with " - " here, while the map's shop page keeps ":-:".
		assertEquals("Dining - Fast Food", shop.getStringExtra("category"));
		assertEquals("3- 18", shop.getStringExtra("location"));
		assertEquals("04-2611001", shop.getStringExtra("phone"));
		assertEquals("TL", shop.getStringExtra("level"));
		assertEquals("400,350", shop.getStringExtra("coord"));
	}

	@Test
	public void aPromotionOfAShopNotInTheDirectoryHasNoShopToView() throws Exception {
		Promotion screen = Robolectric.buildActivity(Promotion.class).setup().get();
		TestMall.loaded();
		screen.findViewById(R.id.promo_next).performClick();
		TestMall.loaded();
		tap(screen, 1);
		assertEquals("Atrium Roadshow Deals", TestMall.text(screen, R.id.promo_txttitle));
		screen.findViewById(R.id.btn_viewshop).performClick();
		assertEquals("\nViewShop is not available in this promotion!\n", TestMall.latestMessage());
	}

	@Test
	public void eventsListPageDetailBackAndBookmark() throws Exception {
		// Eleven events are one more than a page, so the second page starts at event 11.
		StringBuilder many = new StringBuilder();
		for (int i = 1; i <= 11; i++) {
			many.append("V4").append(i).append("|Event number ").append(i).append("|Hall ").append(i)
					.append("|Details of event ").append(i).append("|01-12-2026|31-12-2026|Centre Court\n");
		}
		// replaceData returns the old content, which finally puts back so later tests see the file
		// unchanged.
		String saved = TestMall.replaceData("events.txt", many.toString());
		try {
			Event screen = Robolectric.buildActivity(Event.class).setup().get();
			TestMall.loaded();
			assertEquals(10, screen.getListAdapter().getCount());
			assertEquals("Event number 1\n\nHall 1", TestMall.rowTexts(screen.getListAdapter()).get(0));
			screen.findViewById(R.id.promo_next).performClick();
			TestMall.loaded();
			assertEquals("Event number 11\n\nHall 11", TestMall.rowTexts(screen.getListAdapter()).get(0));
		} finally {
			TestMall.replaceData("events.txt", saved);
		}

		// With the original events file restored, the next screen sees its usual rows.
		Event screen = Robolectric.buildActivity(Event.class).setup().get();
		TestMall.loaded();
		assertEquals("Christmas Light Up\n\nCentre court, 7pm", TestMall.rowTexts(screen.getListAdapter()).get(0));
		tap(screen, 0);
		assertEquals("Christmas Light Up", TestMall.text(screen, R.id.event_txttitle));
		assertEquals("Valid Period: 18-12-2026 to 18-12-2026", TestMall.text(screen, R.id.event_txtvalid));
		// While a detail is shown, rl_01 is hidden; the back button below shows the list again and
		// hides the detail.
		assertEquals(View.GONE, screen.findViewById(R.id.rl_01).getVisibility());
		screen.findViewById(R.id.btn_bookmark).performClick();
		assertEquals("EVENT SAVED!", TestMall.latestMessage());
		assertEquals("0|Christmas Light Up|Centre Court|<blob>\n", TestMall.rows("SELECT * FROM t_List"));

		screen.findViewById(R.id.btn_back).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_01).getVisibility());
		assertEquals(View.VISIBLE, screen.getListView().getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.ScrollView02).getVisibility());
	}

	@Test
	public void anEmptyEventPageShowsTheServersMessage() throws Exception {
		// With an empty events file, the screen shows the message that comes back instead of rows.
		String saved = TestMall.replaceData("events.txt", "");
		try {
			Robolectric.buildActivity(Event.class).setup();
			TestMall.loaded();
		} finally {
			TestMall.replaceData("events.txt", saved);
		}
		// Checked after the restore: the message was already recorded during the load.
		assertEquals("No more events.", TestMall.latestMessage());
	}

	@Test
	public void aFullPageFollowedByAnEmptyOneKeepsItsRowsAndRecords() throws Exception {
		// The first call only reads the saved content; the second cuts the file to its first
		// eleven lines, so the first page is full and the second comes back empty.
		String saved = TestMall.replaceData("promotions.txt", "");
		TestMall.replaceData("promotions.txt", String.join("\n", java.util.Arrays.asList(saved.split("\n")).subList(0, 11)));
		try {
			Promotion screen = Robolectric.buildActivity(Promotion.class).setup().get();
			TestMall.loaded();
			screen.findViewById(R.id.promo_next).performClick();
			TestMall.loaded();
			assertEquals("No more promotions.", TestMall.latestMessage());
			// After the empty page the list keeps its ten rows, and a tap on row 3 still opens its
			// own record.
			assertEquals(10, screen.getListAdapter().getCount());
			tap(screen, 3);
			assertEquals("Glow Gift Sets", TestMall.text(screen, R.id.promo_txttitle));
		} finally {
			TestMall.replaceData("promotions.txt", saved);
		}
	}

	@Test
	public void aPageOnTheLastPollWhoseImagesFailKeepsEveryRowAndEachInboxMessageGetsItsOwnPosition() throws Exception {
		// Offline, the real loads fail and the screen keeps polling.
		TestMall.offline();
		Promotion screen = Robolectric.buildActivity(Promotion.class).setup().get();
		TestMall.settle(7000); // the fourth poll comes about eight seconds after the request
		// Records are separated by ":--:" and fields by ":-:". The two promotions point at images
		// that cannot load offline, and the two trailing PM records are inbox messages.
		screen.network.myData.add("P4U:-:Denim Days:-:O101:-:P1001:-:http://www.mallapp.example/img/promo/P1001:-:Urban Threads"
				+ ":--:P4U:-:Spa Week:-:O102:-:P1002:-:http://www.mallapp.example/img/promo/P1002:-:Kaya Boutique"
				+ ":--:PM:-:Welcome:-:Thanks for installing.:--:PM:-:Parking:-:Free parking on Sundays.");
		TestMall.loaded();
		assertEquals("[Denim Days\n\nUrban Threads, Spa Week\n\nKaya Boutique]", TestMall.rowTexts(screen.getListAdapter()).toString());
		// Each inbox message gets its own position, 0 then 1, not a shared one.
		assertEquals("0|Welcome\n1|Parking\n", TestMall.rows("SELECT Position, PromoTitle FROM t_Users"));

		// a detail on its last poll is shown too
		screen.getListView().performItemClick(null, 1, 1);
		TestMall.settle(7000);
		// The detail uses its own queue, network1, and this reply stands in for its last poll.
		screen.network1.myData.add("PD2U:-:Spa Week:-:Two treatments for one.:-:01-12-2026:-:31-12-2026:-::-:Kaya Boutique:-:");
		TestMall.loaded();
		assertEquals("Spa Week", TestMall.text(screen, R.id.promo_txttitle));
	}

	@Test
	public void anEventPageOnTheLastPollWhoseImagesFailKeepsItsRowsAndEachInboxMessageGetsItsOwnPosition() throws Exception {
		TestMall.offline();
		Event screen = Robolectric.buildActivity(Event.class).setup().get();
		TestMall.settle(7000); // the fourth poll comes about eight seconds after the request
		// The same setup for events: one event whose image fails, then two inbox messages.
		screen.network.myData.add("E4U:-:Christmas Light Up:-:V301:-:http://www.mallapp.example/img/event/V301:-:Centre court, 7pm"
				+ ":--:PM:-:Welcome:-:Thanks for installing.:--:PM:-:Parking:-:Free parking on Sundays.");
		TestMall.loaded();
		assertEquals("[Christmas Light Up\n\nCentre court, 7pm]", TestMall.rowTexts(screen.getListAdapter()).toString());
		assertEquals("0|Welcome\n1|Parking\n", TestMall.rows("SELECT Position, PromoTitle FROM t_Users"));

		// a detail on its last poll is shown too
		screen.getListView().performItemClick(null, 0, 0);
		TestMall.settle(7000);
		screen.network1.myData.add("ED2U:-:Christmas Light Up:-:Carols at the tree.:-:18-12-2026:-:18-12-2026:-::-:Centre Court");
		TestMall.loaded();
		assertEquals("Christmas Light Up", TestMall.text(screen, R.id.event_txttitle));
	}

	@Test
	public void aFullEventPageFollowedByAnEmptyOneKeepsItsRecords() throws Exception {
		// Exactly ten events make one full page, so the next page is empty.
		StringBuilder ten = new StringBuilder();
		for (int i = 1; i <= 10; i++) {
			ten.append("V4").append(i).append("|Event number ").append(i).append("|Hall ").append(i)
					.append("|Details of event ").append(i).append("|01-12-2026|31-12-2026|Centre Court\n");
		}
		String saved = TestMall.replaceData("events.txt", ten.toString());
		try {
			Event screen = Robolectric.buildActivity(Event.class).setup().get();
			TestMall.loaded();
			screen.findViewById(R.id.promo_next).performClick();
			TestMall.loaded();
			assertEquals("No more events.", TestMall.latestMessage());
			// Row 3 still opens the fourth event after the empty page.
			tap(screen, 3);
			assertEquals("Event number 4", TestMall.text(screen, R.id.event_txttitle));
		} finally {
			TestMall.replaceData("events.txt", saved);
		}
	}
}
