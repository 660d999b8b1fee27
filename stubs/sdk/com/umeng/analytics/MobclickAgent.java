/*
 * Stand-in for the Umeng analytics SDK: the members the app calls, with no network. It counts
 * what a page session would report, and nothing leaves the device.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	private static int resumed;

	public static void onResume(Context context) {
		resumed++;
	}

	public static void onPause(Context context) {
		resumed--;
	}

	/**
	 * The real agent saves pending statistics here; this only zeroes the counter.
	 */
	public static void onKillProcess(Context context) {
		resumed = 0;
	}
}
