/* Stand-in for the QQ SDK's access token: the app id and the signed-in openid. */
package com.tencent.connect.auth;

public class QQToken {
	private final String appId;
	private final String openId;

	public QQToken(String appId, String openId) {
		this.appId = appId;
		this.openId = openId;
	}

	public String getAppId() {
		return appId;
	}

	public String getOpenId() {
		return openId;
	}
}
