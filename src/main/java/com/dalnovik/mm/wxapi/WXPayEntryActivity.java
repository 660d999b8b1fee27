/*
 * Receives WeChat Pay results through the SDK. As in the login entry, onCreate and onNewIntent
 * pass the intent to handleIntent, which routes it to onResp. For pay responses, onResp turns the
 * error code into a message. On success it reads the order number stored under "trade" and posts
 * it to the server with MyUtils.PostPayReturn. Every response then shows a toast and closes the
 * activity.
 */
package com.dalnovik.mm.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovik.mm.R;
import com.dalnovik.mm.utils.MyUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	IWXAPI api;
	Context mContext;
	TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wxentry);
		mContext = this;
		String APPID = "YOUR_WECHAT_APP_ID";
		// tv is looked up before handleIntent runs, so it is already set when onResp writes to it.
		tv = (TextView) findViewById(R.id.tv);
		api = WXAPIFactory.createWXAPI(this, APPID, false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		api.handleIntent(intent, this);
		super.onNewIntent(intent);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		// This message is kept for responses that are not payments and for codes not listed below.
		String result = "未知错误";
		// 5：微信支付的回调类型
		if (resp.getType() == 5) {
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:// 向服务器发回正确处理,完成相关操作
				result = "支付成功";

				String url = "https://api.shop.example/api/OrderPayment/WeiXinReturn";
				SharedPreferences sharedPreferences = mContext.getSharedPreferences("trade", 0);
				// If no order number was stored, an empty string is posted.
				String out_trade_no = sharedPreferences.getString("out_trade_no", "");
				MyUtils.PostPayReturn(url, out_trade_no);
				
				break;
			case -1:
				result = "-1，错误";
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:// 用户取消
				result = "用户取消";
				break;
			case -3:
				result = "-3，发送失败";
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result = "-4，认证被否决";
				break;
			case -5:
				result = "-5，不支持错误";
				break;
			default:
				break;
			}
			// The raw response fields are written to the screen only for pay responses.
			tv.setText("errCode:" + resp.errCode + ",\n errStr:" + resp.errStr + ",\n openId:" + resp.openId
					+ ",\n transaction:" + resp.transaction + ",\n checkArgs()" + resp.checkArgs() + ",\n getType():"
					+ resp.getType() + ",\n hashCode():" + resp.hashCode());
		}
		// The toast and finish run for every response type, so the activity always closes after
		// one callback.
		Toast.makeText(mContext, "提示：" + result, 800).show();
		finish();
	}
}
