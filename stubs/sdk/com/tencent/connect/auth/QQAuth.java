/*
 * Stand-in for the QQ SDK's QQAuth. QQ can't be reached: a login completes at once, on the main
 * thread, for a stand-in identity of this device and app id (openid derived from both), and
 * keeps that session until logout.
 */
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class QQAuth {
	private static QQToken session;
	private final String appId;
	private final Context context;

	private QQAuth(String appId, Context context) {
		this.appId = appId;
		this.context = context;
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth(appId, context);
	}

	public boolean isSessionValid() {
		return session != null;
	}

	public QQToken getQQToken() {
		return session;
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		String device = context.getPackageName() + "|" + appId;
		session = new QQToken(String.format("%032X", device.hashCode() & 0xffffffffL));
		final JSONObject answer = new JSONObject();
		try {
			// The answer holds only ret and openid; QQ's also carries access_token and expires_in.
			answer.put("ret", 0);
			answer.put("openid", session.getOpenId());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(answer);
			}
		});
		return 0;
	}

	public void logout(Context context) {
		session = null;
	}
}
