/*
 * Stand-in for the QQ SDK's UserInfo: answers, on the main thread, for the signed-in stand-in
 * identity of the token it is given.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		// Answers with only ret and nickname; QQ's reply also carries fields such as figureurl and
		// gender.
		answer(listener, "nickname", "QQ用户" + token.getOpenId().substring(0, 4));
	}

	public void getOpenId(IUiListener listener) {
		answer(listener, "openid", token.getOpenId());
	}

	private void answer(final IUiListener listener, String key, String value) {
		final JSONObject obj = new JSONObject();
		try {
			obj.put("ret", 0);
			obj.put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(obj);
			}
		});
	}
}
