/*
 * Receives the WeChat SDK's callbacks for login authorization and sharing. onCreate and
 * onNewIntent both pass the incoming intent to the IWXAPI, which calls onResp on this activity. A
 * success while LoginActivity.wx_login is set exchanges the auth code with the server on a
 * background thread, and the parsed reply's data is saved under "GsonData" in the "loginmsg"
 * preferences. Any other success is treated as a share. Every path shows a toast, closes the
 * activity and clears the shared wx_login flag.
 */
package com.dalnovik.mm.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.dalnovik.mm.R;
import com.dalnovik.mm.activity.LoginActivity;
import com.dalnovik.mm.entity.BackGson;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.utils.Fromjson;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	IWXAPI api;// 微信 openapi 的接口对象，配合 IWXAPIEventHandler 接收回调
	Context mContext;
	/**
	 * Holds the message of the last toast shown; only onResp writes it.
	 */
	String result = null;

	// 微信发来的请求，此处不处理
	public void onReq(BaseReq req) {
	}

	// 创建微信接口并处理启动本页面的 intent
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wxentry);
		mContext = this;
		String APPID = "YOUR_WECHAT_APP_ID";
		api = WXAPIFactory.createWXAPI(this, APPID, false);
		api.handleIntent(this.getIntent(), this);// 将微信返回的intent和注册的handler绑定
	}

	// 要想处理微信返回的结果,需要重写此方法
	protected void onNewIntent(Intent intent) {
		// Replaces the stored intent so that getIntent returns this new intent rather than the
		// original launch intent.
		this.setIntent(intent);
		api.handleIntent(intent, this);
		super.onNewIntent(intent);
	}

	// 如果想知道微信返回的结果是什么状态,覆写此方法
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK://登录授权或分享成功
			// Login and share both arrive as ERR_OK, so this flag tells them apart; the cast to
			// SendAuth.Resp is only done when it is set.
			if (LoginActivity.wx_login) {
				String code = ((SendAuth.Resp) resp).code;
				
				// The HTTP request runs off the main thread, because Android rejects network calls
				// on the main thread.
				new AsyncTask<String, String, String>() {

					@Override
					protected String doInBackground(String... params) {
						HttpDao httpDao = new HttpDao();
						String url = "https://api.shop.example/api/Auth/GetWXToken?code=" + code;
						return httpDao.httpGet(url);
					}

					@Override
					protected void onPostExecute(String result) {
						// A null or empty reply is taken as a failed request.
						if (!TextUtils.isEmpty(result)) {
							BackGson gson = new Fromjson().jsontostr(result);
							// Json成功解析之后进行数据判断
							if (gson.success) {
								SharedPreferences sharedPreferences = getSharedPreferences("loginmsg", 0);
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putString("GsonData", gson.data + "");
								editor.commit();
							}
							// The server's message is shown whether or not success was reported.
							Toast.makeText(mContext, gson.msg, 800).show();
						} else {
							Toast.makeText(mContext, "网络连接出错", Toast.LENGTH_SHORT).show();
						}
						// In the login path the activity closes only here, once the exchange has
						// finished.
						finish();
						super.onPostExecute(result);
					}
				}.execute();
			} else {
				result = "分享成功";
				Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
				finish();
			}

			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消
			result = "已取消";
			Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
			finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED://拒绝授权
			result = "拒绝授权";
			Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
			finish();
			break;
		default://未知错误
			result = "未知错误";
			Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
		// This runs right after the task is started, not when it finishes, so a response that
		// arrives while the exchange is still running is handled as a share.
		LoginActivity.wx_login = false;
	}
	

}
