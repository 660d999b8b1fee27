/* Stand-in for the QQ SDK's access token: the signed-in openid. */
package com.tencent.connect.auth;

public class QQToken {
	private final String openId;

	/**
	 * Takes the openid, where the SDK's constructor takes the app id.
	 */
	public QQToken(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}
}
