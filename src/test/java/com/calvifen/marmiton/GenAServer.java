package com.calvifen.marmiton;

import android.os.Looper;

import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Starts the stand-in server once per test JVM and points the drawer app's web services at it (setting
 * gena.host); waits for work that ends on the main looper.
 */
public final class GenAServer {
	private GenAServer() {
	}

	public static String start() {
		String url = StubServer.INSTANCE.start(0);
		System.setProperty("gena.host", url);
		return url;
	}

	/** Registers an account (the REST API's) that signs in to the drawer app's services too. */
	public static void register(String username, String password) throws java.io.IOException {
		post("/account/register", "{\"email\":\"" + username + "@example.com\",\"password\":\"" + password
				+ "\",\"username\":\"" + username + "\"}");
	}

	/** Calls a service of the stand-in server (path and query) and returns its answer. */
	public static String get(String pathAndQuery) throws java.io.IOException {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(start() + pathAndQuery).openConnection();
		try (java.io.InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	private static void post(String path, String json) throws java.io.IOException {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(start() + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		c.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		c.getInputStream().close();
	}

	/** Whether a shown TextView of this hierarchy holds the text. */
	public static boolean shows(android.view.View view, String text) {
		if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().contains(text)) {
			return view.isShown();
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (shows(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	public static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out");
			}
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			Thread.sleep(10);
		}
	}
}
