/*
 * Stand-in for the QQ SDK's Tencent entry point. It shares the sign-in session of QQAuth, so a
 * login while that session is valid does nothing, as the SDK does.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQAuth;

public class Tencent {
	private final QQAuth auth;

	private Tencent(QQAuth auth) {
		this.auth = auth;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(QQAuth.createInstance(appId, context));
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		if (auth.isSessionValid()) {
			return 0;
		}
		return auth.login(activity, scope, listener);
	}
}
