/*
 * Robolectric tests of the shop directory screen. They cover walking categories, sub-categories
 * and shop lists down to the shop page and its extras, and keyword search over names and products.
 * They also cover the background visit update, which fetches a newer shop file when the served
 * version differs and stores category banners in UserBD. Each test starts from a fresh install,
 * and background results are awaited with TestMall.until and settle before their rows and files
 * are read.
 */
package com.allator.prangin_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {

	@Before
	public void setUp() throws Exception {
		TestMall.install(TestMall.IMEI);
	}

	@After
	public void tearDown() throws Exception {
		TestMall.quiet(); // what this test's loads and start-up checks post runs now, not in a later test
	}

	private static void tap(Directory screen, int position) {
		// Passes the position as both position and id. The null row view is enough for the
		// screen's click handling.
		screen.getListView().performItemClick(null, position, position);
	}

	/**
	 * Gives the current adapter's row labels in order, with line breaks inside a label removed, so
	 * the whole list compares as one string.
	 */
	private static String rows(Directory screen) {
		return TestMall.rowTexts(screen.getListAdapter()).toString().replace("\n", "");
	}

	private static Intent openedShop(Directory screen) {
		// The last started activity must be the shop page; its intent is returned so the caller
		// can check its extras.
		Intent shop = shadowOf(screen).getNextStartedActivity();
		assertEquals(ViewInfo.class.getName(), shop.getComponent().getClassName());
		return shop;
	}

	@Test
	public void categoriesSubCategoriesAndShopsOpenTheShopPage() throws Exception {
		Directory screen = Robolectric.buildActivity(Directory.class).setup().get();
		// Row 0 is the search entry and rows 1 to 10 the categories, so tapping 9 opens Dining.
		assertEquals("[Keyword Search, Fashion, Footwear, Accessories, Beauty, Books, Sports, Jewellery, Supermarket, Dining, Services]",
				rows(screen));
		tap(screen, 9);
		assertEquals("[Cafe, Fast Food, Restaurants]", rows(screen));
		// Dining has sub-categories, so a second list appears. Row 1 there, Fast Food, lists its
		// shops, and the category extra joins both levels with " - ".
		tap(screen, 1);
		assertEquals("[Burger Barn, Noodle Express]", rows(screen));
		tap(screen, 1);
		Intent shop = openedShop(screen);
		assertEquals("Noodle Express", shop.getStringExtra("shopname"));
		assertEquals("Dining - Fast Food", shop.getStringExtra("category"));
		assertEquals("FF", shop.getStringExtra("level"));

		screen = Robolectric.buildActivity(Directory.class).setup().get();
		// Fashion has no sub-categories: one tap lists its shops directly, and the category extra
		// is the bare category name.
		tap(screen, 1);
		assertEquals("[Urban Threads, Kaya Boutique, Denim District]", rows(screen));
		tap(screen, 1);
		shop = openedShop(screen);
		assertEquals("Kaya Boutique", shop.getStringExtra("shopname"));
		assertEquals("Fashion", shop.getStringExtra("category"));
		assertEquals("2- 14", shop.getStringExtra("location"));
		assertEquals("04-2610102", shop.getStringExtra("phone"));
		assertEquals("SL", shop.getStringExtra("level"));
		assertEquals("300,220", shop.getStringExtra("coord"));

		screen = Robolectric.buildActivity(Directory.class).setup().get();
		tap(screen, 10);
		assertEquals("[QuickFix Phone Repair, Crystal Laundry, Lucky Money Changer]", rows(screen));
		// Back from a shop list returns to the categories, and the sub-category path then works
		// again: Dining, then row 2, Restaurants.
		screen.findViewById(R.id.btn_back).performClick();
		tap(screen, 9);
		tap(screen, 2);
		assertEquals("[Spice Garden, Harbour Grill]", rows(screen));
	}

	@Test
	public void keywordSearchFiltersByNameAndProductsAndOpensAgain() throws Exception {
		Directory screen = Robolectric.buildActivity(Directory.class).setup().get();
		tap(screen, 0);
		EditText search = (EditText) screen.findViewById(R.id.direct_ed);
		// Keyword Search shows the search box and lists all 23 shops. Matching ignores case, and
		// it also reads products, since "coffee" finds shops whose names lack the word. Empty text
		// lists all 23 again.
		assertEquals(View.VISIBLE, search.getVisibility());
		assertEquals(23, screen.getListAdapter().getCount());
		search.setText("DENIM");
		assertEquals("[Denim District]", rows(screen));
		search.setText("coffee");
		assertEquals("[Bean Corner Cafe, Leaf and Latte]", rows(screen));
		search.setText("");
		assertEquals(23, screen.getListAdapter().getCount());

		// Back to the categories, Keyword Search again, and a shop tapped without typing
		screen.findViewById(R.id.btn_back).performClick();
		// Reopening search after back must again list all 23 shops. Tapping row 0 without typing
		// opens the first shop of the full list.
		tap(screen, 0);
		assertEquals(23, screen.getListAdapter().getCount());
		tap(screen, 0);
		Intent shop = openedShop(screen);
		assertEquals("Urban Threads", shop.getStringExtra("shopname"));
		assertEquals("GL", shop.getStringExtra("level"));
	}

	@Test
	public void aVisitUpdatesTheDataFilesAndStoresTheBanners() throws Exception {
		File shops = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mallshop.txt");
		Directory screen = Robolectric.buildActivity(Directory.class).setup().get();
		// The visit checks the server in the background, so the test waits for three banner rows
		// and a version row. The served version is 2, and the downloaded shop file gains a new
		// line in name|location| form.
		TestMall.until(() -> TestMall.rows("SELECT * FROM t_DirectoryImage").split("\n").length == 3
				&& !TestMall.rows("SELECT * FROM t_DirectoryID").isEmpty());
		assertEquals("2\n", TestMall.rows("SELECT * FROM t_DirectoryID"));
		assertTrue(new String(Files.readAllBytes(shops.toPath())).contains("Trail Outfitters|3- 25|"));
		// Banners are stored one row per category, with the image as a blob next to its date
		// string.
		assertEquals("Dining|<blob>|05-12-2026\nFashion|<blob>|01-12-2026\nSports|<blob>|01-12-2026\n",
				TestMall.rows("SELECT * FROM t_DirectoryImage ORDER BY DirectoryName"));

		tap(screen, 1);
		// A category with a stored banner shows the banner image view when opened.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_directory).getVisibility());

		// the next visit lists the new shop under its category
		screen = Robolectric.buildActivity(Directory.class).setup().get();
		// Row 6 is Sports, and the new shop appears after the two shops the file already had.
		tap(screen, 6);
		assertEquals("[Peak Sports, Aqua Gear, Trail Outfitters]", rows(screen));
	}

	@Test
	public void aBannerWithANewDateReplacesTheOldRow() throws Exception {
		Robolectric.buildActivity(Directory.class).setup();
		TestMall.until(() -> TestMall.rows("SELECT * FROM t_DirectoryImage").split("\n").length == 3);
		// The banners listing is swapped so that Dining alone carries a new date. The second visit
		// must replace Dining's row rather than add one; settle leaves time for any second row to
		// appear before exactly one date is required.
		String banners = TestMall.replaceData("banners.txt", "Fashion|01-12-2026\nDining|20-02-2027\nSports|01-12-2026\n");
		try {
			Robolectric.buildActivity(Directory.class).setup();
			TestMall.until(() -> TestMall.rows("SELECT Date FROM t_DirectoryImage WHERE DirectoryName=?", "Dining").contains("20-02-2027"));
			TestMall.settle(500);
			assertEquals("20-02-2027\n", TestMall.rows("SELECT Date FROM t_DirectoryImage WHERE DirectoryName=?", "Dining"));
		} finally {
			// Puts the old listing back even when the checks fail, so later tests see the original
			// banners.
			TestMall.replaceData("banners.txt", banners);
		}
	}

	@Test
	public void anEqualVersionDownloadsNothing() throws Exception {
		android.database.sqlite.SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("UserBD", Context.MODE_PRIVATE, null);
		// Seeding version 2, equal to the served one, means the visit must neither fetch the shop
		// file nor add a second version row.
		db.execSQL("INSERT INTO t_DirectoryID VALUES ('2')");
		db.close();
		File shops = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mallshop.txt");
		Robolectric.buildActivity(Directory.class).setup();
		TestMall.until(() -> TestMall.rows("SELECT * FROM t_DirectoryImage").split("\n").length == 3);
		TestMall.settle(500);
		assertFalse(new String(Files.readAllBytes(shops.toPath())).contains("Trail Outfitters"));
		assertEquals("2\n", TestMall.rows("SELECT * FROM t_DirectoryID"));
	}

	@Test
	public void aFailedDownloadKeepsTheOldFileAndItsVersionForTheNextVisit() throws Exception {
		java.nio.file.Path served = TestMall.data().resolve("directory/mallcategory.txt");
		java.nio.file.Path aside = served.resolveSibling("aside.txt");
		File categories = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mallcategory.txt");
		String before = new String(Files.readAllBytes(categories.toPath()));
		// Moving the served category file aside makes its download fail. The version must then
		// stay unstored so that the next visit retries, and the local file must keep its earlier
		// content unchanged.
		Files.move(served, aside);
		try {
			Robolectric.buildActivity(Directory.class).setup();
			TestMall.until(() -> TestMall.rows("SELECT * FROM t_DirectoryImage").split("\n").length == 3);
			TestMall.settle(2500);
		} finally {
			Files.move(aside, served);
		}
		assertEquals("", TestMall.rows("SELECT * FROM t_DirectoryID"));
		assertEquals(before, new String(Files.readAllBytes(categories.toPath())));
	}
}
