/*
 * Runs an Alipay PayTask on a background thread with the order string, then hands the raw result
 * to a Handler that parses it with PayResult and shows one toast per result status. Only status
 * "9000" also posts the result info to the AliPayReturn endpoint through MyUtils.PostPayReturn.
 */
package com.dalnovik.mm.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dalnovik.mm.entity.PayResult;

public class ALiPay {

	Context context;
	Activity act;

	public ALiPay(Context context, Activity act) {
		this.context = context;
		this.act = act;
	}

	/**
	 * PayTask.pay blocks until the payment flow ends, so it runs on its own thread, and the result
	 * string reaches the handler as msg.obj with what = 1.
	 */
	public void pay(String info) {
		final String payInfo = info;
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(act);
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so ALiPay
	 * must be constructed on the main thread for the toasts to run there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "6001")) {
					Toast.makeText(context, "用户中途取消", Toast.LENGTH_SHORT)
							.show();
				} else if (TextUtils.equals(resultStatus, "6002")) {
					Toast.makeText(context, "网络连接出错", Toast.LENGTH_SHORT)
							.show();
				} else if (TextUtils.equals(resultStatus, "4000")) {
					Toast.makeText(context, "订单支付失败", Toast.LENGTH_SHORT)
							.show();
				} else if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
					String url = "https://api.shop.example/api/OrderPayment/AliPayReturn";
					MyUtils.PostPayReturn(url, resultInfo);
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
				}
			}
				break;
			default:
				break;
			}
		}
	};

}
