/*
 * Robolectric tests for the mall's floor screens: the floor-plan list, the floor map (ViewFloor),
 * the list that picks a starting shop (TakeMeThereList) and the route map (TakeMeThere). Each test
 * builds an activity from an intent with "key", "coord" and "shop" extras. It taps the map with
 * synthetic touch events, then reads the next started intent to check which shop page opened and
 * with which extras. TestMall installs the mall data before every test, and quiet() runs the work
 * still posted afterwards. ImgView.bmLargeImage is a static field read across activity instances,
 * so several tests check that one screen's pin or zoom does not reach the next.
 */
package com.allator.prangin_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FloorMapTest {

	@Before
	public void setUp() throws Exception {
		// Installs the mall for TestMall.IMEI before every test, so each screen below starts from
		// the same data.
		TestMall.install(TestMall.IMEI);
	}

	@After
	public void tearDown() throws Exception {
		TestMall.quiet(); // what this test's loads and start-up checks post runs now, not in a later test
	}

	/**
	 * Tests rely on this container's layout: child 0 is the map view, and child 1 holds the zoom
	 * controls, whose child 0 shrinks the map and child 1 enlarges it.
	 */
	private static ViewGroup floor(Activity screen) {
		return (ViewGroup) screen.findViewById(R.id.lay_floor);
	}

	/** A short tap on the map view at the given screen point. */
	private static void tap(Activity screen, float x, float y) {
		View map = floor(screen).getChildAt(0);
		// Both events carry down time t and the same point, so the map sees no movement; the UP
		// event is stamped 50 ms after the DOWN.
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A tap on the normal-size map at a map pixel: the view adds 10 and 50 px (no scroll here). */
	private static void tapMap(Activity screen, int x, int y) {
		// For example, tapMap(map, 250, 240) dispatches at view point (260, 290).
		tap(screen, x + 10, y + 50);
	}

	private static Intent openedShop(Activity screen) throws Exception {
		// Advances 800 ms so a start the tap posted with a delay has run. If nothing started, shop
		// is null and the next line throws, which fails the test.
		TestMall.settle(800);
		Intent shop = shadowOf(screen).getNextStartedActivity();
		assertEquals(ViewInfo.class.getName(), shop.getComponent().getClassName());
		return shop;
	}

	/** The levels of all shop pages started since the last look, after the map's pin wait has woken. */
	private static List<String> shopPagesStarted(Activity screen) throws Exception {
		// Waits longer than openedShop's 800 ms. The loop drains every started intent, so none is
		// left over for a later look, and it keeps only ViewInfo starts.
		TestMall.settle(1200);
		List<String> levels = new ArrayList<>();
		for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null;) {
			if (ViewInfo.class.getName().equals(started.getComponent().getClassName())) {
				levels.add(started.getStringExtra("level"));
			}
		}
		return levels;
	}

	/** Back, as the user presses it: the screen finishes and the host destroys it. */
	private static void back(ActivityController<? extends Activity> screen) {
		// onKeyDown goes to the activity's own Back handling. The controller then drives pause,
		// stop and destroy so the screen's teardown code runs.
		screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.pause().stop().destroy();
	}

	/** The route map to a shop on the start's floor, as TakeMeThereList hands it on. */
	private static Intent routeIntent(String key, String coord, String shop, String start) {
		// The start shop's point goes in "newcoord". "ok" is "true" when the start is on the
		// target's floor; TakeMeThereList sends "false" for another floor.
		return floorIntent(key, coord, shop).putExtra("newcoord", start).putExtra("ok", "true");
	}

	/** Where the route map draws its star, as "x,y" on the normal-size map. */
	private static String starOn(TakeMeThere route) {
		// Reaches the zoom controls through lay_floor child 1 and then its child 0, the same path
		// the zoom tests use.
		ViewGroup zoom = (ViewGroup) ((ViewGroup) floor(route).getChildAt(1)).getChildAt(0);
		zoom.getChildAt(1).performClick(); // from half size to normal size
		// Robolectric's bitmap description records each drawable drawn with its position; the
		// first star_1 entry gives the star's "x,y". The method returns null if no star was drawn.
		Matcher star = Pattern.compile("drawable/star_1 .* at \\((\\d+,\\d+)\\)")
				.matcher(shadowOf(TakeMeThere.ImgView.bmLargeImage).getDescription());
		return star.find() ? star.group(1) : null;
	}

	/**
	 * An empty coord opens the floor with no pin, as FloorPlan does.
	 */
	private static Intent floorIntent(String key, String coord, String shop) {
		return new Intent().putExtra("key", key).putExtra("coord", coord).putExtra("shop", shop);
	}

	@Test
	public void floorPlanListsSixFloorsAndOpensOne() {
		FloorPlan plan = Robolectric.buildActivity(FloorPlan.class).setup().get();
		// The row views wrap each floor name in newlines, hence the "\n" around every entry.
		assertEquals("[\nGround Floor\n, \nFirst Floor\n, \nSecond Floor\n, \nThird Floor\n, \nFourth Floor\n, \nFifth Floor\n]",
				TestMall.rowTexts(plan.getListAdapter()).toString());
		// Position 2 must open ViewFloor with key "SL" and an empty coord.
		plan.getListView().performItemClick(null, 2, 2);
		Intent floor = shadowOf(plan).getNextStartedActivity();
		assertEquals(ViewFloor.class.getName(), floor.getComponent().getClassName());
		assertEquals("SL", floor.getStringExtra("key"));
		assertEquals("", floor.getStringExtra("coord"));
		assertTrue(plan.isFinishing());

		// every floor leaves the list, the fourth too
		plan = Robolectric.buildActivity(FloorPlan.class).setup().get();
		plan.getListView().performItemClick(null, 4, 4);
		assertEquals("FL", shadowOf(plan).getNextStartedActivity().getStringExtra("key"));
		assertTrue(plan.isFinishing());
	}

	@Test
	public void aShopFileEndingWithANewlineOpensTheFloorMap() throws Exception {
		// Appends a trailing newline to the app's mallshop.txt, so the map must cope with an empty
		// last line in the shop file.
		java.nio.file.Path shops = org.robolectric.RuntimeEnvironment.getApplication().getFilesDir().toPath().resolve("mallshop.txt");
		java.nio.file.Files.write(shops, "\n".getBytes(), java.nio.file.StandardOpenOption.APPEND);
		ActivityController<ViewFloor> map = Robolectric.buildActivity(ViewFloor.class, floorIntent("GL", "120,100", "Urban Threads")).setup();
		// isShown is true only if the map view is attached and visible, i.e. the screen got past
		// loading the shop file.
		assertTrue(floor(map.get()).getChildAt(0).isShown());
		back(map);
	}

	@Test
	public void floorMapPinsMovesOpensTheShopAndZooms() throws Exception {
		ViewFloor map = Robolectric.buildActivity(ViewFloor.class, floorIntent("GL", "120,100", "Urban Threads")).setup().get();
		// A tap near another shop moves the pin to that shop instead of opening anything.
		tapMap(map, 250, 265); // near Golden Lotus Jewels, away from the pin
		assertNull(shadowOf(map).getNextStartedActivity());
		// Golden Lotus Jewels sits at 250,260 (see the coord extra below); a tap 20 px above that
		// point lands on the pin drawn there and opens the shop.
		tapMap(map, 250, 240); // on the moved pin
		Intent shop = openedShop(map);
		assertEquals("Golden Lotus Jewels", shop.getStringExtra("shopname"));
		assertEquals("G- 11", shop.getStringExtra("location"));
		assertEquals("04-2610701", shop.getStringExtra("phone"));
		assertEquals("250,260", shop.getStringExtra("coord"));
		assertEquals("Jewellery", shop.getStringExtra("category"));
		assertEquals("GL", shop.getStringExtra("level"));

		// a floor opened from the floor plan after a pin, then a tap picks a shop of that floor only
		map = Robolectric.buildActivity(ViewFloor.class, floorIntent("FF", "", "")).setup().get();
		// 250,262 is two pixels from a ground-floor shop's point. The shop opened must still
		// belong to FF, the floor on screen.
		tapMap(map, 250, 262);
		tapMap(map, 250, 330);
		shop = openedShop(map);
		assertEquals("Noodle Express", shop.getStringExtra("shopname"));
		assertEquals("FF", shop.getStringExtra("level"));

		ActivityController<ViewFloor> zoomed = Robolectric.buildActivity(ViewFloor.class, floorIntent("TL", "400,350", "Burger Barn")).setup();
		map = zoomed.get();
		ViewGroup zoom = (ViewGroup) ((ViewGroup) floor(map).getChildAt(1)).getChildAt(0);
		// The floor map opens at normal size, 794 px wide. Enlarging gives 1191 (×1.5) and
		// shrinking from normal gives 397 (×0.5), so the steps below go up, back, down and back.
		assertEquals(794, ViewFloor.ImgView.bmLargeImage.getWidth());
		zoom.getChildAt(1).performClick();
		assertEquals(1191, ViewFloor.ImgView.bmLargeImage.getWidth());
		zoom.getChildAt(0).performClick();
		assertEquals(794, ViewFloor.ImgView.bmLargeImage.getWidth());
		zoom.getChildAt(0).performClick();
		assertEquals(397, ViewFloor.ImgView.bmLargeImage.getWidth());
		zoom.getChildAt(1).performClick();
		assertEquals(794, ViewFloor.ImgView.bmLargeImage.getWidth());
		back(zoomed);
	}

	@Test
	public void takeMeThereListsPicksTheStartAndOpensTheRoute() throws Exception {
		// This is the intent a shop page sends: the target's floor, point, name and location.
		Intent fromShop = new Intent().putExtra("key", "TL").putExtra("coord", "400,350").putExtra("shop", "Burger Barn")
				.putExtra("location", "3- 18");
		TakeMeThereList list = Robolectric.buildActivity(TakeMeThereList.class, fromShop).setup().get();
		// Waits for the list's load before its rows and its prompt are read.
		TestMall.loaded();
		assertEquals("Please choose the shop that is closest to you!", TestMall.latestMessage());
		assertEquals(23, list.getListAdapter().getCount());
		((EditText) list.findViewById(R.id.listsearch)).setText("LATTE");
		assertEquals("[\nLeaf and Latte\n]", TestMall.rowTexts(list.getListAdapter()).toString());
		list.getListView().performItemClick(null, 0, 0);
		Intent sameFloor = shadowOf(list).getNextStartedActivity();
		assertEquals(TakeMeThere.class.getName(), sameFloor.getComponent().getClassName());
		assertEquals("TL", sameFloor.getStringExtra("key"));
		assertEquals("true", sameFloor.getStringExtra("ok"));
		// "newcoord" is the chosen start's point, while "coord" stays the target's.
		assertEquals("650,250", sameFloor.getStringExtra("newcoord"));
		assertEquals("400,350", sameFloor.getStringExtra("coord"));

		// same floor: the map opens at half size; a tap on the target's pin opens its shop page
		TakeMeThere route = Robolectric.buildActivity(TakeMeThere.class, sameFloor).setup().get();
		// The route map opens at half size, so map pixel (400,330), 20 px above the target,
		// becomes view point (210,215) after halving and adding the 10,50 offset.
		tap(route, 400 / 2 + 10, 330 / 2 + 50);
		Intent shop = openedShop(route);
		assertEquals("Burger Barn", shop.getStringExtra("shopname"));
		assertEquals("3- 18", shop.getStringExtra("location"));
		assertEquals("TL", shop.getStringExtra("level"));
		// Here the category keeps its ":-:" separator, unlike the " - " form a promotion sends.
		assertEquals("Dining:-:Fast Food", shop.getStringExtra("category"));

		list = Robolectric.buildActivity(TakeMeThereList.class, fromShop).setup().get();
		TestMall.loaded();
		// Unfiltered, the first row is a ground-floor shop, so the route is to another floor: "ok"
		// is "false" and the route screen shows how many levels to move.
		list.getListView().performItemClick(null, 0, 0);
		Intent otherFloor = shadowOf(list).getNextStartedActivity();
		assertEquals("GL", otherFloor.getStringExtra("key"));
		assertEquals("false", otherFloor.getStringExtra("ok"));
		back(Robolectric.buildActivity(TakeMeThere.class, otherFloor).setup());
		assertEquals("\nGo 3 level above and search again with this feature!\n", TestMall.latestMessage());

		// the target on the ground floor, a shop found by search on the second: go down
		list = Robolectric.buildActivity(TakeMeThereList.class, new Intent().putExtra("key", "GL").putExtra("coord", "120,100")
				.putExtra("shop", "Urban Threads").putExtra("location", "G- 01")).setup().get();
		TestMall.loaded();
		((EditText) list.findViewById(R.id.listsearch)).setText("Kaya");
		list.getListView().performItemClick(null, 0, 0);
		otherFloor = shadowOf(list).getNextStartedActivity();
		assertEquals("SL", otherFloor.getStringExtra("key"));
		// The route screen is left with Back before the latest message is read.
		back(Robolectric.buildActivity(TakeMeThere.class, otherFloor).setup());
		assertEquals("\nGo 2 level below and search again with this feature!\n", TestMall.latestMessage());
	}

	@Test
	public void aMapLeftWithBackStartsNoShopPage() throws Exception {
		// A TL map is left with Back first; the FF map built after it must start exactly one shop
		// page, not one for each screen.
		back(Robolectric.buildActivity(ViewFloor.class, floorIntent("TL", "", "")).setup());
		ViewFloor map = Robolectric.buildActivity(ViewFloor.class, floorIntent("FF", "", "")).setup().get();
		tapMap(map, 250, 262);
		tapMap(map, 250, 330);
		assertEquals("[FF]", shopPagesStarted(map).toString());

		Intent route = routeIntent("TL", "400,350", "Burger Barn", "650,250");
		// The same holds for route maps: the first one is left with Back, and the second may start
		// only its own TL shop page.
		back(Robolectric.buildActivity(TakeMeThere.class, route).setup());
		TakeMeThere routeMap = Robolectric.buildActivity(TakeMeThere.class, route).setup().get();
		tap(routeMap, 400 / 2 + 10, 330 / 2 + 50);
		assertEquals("[TL]", shopPagesStarted(routeMap).toString());
	}

	@Test
	public void eachRouteMapStarsItsOwnTarget() throws Exception {
		ActivityController<TakeMeThere> first = Robolectric.buildActivity(TakeMeThere.class, routeIntent("TL", "400,350", "Burger Barn", "650,250")).setup();
		// The star is drawn 20 px up and left of the target: 400,350 gives 380,330, and 700,120
		// below gives 680,100.
		assertEquals("380,330", starOn(first.get()));
		back(first);
		ActivityController<TakeMeThere> second = Robolectric.buildActivity(TakeMeThere.class, routeIntent("TL", "700,120", "Harbour Grill", "650,250")).setup();
		assertEquals("680,100", starOn(second.get()));
		back(second);
	}

	@Test
	public void aRouteMapLeftByItsPinLeavesNoPinOrZoomToTheNextVisit() throws Exception {
		// Two enlargements take the route map from half size to 1.5 times, and the screen is then
		// left by finish() rather than Back.
		ActivityController<TakeMeThere> first = Robolectric.buildActivity(TakeMeThere.class, routeIntent("TL", "400,350", "Burger Barn", "650,250")).setup();
		ViewGroup zoom = (ViewGroup) ((ViewGroup) floor(first.get()).getChildAt(1)).getChildAt(0);
		zoom.getChildAt(1).performClick(); // from half size to normal size
		zoom.getChildAt(1).performClick(); // to 1.5 times
		first.get().finish(); // left as a pin tap leaves it, not with Back
		first.pause().stop().destroy();

		ActivityController<TakeMeThere> noTarget = Robolectric.buildActivity(TakeMeThere.class, routeIntent("TL", "", "Burger Barn", "650,250")).setup();
		// A route map with no target must open at half width, 397 px, not at the 1.5 times the
		// previous screen was left at.
		assertEquals(397, TakeMeThere.ImgView.bmLargeImage.getWidth());
		back(noTarget);
	}
}
