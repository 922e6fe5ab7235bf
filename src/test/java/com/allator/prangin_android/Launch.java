/*
 * Starts the app's launcher activity under Robolectric, sending its HTTP traffic to a local port,
 * then prints the main menu's buttons and any dialog that is showing. The launcher activity is
 * looked up through the package manager, not named. Phone-state permission and a device id are set
 * before the activity starts, so its start-up code sees them. It asserts nothing and only prints.
 */
package com.allator.prangin_android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as a device would (not a test): the host's part only. Run with
 * mvn -q test -Dtest=Launch -Dmall.port=PORT, with the stand-in server on that port.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		// Uses port 8080 unless mall.port is given.
		String port = System.getProperty("mall.port", "8080");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// get(0) throws if the manifest declares no launcher activity.
		ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
		Class<? extends Activity> activityClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity main = Robolectric.buildActivity(activityClass, launcher).setup().get();

		// Real time must pass for the polls. idle() then runs whatever they posted to the main
		// looper before the views are read.
		Thread.sleep(7000); // the start-up check polls every three seconds
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Started " + activityClass.getSimpleName() + "; main menu:");
		printButtons(main.getWindow().getDecorView());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getMessage());
		}
	}

	/**
	 * Walks the view tree depth first, printing each Button's text in layout order; groups are
	 * searched but not printed.
	 */
	private static void printButtons(View view) {
		if (view instanceof Button) {
			System.out.println("  [" + ((Button) view).getText() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printButtons(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
