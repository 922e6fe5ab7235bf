/*
 * Robolectric tests of the main menu's start-up check: setUp points the device at the local mall
 * server before each test. One test makes the server's app version newer and waits for the
 * download question; the other waits a fixed time and expects no alert and no stored registration.
 */
package com.allator.prangin_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartUpCheckTest {

	@Before
	public void setUp() throws Exception {
		TestMall.device();
	}

	@After
	public void tearDown() throws Exception {
		TestMall.quiet(); // what this test's loads and start-up checks post runs now, not in a later test
	}

	@Test
	public void newerVersionOnTheServerAsksToDownload() throws Exception {
		Path app = TestMall.data().resolve("app.txt");
		String saved = new String(Files.readAllBytes(app));
		// The server reads this file on every version check; the finally block puts the old
		// content back so later tests in this JVM see it.
		Files.write(app, "1.1\n".getBytes());
		try {
			Robolectric.buildActivity(AllaTor_Pyramid.class).setup();
			TestMall.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		} finally {
			Files.write(app, saved.getBytes());
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("There is a newer version, do you want to download?", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void sameVersionShowsNothingAndAnUnknownDeviceStoresNoRegistration() throws Exception {
		Robolectric.buildActivity(AllaTor_Pyramid.class).setup();
		TestMall.settle(6800);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("", TestMall.rows("SELECT * FROM t_Reg"));
		assertEquals("", TestMall.rows("SELECT * FROM t_UserInfo"));
	}
}
