/*
 * Stand-in for the JPush SDK: the members the app calls, with no network and no push service.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	private static boolean foreground;

	public static void onResume(Context context) {
		foreground = true;
	}

	public static void onPause(Context context) {
		foreground = false;
	}
}
