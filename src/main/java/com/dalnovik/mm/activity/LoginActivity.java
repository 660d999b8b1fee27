/*
 * Runs a login screen where the user signs in with a phone number plus an SMS code, or through QQ,
 * or by sending a WeChat authorization request. Clicks start network calls on background threads
 * (an AsyncTask, Login_thread, or a plain Thread). Each result comes back as a Message to the
 * single handler, which updates views on the main thread. On success the handler stores the
 * server's data string under "GsonData" in the "loginmsg" preferences and closes the activity. A
 * temporary SMS receiver fills in the code field when a matching message arrives, and a countdown
 * thread disables the code button for 60 seconds. initFind must run before initData and initEvent,
 * because both use the views it looks up.
 */
package com.dalnovik.mm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovik.mm.R;
import com.dalnovik.mm.URL.NetURL;
import com.dalnovik.mm.entity.BackGson;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.utils.Fromjson;
import com.dalnovik.mm.utils.MyUtils;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	/**
	 * Target of the phone-plus-code post made by Login_thread.
	 */
	private String url = NetURL.url_login;
	private EditText et_mobile, et_sms;
	private Button btn_login, btn_yzm;
	private SharedPreferences shared;
	/**
	 * Shared by handler cases 1 and 11. Both write "GsonData" and commit before calling finish, so
	 * the value is saved before the screen closes.
	 */
	private SharedPreferences.Editor editor;
	private TextView tv_head, tv_sms_hint, wx_logo, qq_logo;
	private ImageView imageBack;
	private UserInfo mInfo;
	/**
	 * Non-null only from registerSmsReceiver until the text watcher unregisters it. That lets a
	 * second code request reuse the existing receiver.
	 */
	private BroadcastReceiver smsReceiver;

	private String userPhone, userSms;
	String wxappId = "YOUR_WX_APP_ID";
	private QQAuth mQQAuth;
	private Tencent mTencent;// qq登录接口
	private String qqAppid = "YOUR_QQ_APP_ID";
	/**
	 * strContent carries the extracted SMS code from the receiver to handler case 999, which
	 * copies it into the code field.
	 */
	private String strContent, qqOpenId, qqNickName;// 短信验证码及qq登录成功后信息
	/**
	 * Matches exactly four digits with no digit directly before or after. For example, "code
	 * 1234." yields "1234", while "123456" yields nothing, because every four-digit window touches
	 * another digit.
	 */
	private String codePattern = "(?<!\\d)\\d{4}(?!\\d)";
	private IntentFilter filter;
	private Context context;
	/**
	 * Static, so the value is shared by all instances. wx_login becomes true once a WeChat request
	 * has been sent.
	 */
	public static boolean wx_login,wx_login_state=false;//微信登录允许标志
	/**
	 * True while smsReceiver is registered. Both unregister paths check it, so the receiver is
	 * unregistered at most once.
	 */
	private boolean flag=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		
		context=this;
		

		// Views must be found first, because initData sets the header text and initEvent attaches
		// listeners to them.
		initFind();// 初始化控件
		initData();
		initEvent();// 监听事件
	}
	

	private void initData() {
		mQQAuth = QQAuth.createInstance(qqAppid, context);
		mTencent = Tencent.createInstance(qqAppid, context);

		tv_head.setText("登录");
		shared = getSharedPreferences("loginmsg", 0);
		editor = shared.edit();

		// If a login is already stored, the screen closes before any input is taken.
		if (MyUtils.isLogin(context)) {
			finish();
		}

	}

	private void initEvent() {

		et_sms.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				tv_sms_hint.setVisibility(View.GONE);
				return false;
			}
		});
		
		et_sms.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// count is the number of characters inserted by this change. setText from handler
				// case 999 inserts all four at once (count 4), while typing one digit at a time
				// gives count 1, so manual entry never removes the receiver here.
				if(count == 4){//验证码已填入
					if(smsReceiver != null && flag){
						flag = false;
						unregisterReceiver(smsReceiver);
						smsReceiver = null;
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		OnClickListener onClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {

				case R.id.btn_yzm:
					// The receiver is registered first, whether or not the number passes the check
					// below.
					registerSmsReceiver();
					userPhone = et_mobile.getText().toString();
					// Needs at least 11 characters. An 11-digit number passes and a 10-digit one
					// is rejected; the characters themselves are not checked.
					if (!TextUtils.isEmpty(userPhone) && userPhone.length()>10) {
						MyUtils.dialog(LoginActivity.this);
						new AsyncTask<String, String, String>() {

							@Override
							protected String doInBackground(String... params) {

								HttpDao dao = new HttpDao();
								String[] name = { "mobile" };
								String mobile = et_mobile.getText().toString();
								String[] values = { mobile };
								return dao.httpPost(params[0], name,values);
							}

							@Override
							protected void onPostExecute(String result) {
								MyUtils.dismissDialog();
								// Any non-empty reply counts as sent, since the body is not
								// parsed. The countdown then starts.
								if (!TextUtils.isEmpty(result)) {
									tv_sms_hint.setVisibility(View.VISIBLE);
									tv_sms_hint.setText("短信验证码已发出，请注意查收");
									smsTime();
								}
							}

						}.execute(NetURL.url_sms);

					} else {
						Toast.makeText(context, "请输入正确手机号",
								Toast.LENGTH_SHORT).show();

					}

					break;
				case R.id.btn_login:
					userPhone = et_mobile.getText().toString();
					// Only the phone field is checked, so an empty code is still posted.
					if (!TextUtils.isEmpty(userPhone)) {
						userSms = et_sms.getText().toString();
						MyUtils.dialog(LoginActivity.this);
						Login_thread thread = new Login_thread();
						thread.start();
					}
					break;
				}
			}
		};

		btn_yzm.setOnClickListener(onClick);
		btn_login.setOnClickListener(onClick);
		
		imageBack.setOnTouchListener(new OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Fires on the first touch event (the press), not on release.
				finish();
				return false;
			}
		});

		OnClickListener click = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.wx_logo:
					weixinLogin();
					wx_login = true;
					break;

				case R.id.qq_logo:
					onClickQQLogin();
					break;
				default:
					break;
				}

			}
		};

		qq_logo.setOnClickListener(click);
		wx_logo.setOnClickListener(click);

	}

	private void onClickQQLogin() {

		// With no valid session the click starts a login; with a valid one the same click logs out
		// instead.
		if (!mQQAuth.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError error) {

					Toast.makeText(context, "登录失败" + error, 800).show();
					Log.e("onComplete", "onError" + error);
				}

				@Override
				public void onComplete(Object response) {
					// Runs in stages: after authorization, fetch the profile for the nickname,
					// then fetch the openid, and only then call the server. Each step nests inside
					// the previous callback to keep that order.
					mInfo = new UserInfo(context, mQQAuth.getQQToken());
					mInfo.getUserInfo(new IUiListener() {

						@Override
						public void onError(UiError error) {
						}

						@Override
						public void onComplete(Object response) {
							if (mQQAuth != null && mQQAuth.isSessionValid()) {
								JSONObject obj;
								try {
									obj = new JSONObject(String.valueOf(response));
									qqNickName = obj.getString("nickname");
									Log.i("LoginActivity", qqOpenId
											+ "----nickname" + qqNickName);

								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
							mInfo.getOpenId(new IUiListener() {

								@Override
								public void onError(UiError error) {
								}

								@Override
								public void onComplete(Object response) {
									if (mQQAuth != null
											&& mQQAuth.isSessionValid()) {
										JSONObject obj;
										try {
											obj = new JSONObject(String
													.valueOf(response));

											qqOpenId = obj
													.getString("openid");
											Log.i("LoginActivity", "qq_openid"
													+ qqOpenId + "-----" + obj);
											// Both values are required. qqNickName was set by the
											// profile callback above, so an empty nickname stops
											// the server call.
											if (!TextUtils.isEmpty(qqOpenId)
													&& !TextUtils
															.isEmpty(qqNickName)) {
												new Thread(new Runnable() {
													@Override
													public void run() {
														HttpDao dao = new HttpDao();
														// The server answer is forwarded as handler case 11.
														// An empty answer sends nothing, so the user sees no
														// message.
														String url = NetURL.url_get_qq_token
																+ "?openid="
																+ qqOpenId
																+ "&nickname="
																+ qqNickName;
														String str = dao
																.httpGet(url);
														Log.i("Login", url
																+ "--QQlogin--"
																+ str);
														if (!TextUtils
																.isEmpty(str)) {
															handler.sendMessage(Message
																	.obtain(
																			handler,
																			11,
																			str));
														}
													}
												}).start();
											}

										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

								}

								@Override
								public void onCancel() {
								}
							});
						}

						@Override
						public void onCancel() {
						}
					});
				}

				@Override
				public void onCancel() {
					Log.d("onComplete", "onCancel");
				}
			};
			mQQAuth.login(this, "all", listener);
			mTencent.login(this, "all", listener);
		} else {
			mQQAuth.logout(this);
		}
	}

	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Case 1 is the phone login reply. If parsing fails, objmsg stays null and the toast
			// shows "null". success is compared as the string "true", which getString also yields
			// for a JSON boolean true.
			if (msg.what == 1) {
				String str = String.valueOf(msg.obj);
				String objmsg = null;
				JSONObject dataJson;
				String objsuccess = null, objdata = null;
				try {
					dataJson = new JSONObject(str);
					objmsg = dataJson.getString("msg");
					objsuccess = dataJson.getString("success");
					objdata = dataJson.getString("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Toast.makeText(context, objmsg + "", Toast.LENGTH_SHORT).show();
				if ("true".equals(objsuccess)) {
					editor.putString("GsonData", objdata);
					editor.commit();
					finish();
				}

			}
			// Countdown tick, where arg1 holds the seconds left. Zero re-enables the button and
			// restores its label.
			if (msg.what == 100) {
				int time = msg.arg1;
				if (time > 0) {
					btn_yzm.setEnabled(false);
					btn_yzm.setText(time + "s");
				} else {
					btn_yzm.setEnabled(true);
					btn_yzm.setText("验证码");
				}
			}

			if (msg.what == 999) {
				// This inserts four characters at once, which makes the text watcher unregister
				// the SMS receiver.
				et_sms.setText(strContent);
			}

			// Case 11 is the QQ login reply, parsed by Fromjson. gson.data is stored through
			// String.valueOf, so a null data is saved as "null".
			if (msg.what == 11) {
				Fromjson json = new Fromjson();
				BackGson gson = json.jsontostr(String.valueOf(msg.obj));
				if (gson.success) {
					editor.putString("GsonData", String.valueOf(gson.data));
					editor.commit();
					finish();
				} else {
					Toast.makeText(context, gson.msg + "", 800).show();
				}
			}

		}

	};

	private void initFind() {
		tv_head = (TextView) findViewById(R.id.tv_head);
		et_mobile = (EditText) findViewById(R.id.edit_phone);
		et_sms = (EditText) findViewById(R.id.edit_sms);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_yzm = (Button) findViewById(R.id.btn_yzm);
		imageBack = (ImageView) findViewById(R.id.imageBack);
		tv_sms_hint = (TextView) findViewById(R.id.sms_hint);
		wx_logo = (TextView) findViewById(R.id.wx_logo);
		qq_logo = (TextView) findViewById(R.id.qq_logo);

	}

	/**
	 * Posts mobile and code to url off the main thread and hands a non-empty reply to the handler
	 * as case 1. An empty reply only dismisses the dialog.
	 */
	class Login_thread extends Thread {

		@Override
		public void run() {

			HttpDao dao = new HttpDao();
			String[] name = { "mobile", "code" };
			String[] values = { userPhone, userSms };
			String str = dao.httpPost(url, name, values);
			MyUtils.dismissDialog();
			if (!TextUtils.isEmpty(str)) {
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = str;
				handler.sendMessage(msg);
			}
			super.run();
		}

	}
	/**
	 * time starts at 60 and drops after each one-second sleep, so ticks carry 59 down to 0. The
	 * last tick, sent after 60 seconds, re-enables the button.
	 */
	private void smsTime() {
		new Thread(new Runnable() {
			
			int time = 60;
			
			@Override
			public void run() {
				for (int i = 0; i < 60; i++) {
					try {
						Thread.sleep(1000);
						time--;
						if (time >= 0) {
							Message msg = Message
									.obtain();
							msg.what = 100;
							msg.arg1 = time;
							handler.sendMessage(msg);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/** 微信登录 */
	private void weixinLogin() {
		// The app id is supplied by registerApp after creation. The request asks for the
		// snsapi_userinfo scope, and state is returned with WeChat's response so it can be matched
		// to this request.
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp(wxappId);
		 
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "demoapp";
		api.sendReq(req);
	}

	private void registerSmsReceiver() {
		// Registers only when no receiver exists, so repeated code requests do not stack
		// receivers.
		if (smsReceiver == null) {
			flag = true;
			filter = new IntentFilter();
			filter.addAction("android.provider.Telephony.SMS_RECEIVED");
			// Highest priority, so for this ordered broadcast the receiver runs before
			// lower-priority ones.
			filter.setPriority(Integer.MAX_VALUE);

			smsReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();

					try {
						if ("android.provider.Telephony.SMS_RECEIVED"
								.equals(action)) {
							// "pdus" holds one byte array per message part. Each part is scanned
							// on its own, so a code split across parts would not match.
							Object[] objs = (Object[]) intent.getExtras().get(
									"pdus");
							for (Object obj : objs) {
								byte[] pdu = (byte[]) obj;
								SmsMessage sms = SmsMessage.createFromPdu(pdu);
								String message = sms.getMessageBody();
								String from = sms.getOriginatingAddress();
								Log.i("LoginActivity", "from " + from);
								// Any sender is accepted, as long as the message has an
								// originating address; only the body pattern decides.
								if (!TextUtils.isEmpty(from)) {
									String code = patternCode(message);
									if (!TextUtils.isEmpty(code)) {
										strContent = code;
										handler.sendEmptyMessage(999);
									}
								}
							}
						}
					} catch (Exception e) {
						// Any failure here, such as missing extras or a bad cast, is logged and
						// the broadcast is ignored.
						Log.e("LoginActivity", ".get(\"pdus\")异常");
						e.printStackTrace();
					}
				}
			};
			// 注册广播
			registerReceiver(smsReceiver, filter);
		}
	}
	
	@Override
	protected void onDestroy() {
		MyUtils.dismissDialog();
		// Unregisters only if the receiver is still registered. If the watcher already removed it,
		// flag is false and this is skipped.
		if(smsReceiver != null && flag){
			unregisterReceiver(smsReceiver);
			flag = false;
		}
		super.onDestroy();
	}
	
	/**
	 * 正则匹配短信内容验证码
	 * */
	private String patternCode(String patternContent) {
		// Empty or null input returns null, which callers treat as "no code".
		if (TextUtils.isEmpty(patternContent)) {
			return null;
		}
		Pattern p = Pattern.compile(codePattern);
		Matcher matcher = p.matcher(patternContent);
		// Only the first four-digit run is returned, so a message with two such numbers yields the
		// earlier one.
		if (matcher.find()) {
			return matcher.group();
		}
		return null;
	}
	
	@Override
	protected void onResume() {
		// Paired with onPause, so the analytics session covers exactly the time this screen is
		// visible.
		MobclickAgent.onResume(this);
		// Re-checks on every resume, not only at creation, so a login stored while the screen was
		// in the background also closes it.
		if (MyUtils.isLogin(context)) {
			finish();
		}

		super.onResume();
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
