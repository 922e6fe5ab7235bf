/*
 * initialize must come before setParams, which copies the url so that a later initialize cannot
 * redirect a request already under way. Each setParams runs on its own new thread.
 * cancelConnection sets a shared flag and disconnects whichever connection was opened most
 * recently.
 */
package com.allator.prangin_android;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

/**
 * Sends one request to the mall server without blocking the caller: setParams posts the params
 * text to the url on its own thread, and the whole reply body is added to myData as one String.
 * No reply adds nothing, so callers time out by themselves.
 */
public class NetworkConnectionSimple {

	/**
	 * A raw Vector is written by the request threads and read by the caller. Vector's methods are
	 * synchronized, so these adds and reads do not corrupt the list.
	 */
	public Vector myData = new Vector();
	private String url;
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	public void initialize(String url) {
		this.url = url;
	}

	public void setParams(final String params) {
		// Any setParams clears the flag, so a cancel only holds until the next request is started.
		cancelled = false;
		final String target = url;
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
					connection = conn;
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(params.getBytes("UTF-8"));
					out.close();
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int n;
					while ((n = in.read(buffer)) != -1) {
						body.write(buffer, 0, n);
					}
					in.close();
					conn.disconnect();
					// The flag is checked only after the whole body has been read, so a cancel
					// that comes first drops the reply. Any error, including a disconnect during
					// reading, is printed and adds nothing.
					if (!cancelled) {
						myData.add(body.toString("UTF-8"));
					}
				} catch (Exception e) {
					System.out.println("NetworkConnectionSimple: " + e);
				}
			}
		}).start();
	}

	public void closeConnection() {
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	public void cancelConnection() {
		cancelled = true;
		closeConnection();
	}
}
