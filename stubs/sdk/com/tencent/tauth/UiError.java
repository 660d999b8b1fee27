/* Stand-in for the QQ SDK's error value (com.tencent.tauth). */
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;

	public UiError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return errorCode + ":" + errorMessage;
	}
}
