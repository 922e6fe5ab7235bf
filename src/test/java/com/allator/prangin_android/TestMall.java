/*
 * Helpers for the Robolectric tests: port() starts one mall server process per JVM on a temp copy
 * of its data, and device() and install() point the JVM's HTTP proxy at it and give the shadow
 * TelephonyManager a device id. settle, until, loaded and quiet wait in real time for the app's
 * worker threads while running what they post to the main looper. The rest read what a screen
 * shows: view texts, the latest alert, list rows and rows of the app's UserBD database. quiet()
 * belongs in each test's tearDown.
 */
package com.allator.prangin_android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared test helper: the stand-in mall server runs as its own process once per test run, on a
 * free port and a temp copy of its data, and is stopped when the run ends. The device reaches it
 * through its HTTP proxy setting.
 */
final class TestMall {
	/**
	 * The default device id; tests that like or redeem pass ids of their own to install.
	 */
	static final String IMEI = "356938035643809";

	private TestMall() {
	}

	/** Starts the stand-in once (the port is kept JVM-wide, as Robolectric reloads this class). */
	static synchronized int port() throws Exception {
		// The property is set only after the server has answered, so a start that failed leaves it
		// unset and the next call starts a server again.
		String port = System.getProperty("testmall.port");
		if (port != null) {
			return Integer.parseInt(port);
		}
		// The whole data folder is copied, so data edits the tests make, such as app.txt, never
		// touch stubs/mallserver/data.
		Path data = Files.createTempDirectory("malldata");
		Path source = Paths.get("stubs/mallserver/data");
		try (Stream<Path> files = Files.walk(source)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = data.resolve(source.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target);
				}
			}
		}
		int free;
		try (ServerSocket socket = new ServerSocket(0)) {
			free = socket.getLocalPort();
		}
		File log = data.resolve("server.log").toFile();
		// Runs the single-file source with this JDK's own java launcher, sending its output and
		// errors to server.log in the copy, which serverOutput and the start failure read.
		Process server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/mallserver/MallServer.java", String.valueOf(free), data.toString())
				.redirectErrorStream(true).redirectOutput(log).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// Tries to connect every 200 ms; fails after 60 s, or at once when the process has ended,
		// with the log in the message.
		long deadline = System.nanoTime() + Duration.ofSeconds(60).toNanos();
		while (true) {
			try (Socket s = new Socket("127.0.0.1", free)) {
				break;
			} catch (IOException e) {
				if (System.nanoTime() > deadline || !server.isAlive()) {
					throw new IllegalStateException("mall server did not start: " + new String(Files.readAllBytes(log.toPath())));
				}
				Thread.sleep(200);
			}
		}
		System.setProperty("testmall.port", String.valueOf(free));
		System.setProperty("testmall.data", data.toString());
		return free;
	}

	/**
	 * Points the device's proxy at a local port that nothing listens on, for a server that does not
	 * answer. It waits first, so that the start-up check of a main menu just started has reached
	 * the stand-in and shows no "Connection timeout!" among the test's own alerts.
	 */
	static void offline() throws Exception {
		Thread.sleep(500);
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		}
	}

	/** The temp copy of the server's data that the running stand-in reads. */
	static Path data() throws Exception {
		port();
		return Paths.get(System.getProperty("testmall.data"));
	}

	/** Replaces one of the stand-in's data files and returns what it held, for the test to put back. */
	static String replaceData(String file, String content) throws Exception {
		Path path = data().resolve(file);
		String old = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
		Files.write(path, content.getBytes(StandardCharsets.UTF_8));
		return old;
	}

	/** What the stand-in printed so far. */
	static String serverOutput() throws Exception {
		return new String(Files.readAllBytes(data().resolve("server.log")), StandardCharsets.UTF_8);
	}

	/** The host's part: the proxy setting points at the stand-in, the device has an id. */
	static Application device() throws Exception {
		return device(IMEI);
	}

	/** The same, for a device with its own id (the stand-in keeps registrations and redemptions per id). */
	static Application device(String imei) throws Exception {
		// These properties are JVM-wide, so HTTP connections made through the JDK's URL handling
		// go to the local server whatever host the URL names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
		return app;
	}

	/** Lets the app's worker threads run for the given time, then runs what they posted. */
	static void settle(long millis) throws InterruptedException {
		// Each round sleeps 100 ms of real time for the workers, then runs 100 ms of main-looper
		// time; settle(3300) makes about 33 rounds, and the last may end past the given time.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Starts the main menu once on a device with this id, so the settings row exists, as on a device. */
	static void install(String imei) throws Exception {
		device(imei);
		// It does not wait; what the start-up check posts runs at the next loaded(), settle() or
		// the tearDown quiet().
		org.robolectric.Robolectric.buildActivity(AllaTor_Pyramid.class).setup();
	}

	/** Stores the registration row that the app writes after a successful registration. */
	static void registered() {
		// insert() returns -1 rather than throwing when the row cannot be stored, so a missing
		// t_Reg table goes unnoticed here.
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("UserBD", Context.MODE_PRIVATE, null);
		android.content.ContentValues reg = new android.content.ContentValues();
		reg.put("RegStatus", "yes");
		reg.put("Regboolean", "true1");
		db.insert("t_Reg", null, reg);
		db.close();
	}

	/** The text a TextView on the screen shows. */
	static String text(android.app.Activity screen, int id) {
		return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
	}

	/** The latest alert's message, or null when none was shown. */
	static String latestMessage() {
		android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// This is the latest alert of the whole test, not only of the last action, so after an
		// action that shows none it still gives an earlier alert's message.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/** The texts of the rows a list adapter holds (IconifiedText rows). */
	static java.util.List<String> rowTexts(android.widget.ListAdapter adapter) {
		java.util.List<String> texts = new java.util.ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			texts.add(item instanceof IconifiedText ? ((IconifiedText) item).getText() : item instanceof DirectoryText
					? ((DirectoryText) item).getText() : ((TMIconifiedText) item).getText());
		}
		return texts;
	}

	/** Waits in real time, running what the workers post, until the condition holds, at most 15 seconds. */
	static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		// The condition is checked before each 100 ms round; after 15 s this returns quietly even
		// when it still fails, and the caller's assertion reports it.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			settle(100);
		}
	}

	/**
	 * Waits in real time, running what the workers post, until every progress dialog the app
	 * showed is gone (the screen got its answer), at most 15 seconds.
	 */
	static void loaded() throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		// At least one round runs even with no dialog, giving a request just started time to show
		// its progress dialog; only dialogs still showing count.
		do {
			settle(100);
		} while (System.currentTimeMillis() < end && org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
				.anyMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));
	}

	/** The rows of a query on the app's database, each row's columns joined by '|'. */
	static String rows(String sql, String... args) {
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("UserBD", Context.MODE_PRIVATE, null);
		StringBuilder out = new StringBuilder();
		try (Cursor c = db.rawQuery(sql, args)) {
			while (c.moveToNext()) {
				for (int i = 0; i < c.getColumnCount(); i++) {
					// A NULL column comes out as "null" through the StringBuilder, and a query
					// with no rows gives "".
					out.append(i > 0 ? "|" : "").append(c.getType(i) == Cursor.FIELD_TYPE_BLOB ? "<blob>" : c.getString(i));
				}
				out.append('\n');
			}
		}
		db.close();
		return out.toString();
	}

	/**
	 * Waits in real time, running what the workers post, until no thread of the app runs any more:
	 * every load and start-up check that the test started has answered, so none reaches a later
	 * test. A thread that still runs after 30 seconds fails the test.
	 */
	static void quiet() throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		java.util.List<String> running;
		do {
			settle(100);
			running = new java.util.ArrayList<>();
			// Any other thread with a frame of a class in the app's package counts as running, and
			// one frame is listed per thread; the current thread, which runs this check, is left
			// out.
			for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
				for (StackTraceElement frame : thread.getValue()) {
					if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith(TestMall.class.getPackage().getName())) {
						running.add(frame.toString());
						break;
					}
				}
			}
		} while (!running.isEmpty() && System.currentTimeMillis() < end);
		// After 30 s the remaining frames fail the test, so a hung request shows in the test that
		// started it.
		if (!running.isEmpty()) {
			throw new AssertionError("still running: " + running);
		}
	}
}
