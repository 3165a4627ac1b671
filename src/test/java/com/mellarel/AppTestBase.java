package com.mellarel;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mellarel.dao.PushDB;
import com.mellarel.mine.PersonManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

/**
 * Shared set-up of the tests: the API stand-in in-process on a free port, the JVM proxy pointed at it
 * (restored afterwards), the app's process-wide singletons dropped between tests, and waiting for the
 * app's requests, whose answers come back through the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static ApiServer server;
	private static int users;
	private String oldHost, oldPort;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = ApiServer.start(0);
		}
		oldHost = System.getProperty("http.proxyHost");
		oldPort = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		reset(PushDB.class, "db");
		reset(PersonManager.class, "manager");
	}

	@After
	public void restoreProxy() {
		restore("http.proxyHost", oldHost);
		restore("http.proxyPort", oldPort);
	}

	private static void restore(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	private static void reset(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper until the condition holds (requests answer on worker threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Lets pending requests answer: idles the main looper over a short real-time window. */
	protected static void settle() throws Exception {
		for (int i = 0; i < 15; i++) {
			Thread.sleep(20);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected static Intent nextStarted(Activity activity) {
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	/** A request to the stand-in as another device would make it; returns the answer's JSON. */
	protected static JSONObject api(String sid, String path, String... fields) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path)
				.openConnection(java.net.Proxy.NO_PROXY);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		if (sid != null) {
			c.setRequestProperty("Cookie", "sid=" + sid);
		}
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Sets a field of the stand-in's own record of that user, for what no call of the app or of a test sets. */
	protected static void setOnServer(String sid, String field, Object value) throws Exception {
		String uid = api(sid, "profile/my").getJSONObject("data").getString("uid");
		Field users = ApiServer.class.getDeclaredField("users");
		users.setAccessible(true);
		synchronized (server) {
			Object user = ((Map<?, ?>) users.get(server)).get(uid);
			Field f = user.getClass().getDeclaredField(field);
			f.setAccessible(true);
			f.set(user, value);
		}
	}

	/** Registers a new user on the stand-in (a unique nickname from the prefix) and returns its sid. */
	protected static String newUser(String prefix, String sex, String password) throws Exception {
		String nick = prefix + (++users) + System.nanoTime() % 100000;
		JSONObject r = api(null, "register/reg", "nickname", nick, "password", password,
				"email", nick + "@mail.example", "birthday", "1995-06-01", "sex", sex);
		return r.getJSONObject("data").getString("sid");
	}
}
