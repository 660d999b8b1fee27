/* Stand-in for the WeChat SDK's response base class, with the SDK's error codes. */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	/**
	 * Lacks the SDK's ERR_SENT_FAILED (-3) and ERR_UNSUPPORT (-5).
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String errStr;
	public String transaction;
	public String openId;
	private final int type;

	public BaseResp(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public boolean checkArgs() {
		return true;
	}
}
