/*
 * Stand-in for the Alipay SDK's PayTask: no wallet is reached. A payment answers unpaid
 * (resultStatus 6001, the user left the cashier) unless a test's own call has set setPaid(true);
 * then it answers 9000 with the order-info string as its result, as the wallet does.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean paid;

	public PayTask(Activity activity) {
	}

	/** For tests only: whether the next payments succeed. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	public String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
