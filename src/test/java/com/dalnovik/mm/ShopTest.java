/*
 * Shared base for the screen tests. Its @Before creates fresh ShopServer state and routes the
 * app's HTTP and HTTPS through loopback listeners using proxy properties. Its @After waits for
 * stray requests to stop. Its helpers are used in order: login or startMain first, then started
 * and waitFor to follow the screens. The listeners are static and created once per JVM, while
 * current points at the running test's state, so a request from any thread reaches this test's
 * server. unanswered and offline let a test give particular calls an empty reply or make every
 * call fail.
 */
package com.dalnovik.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnovik.mm.activity.MainActivity;

import com.dalnovik.mm.URL.NetURL;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.stub.ShopServer;
import com.dalnovik.mm.utils.MyApplication;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the tests that reach the stand-in shop server: one loopback server for the JVM, with
 * fresh state for each test, and the proxy settings pointing the app at it (its certificate is
 * trusted through the build's javax.net.ssl.trustStore).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {
	private static HttpServer http;
	private static String httpsPort;
	private static volatile ShopServer current;
	/** API requests that reached the server in cleartext, which none should. */
	private static final List<String> cleartext = new CopyOnWriteArrayList<>();
	/** API paths, in lower case after /api/, that get an empty reply in this test. */
	protected static final Set<String> unanswered = ConcurrentHashMap.newKeySet();
	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		server = new ShopServer(ShopServer.DEFAULT_DATA);
		// Both payment flags are reset so a payment made in an earlier test does not carry over.
		PayTask.setPaid(false);
		WXAPIFactory.setPaid(false);
		current = server;
		unanswered.clear();
		if (http == null) {
			// Port 0 lets the system pick a free loopback port, which online reads back through
			// getAddress.
			http = HttpServer.create(new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
			http.createContext("/", ex -> {
				// Any /api/ request on the plain listener is recorded for the @After check but
				// still served, so the test goes on and fails only at the end.
				if (ex.getRequestURI().getPath().toLowerCase().startsWith("/api/")) cleartext.add(ex.getRequestURI().toString());
				serve(ex);
			});
			http.start();
			// The TLS listener uses the same serve, so unanswered and current apply to both
			// listeners.
			httpsPort = String.valueOf(ShopServer.listenTls(ShopTest::serve, 0));
			// The host is set only once; online and offline change only the ports.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyHost", "127.0.0.1");
		}
		// Called on every run so a test that went offline does not leave the next test cut off.
		online();
	}

	private static void serve(HttpExchange ex) throws IOException {
		// The path is lower-cased and its /api/ prefix removed before the lookup, so a request for
		// /api/Account/GetList matches "account/getlist".
		if (unanswered.contains(ex.getRequestURI().getPath().toLowerCase().replaceFirst("^/api/", ""))) {
			// A length of -1 sends a 200 with no body.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		} else {
			current.handle(ex);
		}
	}

	/** Points the app at the server again after {@link #offline}. */
	protected static void online() {
		System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
		System.setProperty("https.proxyPort", httpsPort);
	}

	/** Cuts the app off from the server: every request fails until {@link #online}. */
	protected static void offline() throws Exception {
		// The socket is bound only long enough to learn a free port and is closed when the try
		// ends, so connections to that port are refused.
		try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
			System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
		}
	}

	/**
	 * Lets the requests the screens still have in flight finish while the customer is logged in,
	 * before Robolectric resets the app for the next test; then checks that none was sent in
	 * cleartext.
	 */
	@After
	public void letBackgroundWorkFinish() throws Exception {
		// Reads the server's total hit count every 300 ms and stops when two readings match,
		// meaning no request arrived in between, or after five seconds.
		int last = -1;
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			int now = server.read(s -> s.hits.values().stream().mapToInt(Integer::intValue).sum());
			if (now == last) break;
			last = now;
			Thread.sleep(300);
		}
		// The list is copied and cleared before the assert, so a failure here does not carry over
		// into the next test.
		List<String> sent = new ArrayList<>(cleartext);
		cleartext.clear();
		assertEquals("sent in cleartext", new ArrayList<String>(), sent);
	}

	/** Starts the main screen as the splash does, and waits for its tabs. */
	protected static MainActivity startMain(Intent intent) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		waitFor(() -> main.findViewById(R.id.MainBottom).getVisibility() == View.VISIBLE);
		return main;
	}

	/** The next activity the given one started, waiting for it. */
	protected static Intent started(Activity activity) throws Exception {
		Intent[] next = new Intent[1];
		// The array lets the lambda hand back the intent it polled; getNextStartedActivity removes
		// the intent it returns, so each call gives the next started activity.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * Signs a customer in through the server's SMS login, as LoginActivity does, and keeps the
	 * login data where the app keeps it. Returns the login data.
	 */
	protected JsonObject login(String mobile) {
		// A code is requested first so the server's SMS outbox holds a text for this number.
		new HttpDao().httpPost(NetURL.url_sms, new String[] { "mobile" }, new String[] { mobile });
		String code = smsCode(mobile);
		String reply = new HttpDao().httpPost(NetURL.url_login, new String[] { "mobile", "code" }, new String[] { mobile, code });
		JsonObject data = JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data");
		// commit writes synchronously, so screens created right after this read the new login
		// data.
		MyApplication.getAppContext().getSharedPreferences("loginmsg", 0).edit().putString("GsonData", data.toString()).commit();
		return data;
	}

	/** The code of the last text the server's SMS gateway sent to that number. */
	protected String smsCode(String mobile) {
		return server.read(s -> {
			// Walks the outbox from the newest entry, so after repeated requests the latest code
			// is returned.
			for (int i = s.smsOutbox.size() - 1; i >= 0; i--) {
				JsonObject sms = s.smsOutbox.get(i);
				// The regex keeps the first four digits that follow leading non-digits and are
				// followed by a non-digit, so "code 4821, valid" gives "4821"; a text of any other
				// shape comes back unchanged.
				if (sms.get("Mobile").getAsString().equals(mobile)) return sms.get("Text").getAsString().replaceAll("\\D*(\\d{4})\\D.*", "$1");
			}
			// null means no text was sent to that number.
			return null;
		});
	}

	/** Sends one touch event at (10, y), as a finger does. */
	protected static void touch(View v, int action, float y) {
		// The down time and the event time are both now, and the meta state is 0.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	/** Drags a pull-to-refresh list at its end upwards, as a user pulls for the next page. */
	protected static void pull(View list) {
		// Moving from y 300 to y 100 is a 200-pixel upward drag.
		touch(list, MotionEvent.ACTION_DOWN, 300);
		touch(list, MotionEvent.ACTION_MOVE, 100);
		touch(list, MotionEvent.ACTION_UP, 100);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Runs the main looper until the condition holds, letting background work go on. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		RuntimeException last = null;
		while (System.currentTimeMillis() < end) {
			// Idling the main looper runs posted callbacks, such as UI updates after a reply,
			// before each check.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.call()) return;
			} catch (RuntimeException e) {
				last = e; // the screen is not there yet
			}
			Thread.sleep(20);
		}
		// On timeout, the last exception thrown by the condition is rethrown so the failure shows
		// why the screen was not ready; otherwise the test fails with a plain message.
		if (last != null) throw last;
		fail("condition not reached");
	}
}
