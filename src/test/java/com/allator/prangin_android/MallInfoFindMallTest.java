/*
 * Robolectric tests for MallInfo's call, email and main-menu buttons, and for FindMall's map:
 * centre, zoom, overlays and the my-location lifecycle. No mall data is installed, so these
 * screens need none. quiet() after each test runs whatever these screens posted, so it cannot
 * spill into a later test.
 */
package com.allator.prangin_android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MallInfoFindMallTest {
	@After
	public void tearDown() throws Exception {
		TestMall.quiet(); // what this test's loads and start-up checks post runs now, not in a later test
	}

	@Test
	public void callAsksThenDialsTheMall() {
		MallInfo info = Robolectric.buildActivity(MallInfo.class).setup().get();
		info.findViewById(R.id.btn_call).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("CALL: +6045550100", shadowOf(dialog).getMessage().toString());
		// The positive button's handler posts work, and idle() runs it before the started intent
		// is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The number the dialog shows and the dial URI use different forms, and both are asserted
		// as they are.
		assertEquals("tel: 045550100", dial.getDataString());
	}

	@Test
	public void emailOpensAChooserWithTheMallsAddressAndMainMenuGoesBack() {
		MallInfo info = Robolectric.buildActivity(MallInfo.class).setup().get();
		info.findViewById(R.id.btn_email).performClick();
		Intent chooser = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real mail intent in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "contact@mall.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		info.findViewById(R.id.btn_mainmenu).performClick();
		assertEquals(AllaTor_Pyramid.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		assertTrue(info.isFinishing());
	}

	@Test
	public void findMallCentresTheMapOnTheMallWithItsPinAndMyLocation() {
		org.robolectric.android.controller.ActivityController<FindMall> controller = Robolectric.buildActivity(FindMall.class).setup();
		FindMall screen = controller.get();
		MapView map = (MapView) screen.findViewById(R.id.map);
		// E6 values are degrees times one million; the single pin below sits at the same latitude
		// as the centre.
		assertEquals(5415709, map.getMapCenter().getLatitudeE6());
		assertEquals(100331558, map.getMapCenter().getLongitudeE6());
		assertEquals(18, map.getZoomLevel());
		assertEquals(1, map.getChildCount());
		assertEquals(2, map.getOverlays().size());
		// Overlay order matters: the shop pins are at index 0 and the my-location overlay at 1.
		MyItemizedOverlay pins = (MyItemizedOverlay) map.getOverlays().get(0);
		assertEquals(1, pins.size());
		assertEquals(5415709, pins.getItem(0).getPoint().getLatitudeE6());
		assertTrue(((MyLocationOverlay) map.getOverlays().get(1)).isMyLocationEnabled());
		controller.pause().stop().destroy();
		// Destroying the screen must switch my-location off, so location updates stop after the
		// map is left.
		assertFalse(((MyLocationOverlay) map.getOverlays().get(1)).isMyLocationEnabled());
	}
}
