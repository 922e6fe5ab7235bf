/*
 * Robolectric tests of the feedback, outlet report and registration forms. They cover each form's
 * field checks, what reaches the server, and the message shown for a success, a failed send or an
 * unknown status. Registration tests also check the rows stored in t_Reg and t_UserInfo, and their
 * restore from the server after a fresh install. Some tests work offline and put server replies
 * straight into the screen's NetworkConnectionSimple myData, then wait with TestMall.settle or
 * loaded for the reply to be handled.
 */
package com.allator.prangin_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FeedbackRegistrationTest {
	@After
	public void tearDown() throws Exception {
		TestMall.quiet(); // what this test's loads and start-up checks post runs now, not in a later test
	}

	/**
	 * Sets a form field's text by view id; an empty string clears it.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void feedbackChecksItsFieldsAndSendsTitleAndComment() throws Exception {
		TestMall.install(TestMall.IMEI);
		FeedBack screen = Robolectric.buildActivity(FeedBack.class).setup().get();
		// An empty title is refused before anything is sent. A one-word comment is then refused
		// with the eight-word message.
		type(screen, R.id.txt_title, "");
		screen.findViewById(R.id.btn_submit).performClick();
		assertEquals("\nPlease enter your title!\n", TestMall.latestMessage());

		type(screen, R.id.txt_title, "Toilets");
		type(screen, R.id.txt_comment, "Dirty");
		screen.findViewById(R.id.btn_submit).performClick();
		assertEquals("\nYour comment cannot less than 8 words!\n", TestMall.latestMessage());

		type(screen, R.id.txt_comment, "Please clean the level 2 toilets more often");
		screen.findViewById(R.id.btn_submit).performClick();
		// With both fields valid the form sends. After the wait, the server output must carry the
		// device id, then the title and comment joined by |. The refused short comment must never
		// have been sent.
		TestMall.settle(5300);
		assertEquals("\nFeedback sent!\n", TestMall.latestMessage());
		String received = TestMall.serverOutput();
		assertTrue(received, received.contains("FEEDBACK from " + TestMall.IMEI + ": Toilets|Please clean the level 2 toilets more often"));
		assertFalse(received.contains("Toilets|Dirty"));
	}

	@Test
	public void feedbackWithNoServerSaysSendingFailed() throws Exception {
		TestMall.install(TestMall.IMEI);
		// With no server reachable, the wait ends in the failed-send message asking to check the
		// connection.
		TestMall.offline();
		FeedBack screen = Robolectric.buildActivity(FeedBack.class).setup().get();
		type(screen, R.id.txt_title, "Parking");
		type(screen, R.id.txt_comment, "More parking for bicycles please");
		screen.findViewById(R.id.btn_submit).performClick();
		TestMall.settle(5300);
		assertEquals("\nSending Failed! \n\nPlease check your connection!\n", TestMall.latestMessage());
	}

	@Test
	public void outletReportIsSentWithTheShopInItsTitle() throws Exception {
		TestMall.install(TestMall.IMEI);
		// Report fills its title from the key extra, so the line the server receives carries the
		// shop in its title.
		Intent fromShopPage = new Intent().putExtra("key", "Outlet Report: Urban Threads").putExtra("pass", "pass");
		Report screen = Robolectric.buildActivity(Report.class, fromShopPage).setup().get();
		assertEquals("Outlet Report: Urban Threads", ((EditText) screen.findViewById(R.id.txt_title)).getText().toString());
		type(screen, R.id.txt_comment, "The fitting room door is broken");
		screen.findViewById(R.id.btn_submit).performClick();
		TestMall.settle(5300);
		assertEquals("\nFeedback sent!\n", TestMall.latestMessage());
		assertTrue(TestMall.serverOutput().contains(": Outlet Report: Urban Threads|The fitting room door is broken"));
	}

	@Test
	public void registrationChecksStoresTheProfileAndIsRestoredOnAFreshInstall() throws Exception {
		TestMall.install("registration-device-1");
		android.app.Application app = RuntimeEnvironment.getApplication();
		Registration screen = Robolectric.buildActivity(Registration.class).setup().get();
		type(screen, R.id.txt_regname, "");
		screen.findViewById(R.id.btn_submit).performClick();
		// An empty name and then an empty mobile number are each refused with their own message,
		// before anything is sent.
		assertEquals("Please enter your name!", TestMall.latestMessage());
		type(screen, R.id.txt_regname, "Ann Lee");
		type(screen, R.id.txt_regnum, "");
		screen.findViewById(R.id.btn_submit).performClick();
		assertEquals("Please enter your mobile number!", TestMall.latestMessage());

		type(screen, R.id.txt_regnum, "+60 12-345 678");
		((RadioButton) screen.findViewById(R.id.opt_female)).setChecked(true);
		screen.findViewById(R.id.txt_regdate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Tapping the date field opens a DatePickerDialog whose month counts from 0, so month 2
		// shows as 3. The field reads day-month-year, unpadded, with a trailing space.
		picker.updateDate(1990, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("5-3-1990 ", ((EditText) screen.findViewById(R.id.txt_regdate)).getText().toString());
		screen.findViewById(R.id.btn_submit).performClick();
		TestMall.loaded();
		assertEquals("Register Successful!", TestMall.latestMessage());
		assertEquals("yes|true1\n", TestMall.rows("SELECT * FROM t_Reg"));
		// The stored number keeps only its digits, so plus, spaces and dash are dropped. The date
		// is stored zero-padded as day-month-year, and Sex is 1 for the female button; t_Reg gets
		// one row.
		assertEquals("Ann Lee|6012345678|05-03-1990|1\n", TestMall.rows("SELECT * FROM t_UserInfo"));

		// A new form fills itself back from t_UserInfo, showing the date again in the unpadded
		// picker form.
		Registration again = Robolectric.buildActivity(Registration.class).setup().get();
		assertEquals("Ann Lee", ((EditText) again.findViewById(R.id.txt_regname)).getText().toString());
		assertEquals("6012345678", ((EditText) again.findViewById(R.id.txt_regnum)).getText().toString());
		assertEquals("5-3-1990 ", ((EditText) again.findViewById(R.id.txt_regdate)).getText().toString());

		// a fresh install on the same device gets its registration back from the server
		app.deleteDatabase("UserBD");
		// Installing on the same device id after UserBD is deleted brings the profile back from
		// the server. Sex then comes back as the letter F rather than 1, and the form still checks
		// the female button for it.
		TestMall.install("registration-device-1");
		TestMall.until(() -> !TestMall.rows("SELECT * FROM t_UserInfo").isEmpty());
		assertEquals("yes|true1\n", TestMall.rows("SELECT * FROM t_Reg"));
		assertEquals("Ann Lee|6012345678|05-03-1990|F\n", TestMall.rows("SELECT * FROM t_UserInfo"));
		Registration restored = Robolectric.buildActivity(Registration.class).setup().get();
		assertTrue(((RadioButton) restored.findViewById(R.id.opt_female)).isChecked());
	}

	@Test
	public void theServerRefusesAMobileNumberWithoutDigits() throws Exception {
		TestMall.install("registration-device-3");
		Registration screen = Robolectric.buildActivity(Registration.class).setup().get();
		type(screen, R.id.txt_regname, "Cho Wei");
		// A number with no digits passes the form's own checks, but the server refuses it, and no
		// t_Reg row is written.
		type(screen, R.id.txt_regnum, "none");
		screen.findViewById(R.id.btn_submit).performClick();
		TestMall.loaded();
		assertEquals("Register Failed!", TestMall.latestMessage());
		assertEquals("", TestMall.rows("SELECT * FROM t_Reg"));
	}

	@Test
	public void cancelLeadsBackToFeedbackOrToTheMainMenuFromECoupon() throws Exception {
		TestMall.install(TestMall.IMEI);
		Registration screen = Robolectric.buildActivity(Registration.class).setup().get();
		// Cancel without a status extra goes to FeedBack. Status ec, as set by the coupon screen,
		// goes to the main menu instead.
		screen.findViewById(R.id.btn_cancel).performClick();
		assertEquals(FeedBack.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		Registration fromCoupon = Robolectric.buildActivity(Registration.class, new Intent().putExtra("status", "ec")).setup().get();
		fromCoupon.findViewById(R.id.btn_cancel).performClick();
		assertEquals(AllaTor_Pyramid.class.getName(), shadowOf(fromCoupon).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void reportRegistrationRegistersFromTheShopPage() throws Exception {
		TestMall.install("registration-device-2");
		ReportRegistration screen = Robolectric.buildActivity(ReportRegistration.class).setup().get();
		type(screen, R.id.txt_regname, "Ben Tan");
		type(screen, R.id.txt_regnum, "0123456789");
		((RadioButton) screen.findViewById(R.id.opt_male)).setChecked(true);
		screen.findViewById(R.id.btn_submit).performClick();
		TestMall.loaded();
		assertEquals("Register Successful!", TestMall.latestMessage());
		assertEquals("yes|true1\n", TestMall.rows("SELECT * FROM t_Reg"));
		// The male button stores Sex 0, and a number of digits only is kept as typed. Both forms
		// write the same t_Reg row.
		assertEquals("Ben Tan|0123456789|0\n", TestMall.rows("SELECT Name, MobileNumber, Sex FROM t_UserInfo"));
	}

	@Test
	public void aReplyWithoutAStatusIsRefusedAndAReportLeftBeforeItsAnswerShowsNone() throws Exception {
		TestMall.install(TestMall.IMEI);
		TestMall.offline();
		FeedBack feedback = Robolectric.buildActivity(FeedBack.class).setup().get();
		type(feedback, R.id.txt_title, "Lifts");
		type(feedback, R.id.txt_comment, "The lift at the car park is slow");
		feedback.findViewById(R.id.btn_submit).performClick();
		// With no server reachable, a reply without any status is put into myData, and both forms
		// must report failure after the wait.
		feedback.network.myData.add("Service Unavailable");
		TestMall.settle(5300);
		assertEquals("\nFailed! Please try it later!\n", TestMall.latestMessage());

		Intent fromShopPage = new Intent().putExtra("key", "Outlet Report: Urban Threads").putExtra("pass", "pass");
		Report report = Robolectric.buildActivity(Report.class, fromShopPage).setup().get();
		type(report, R.id.txt_comment, "The fitting room door is broken");
		report.findViewById(R.id.btn_submit).performClick();
		report.network.myData.add("Service Unavailable");
		TestMall.settle(5300);
		assertEquals("\nFailed! Please try it later!\n", TestMall.latestMessage());

		report = Robolectric.buildActivity(Report.class, fromShopPage).setup().get();
		type(report, R.id.txt_comment, "The fitting room door is broken");
		report.findViewById(R.id.btn_submit).performClick();
		// Quitting from the menu before the reply is due must leave nothing more to show, so the
		// latest dialog after the wait is the same object as before it.
		report.onOptionsItemSelected(new RoboMenuItem(0));
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		TestMall.settle(5300);
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	private static NetworkConnectionSimple connection(Activity screen) {
		// Each registration form keeps its NetworkConnectionSimple in ncs. Any screen that is not
		// a Registration is cast to ReportRegistration.
		return screen instanceof Registration ? ((Registration) screen).ncs : ((ReportRegistration) screen).ncs;
	}

	@Test
	public void registrationShowsAReplyOnTheLastPollAndFailsOnAnUnknownStatus() throws Exception {
		TestMall.install("registration-device-5");
		TestMall.offline();
		for (Class<? extends Activity> form : java.util.Arrays.asList(Registration.class, ReportRegistration.class)) {
			Activity screen = Robolectric.buildActivity(form).setup().get();
			type(screen, R.id.txt_regname, "Eve Lim");
			type(screen, R.id.txt_regnum, "0125556666");
			screen.findViewById(R.id.btn_submit).performClick();
			TestMall.settle(7000); // the fourth poll comes about eight seconds after submit
			// REG:-:1 is the success status. Arriving this late, it must still be shown, so
			// polling has not stopped by then.
			connection(screen).myData.add("REG:-:1");
			TestMall.loaded();
			assertEquals(form.getSimpleName(), "Register Successful!", TestMall.latestMessage());

			screen = Robolectric.buildActivity(form).setup().get();
			screen.findViewById(R.id.btn_submit).performClick();
			// An unknown status, 2 here, ends in the failure message.
			connection(screen).myData.add("REG:-:2");
			TestMall.loaded();
			assertEquals(form.getSimpleName(), "Register Failed!", TestMall.latestMessage());

			// a reply whose message record cannot be read ends as a failure too
			screen = Robolectric.buildActivity(form).setup().get();
			screen.findViewById(R.id.btn_submit).performClick();
			// The record after :--: holds only its kind and a title.
			connection(screen).myData.add("REG:-:0:--:PM:-:Welcome");
			TestMall.loaded();
			assertEquals(form.getSimpleName(), "Register Failed!", TestMall.latestMessage());
		}
	}

	@Test
	public void aDateThatDoesNotParseIsAskedForAndAStoredOneOpensTheFormAtToday() throws Exception {
		TestMall.install("registration-device-6");
		for (Class<? extends Activity> form : java.util.Arrays.asList(Registration.class, ReportRegistration.class)) {
			Activity screen = Robolectric.buildActivity(form).setup().get();
			type(screen, R.id.txt_regname, "Dan Ong");
			type(screen, R.id.txt_regnum, "0121112222");
			type(screen, R.id.txt_regdate, "last spring");
			screen.findViewById(R.id.btn_submit).performClick();
			// A date that does not parse is refused with the birth-date message, and no progress
			// dialog may be left showing.
			assertEquals(form.getSimpleName(), "Please enter your date of birth!", TestMall.latestMessage());
			assertFalse(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		}

		android.database.sqlite.SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("UserBD", Context.MODE_PRIVATE, null);
		android.content.ContentValues profile = new android.content.ContentValues();
		profile.put("Name", "Dan Ong");
		profile.put("MobileNumber", "0121112222");
		profile.putNull("DOB");
		profile.put("Sex", "0");
		db.insert("t_UserInfo", null, profile);
		db.close();
		java.util.Calendar today = java.util.Calendar.getInstance();
		// A stored profile with a null DOB makes both forms open at today's date. Today is built
		// here the same way: unpadded day, zero-based month plus one, year and a trailing space.
		String shown = today.get(java.util.Calendar.DAY_OF_MONTH) + "-" + (today.get(java.util.Calendar.MONTH) + 1) + "-" + today.get(java.util.Calendar.YEAR) + " ";
		for (Class<? extends Activity> form : java.util.Arrays.asList(Registration.class, ReportRegistration.class)) {
			Activity screen = Robolectric.buildActivity(form).setup().get();
			assertEquals(form.getSimpleName(), shown, ((EditText) screen.findViewById(R.id.txt_regdate)).getText().toString());
		}
	}
}
