/*
 * Checks that the app installs a Crash as the default uncaught-exception handler, and that this
 * handler sends a report to the test server and shows a toast. handleException is called through
 * reflection on the installed handler, once with a message and once without. Each call must add
 * one report whose fields carry the message, the exception class, the version info and the
 * platform.
 */
package com.dalnovik.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalnovik.mm.utils.Crash;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

public class CrashReportTest extends ShopTest {

	/** The handler's own exit is left out: its report and toast are what reach the outside. */
	@Test
	public void anUncaughtExceptionIsReportedToTheServer() throws Exception {
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof Crash);
		Method handle = Crash.class.getDeclaredMethod("handleException", Throwable.class);
		handle.setAccessible(true);
		// The private method is invoked on the installed instance, not a new one, so the handler
		// the app set is the one tested.
		handle.invoke(Thread.getDefaultUncaughtExceptionHandler(), new IllegalStateException("boom"));

		waitFor(() -> server.read(s -> s.crashReports.size()) == 1);
		JsonObject report = server.read(s -> s.crashReports.get(0));
		assertEquals("boom", report.get("Ext1").getAsString());
		assertTrue(report.get("ErrInfo").getAsString().contains("IllegalStateException"));
		assertTrue(report.get("SystemInfo").getAsString().startsWith("versionName=1.0.0"));
		assertEquals("android", report.get("PlatForm").getAsString());
		waitFor(() -> "程序出错，即将退出".equals(ShadowToast.getTextOfLatestToast()));

		// An exception without a message is reported too.
		handle.invoke(Thread.getDefaultUncaughtExceptionHandler(), new NullPointerException());
		waitFor(() -> server.read(s -> s.crashReports.size()) == 2);
		assertTrue(server.read(s -> s.crashReports.get(1).get("ErrInfo").getAsString()).contains("NullPointerException"));
	}
}
