/*
 * Turns the backend's JSON payment parameters into a WeChat PayReq and saves out_trade_no in the
 * "trade" preferences for WXPayEntryActivity. It then registers the app id and sends the request.
 */
package com.dalnovik.mm.wxapi;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnovik.mm.utils.MyUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用后台返回的支付参数发起微信支付，交易号存起来给WXPayEntryActivity回传后台
 */
public class WXGetPayReq {
	Context mContext;

	public WXGetPayReq(Context context) {
		mContext = context;
	}

	public void getReq(String other) {
		try {
			// Every field is read with getString, so any missing key aborts before anything is
			// saved or sent and shows a toast instead.
			JSONObject obj = new JSONObject(other);
			PayReq req = new PayReq();
			req.appId = obj.getString("appid");
			req.partnerId = obj.getString("partnerid");
			req.prepayId = obj.getString("prepayid");
			req.packageValue = obj.getString("package");
			req.nonceStr = obj.getString("noncestr");
			req.timeStamp = obj.getString("timestamp");
			req.sign = obj.getString("sign");
			SharedPreferences.Editor editor = mContext.getSharedPreferences("trade", 0).edit();
			editor.putString("out_trade_no", obj.getString("out_trade_no"));
			// commit writes synchronously, so the trade number is stored before the payment screen
			// opens.
			editor.commit();
			IWXAPI api = WXAPIFactory.createWXAPI(mContext, req.appId, false);
			api.registerApp(req.appId);
			api.sendReq(req);
		} catch (JSONException e) {
			MyUtils.toast("支付参数错误");
		}
	}
}
