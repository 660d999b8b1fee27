/*
 * Stand-in for the WeChat SDK's factory and client. WeChat can't be reached: a request is
 * answered the way WeChat answers, by starting the app's wxapi.WXEntryActivity (sign-in, share)
 * or wxapi.WXPayEntryActivity (payment) with the answer in the intent, which handleIntent hands
 * to the activity's onResp. A sign-in answers OK with a new one-time code; a share answers OK;
 * a payment answers ERR_USER_CANCEL unless a test's own call has set setPaid(true).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.UUID;

public class WXAPIFactory {
	private static final String TYPE = "_wxapi_stand_in_type";
	private static final String ERR_CODE = "_wxapi_stand_in_errcode";
	private static final String CODE = "_wxapi_stand_in_code";
	private static final String TRANSACTION = "_wxapi_stand_in_transaction";
	private static boolean paid;

	/** For tests only: whether the next payments succeed. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(context);
	}

	private static class Api implements IWXAPI {
		private final Context context;

		Api(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			// Always true here; the SDK answers whether WeChat is installed on the device.
			return true;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!req.checkArgs()) {
				return false;
			}
			int type = req.getType();
			Intent intent = new Intent();
			intent.setClassName(context, context.getPackageName()
					+ (type == PayReq.TYPE ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(TYPE, type);
			intent.putExtra(TRANSACTION, req.transaction);
			if (type == PayReq.TYPE) {
				intent.putExtra(ERR_CODE, paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
			} else {
				intent.putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
			}
			if (type == SendAuth.TYPE) {
				intent.putExtra(CODE, UUID.randomUUID().toString().replace("-", ""));
			}
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(TYPE)) {
				return false;
			}
			int type = intent.getIntExtra(TYPE, 0);
			BaseResp resp;
			if (type == SendAuth.TYPE) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = intent.getStringExtra(CODE);
				resp = auth;
			} else {
				// Payment answers are plain BaseResp here, not the SDK's PayResp.
				resp = new BaseResp(type);
			}
			resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_COMM);
			resp.transaction = intent.getStringExtra(TRANSACTION);
			// Only onResp is ever called; onReq, which the SDK uses for requests coming from
			// WeChat, never is.
			handler.onResp(resp);
			return true;
		}
	}
}
