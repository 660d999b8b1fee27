/*
 * Collects a name and mobile number (prefilled from the "name" and "mobile" extras), sends an SMS
 * code request, then submits the code and number for server validation. Pressing the send button
 * registers an SMS receiver that pulls the first standalone four-digit number out of incoming
 * messages and hands it to the handler, which writes it into the code field. A non-empty send
 * response starts a 60-second countdown thread that posts to the same handler to keep the button
 * disabled. On successful validation the activity opens WithdrawDepositActivity when a non-zero
 * money extra was passed, then finishes. The flag field records whether the receiver is
 * registered, so the send button, the text watcher and onDestroy each unregister it at most once.
 */
package com.dalnovik.mm.product.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovik.mm.R;
import com.dalnovik.mm.entity.BackGson;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.utils.Fromjson;
import com.dalnovik.mm.utils.MyUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 用户信息界面
 * */
public class UserMessageActivity extends Activity {
	private ImageView ivBack;// 活动页面back
	private TextView mTitle;// 活动页面标题
	private EditText mName;// 活动页面用户姓名
	private EditText mPhone;// 活动页面手机号
	private EditText mCode;// 活动页面验证码
	private Button mSendCode;// 活动页面验证码倒计时
	private Button mSubmit;// 活动页面提现按钮
	private Context context;
	private TextView tv_sms_hint ;
	/**
	 * Read from the "money" extra with a default of 0.00; zero means a successful validation only
	 * finishes the screen without opening the withdrawal screen.
	 */
	private double money ;
	/**
	 * 自动填写验证码
	 */
	private BroadcastReceiver smsReceiver;
	private IntentFilter filter;
	//短信验证码：独立的四位数字
	private String codePattern = "(?<!\\d)\\d{4}(?!\\d)";

	/**
	 * strContent holds the last code the receiver matched; handler message 999 copies it into
	 * mCode.
	 */
	private String strPhone, strContent;
		
	/**是否开启短信自动填写*/
	private boolean flag = false ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_message);
		context = this ;
		initView();
	}
	/**
	 * initFind must run first, because the listeners set up in initEvent dereference the views it
	 * finds.
	 */
	private void initView() {
		initFind();
		initEvent();
	}
	/** 初始化 事件 */
	private void initEvent() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSendCode.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Work happens only on ACTION_UP, which returns false so the button still handles
				// the gesture; every other action returns true and is consumed here.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Registration happens before the number check, so the receiver is active even
					// when the toast below rejects the number.
					registerSmsReceiver();//打开短信自动填写
					strPhone = mPhone.getText().toString();
					// Only length is checked: a 10-character entry is rejected and 11 or more
					// pass, whether or not they are digits.
					if (!TextUtils.isEmpty(strPhone) && strPhone.length() > 10) {
						MyUtils.dialog(UserMessageActivity.this);
						//发送验证码
						new AsyncTask<String, String, String>() {
							protected String doInBackground(String... params) {
								HttpDao dao = new HttpDao();
								String[] name = { "mobile" };
								// The field is read again on the background thread rather than
								// using strPhone, so an edit made after the tap is what gets sent.
								String mobile = mPhone.getText().toString();
								String[] values = { mobile };
								String json = dao.httpPost(params[0], name, values);
								Log.i("LoginActivity", mobile + "," + json);
								return json;
							}
							@Override
							protected void onPostExecute(String result) {
								MyUtils.dismissDialog();//取消提示框
								// Any non-empty body counts as sent; the response is not parsed,
								// and the countdown starts only in this case.
								if (!TextUtils.isEmpty(result)) {
									tv_sms_hint.setVisibility(View.VISIBLE);
									tv_sms_hint.setText("短信验证码已发出，请注意查收");
									smsTime();//按钮倒计时
								}
							}
						}.execute("https://api.shop.example/api/CCPSMS/SendCaptchaSMS");
					} else {
						Toast.makeText(context, "请输入正确手机号", Toast.LENGTH_SHORT).show();
					}
					return false;
				}
				return true;
			}
		});
		mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/** 验证手机号 */
				String strName = mName.getText().toString();
				strPhone = mPhone.getText().toString();
				String strCode = mCode.getText().toString();
				MyUtils.dialog(UserMessageActivity.this);
				// Field values are captured now, so edits made while the request runs do not
				// change it; the dialog is dismissed in onPostExecute or onStop.
				MobileValidTask task = new MobileValidTask(strName, strPhone, strCode);
				task.execute("https://api.shop.example/api/Customer/MobileValid");
			}
		});
		mCode.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the "code sent" hint when the code field is touched; returning false lets
				// the field still take focus and input.
				tv_sms_hint.setVisibility(View.GONE);
				return false;
			}
		});
		/**验证码编辑框 监听器*/
		mCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				/**当自动填写标志为true，并且一次更改了四个字符时 关闭动态广播*/
				if(count == 4 && flag && smsReceiver != null ){
					flag = false ;
					unregisterReceiver(smsReceiver);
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
	}
	/**
	 * 
	 * 初始化控件
	 */
	private void initFind() {
		ivBack = (ImageView) findViewById(R.id.imageBack);
		mTitle = (TextView) findViewById(R.id.tv_head);
		mName = (EditText) findViewById(R.id.editText1);
		mPhone = (EditText) findViewById(R.id.editText2);
		mCode = (EditText) findViewById(R.id.editText3);
		mSendCode = (Button) findViewById(R.id.button1);
		mSubmit = (Button) findViewById(R.id.button2);
		tv_sms_hint = (TextView) findViewById(R.id.sms_hint);
		mTitle.setText("手机短信验证");
		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		String mobile = intent.getStringExtra("mobile");
		// Defaults to 0.00 when the extra is absent.
		money = intent.getDoubleExtra("money", 0.00);
		if(!TextUtils.isEmpty(name)) mName.setText(name);
		if(!TextUtils.isEmpty(mobile)) mPhone.setText(mobile);
		
	}
	//验证码异步任务
	class MobileValidTask extends AsyncTask<String, String, String> {

		/**
		 * Snapshot of the inputs taken when the submit button was clicked.
		 */
		String strName, strPhone, strCode;

		public MobileValidTask(String strName, String strPhone, String strCode) {
			this.strName = strName;
			this.strPhone = strPhone;
			this.strCode = strCode;
		}

		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			String[] name = { "code", "mobile" };
			String[] value = { strCode, strPhone };
			return dao.httpPost(params[0], name, value);
		}

		@Override
		protected void onPostExecute(String result) {
			MyUtils.dismissDialog();
			// An empty response only dismisses the dialog and leaves the screen open.
			if (!TextUtils.isEmpty(result)) {
				Fromjson json = new Fromjson();
				BackGson jsontostr = json.jsontostr(result);
				// Appending an empty string turns a null msg into the text "null" instead of
				// failing.
				Toast.makeText(context, jsontostr.msg + "", 800)
						.show();
				if (jsontostr.success) {
					// Exact comparison with 0.00, the default used when no money extra was given.
					if (!TextUtils.isEmpty(strPhone) && money != 0.00) {
						Intent intent = new Intent(context,
								WithdrawDepositActivity.class);
						intent.putExtra("mobile", strPhone);
						intent.putExtra("money", money);
						startActivity(intent);
					}
					// Finishes on every successful validation, whether or not the withdrawal
					// screen was started.
					finish();
				}
			}
			super.onPostExecute(result);
		}

	}
	/** 
	 * 验证码处理
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 100 comes from smsTime with the seconds left in arg1; 0 restores the
			// button's label and re-enables it.
			if (msg.what == 100) {
				int time = msg.arg1;
				if (time > 0) {
					mSendCode.setEnabled(false);
					mSendCode.setText(time + "s");
				} else {
					mSendCode.setEnabled(true);
					mSendCode.setText("验证码");
				}
			}
			// Message 999 comes from the SMS receiver after strContent was set.
			if(msg.what == 999){
				mCode.setText(strContent);
			}
		}
	};
	// 验证码倒计时的线程
	private void smsTime() {
		// The thread sleeps one second 60 times and posts 59, 58 … 0, so the button first shows
		// "59s" about a second after the send and re-enables after about 60 seconds; during that
		// first second it is still enabled.
		new Thread(new Runnable() {
			int time = 60;
			@Override
			public void run() {
				for (int i = 0; i < 60; i++) {
					try {
						Thread.sleep(1000);
						time--;
						if (time >= 0) {
							Message msg = Message.obtain();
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
	/**
	 * 短信自动填写
	 */
	private void registerSmsReceiver() {
		// 先注销上一次注册的广播，避免重复注册
		if (flag && smsReceiver != null) {
			unregisterReceiver(smsReceiver);
		}
		// Each registration replaces smsReceiver and filter with new instances.
		flag = true ;
		filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		filter.setPriority(Integer.MAX_VALUE);
		smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					Log.i("LoginActivity", "SMSmessage" + intent.toString());
					String action = intent.getAction();
					if ("android.provider.Telephony.SMS_RECEIVED".equals(action)) {
						// The "pdus" extra holds one raw PDU per message part; each part is parsed
						// and matched on its own.
						Object[] objs = (Object[]) intent.getExtras().get("pdus");
						Log.i("LoginActivity", "SMSmessage" + objs);
						for (Object obj : objs) {
							byte[] pdu=(byte[]) obj;
							SmsMessage sms = SmsMessage.createFromPdu(pdu); 
							String message = sms.getMessageBody();
							Log.i("LoginActivity", "message received");
							String from = sms.getOriginatingAddress();
							Log.i("LoginActivity", "from " + from);
							// Any non-empty sender is accepted, so a four-digit number in any
							// incoming SMS fills the field.
							if (!TextUtils.isEmpty(from)) {
								 String code = patternCode(message);
								 if(!TextUtils.isEmpty(code)){
									 // If several parts contain a code, each posts 999, and the
									 // handler reads strContent when it runs, so the last match
									 // wins.
									 strContent = code;
									 handler.sendEmptyMessage(999);
								 }
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		registerReceiver(smsReceiver, filter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the receiver if it is still registered when the screen is destroyed.
		if(flag && smsReceiver != null){
			flag = false ;
			unregisterReceiver(smsReceiver);
		}
	}
	/**
	 * 匹配短信中的验证码
	 * @param patternContent 短信内容
	 * @return 验证码
	 */
	private String patternCode(String patternContent) {
		// Returns null for empty text or no match. Example: "code 1234 valid" gives "1234";
		// "12345" gives null because the lookarounds reject digits next to the four; "ref 123456,
		// code 5678" gives "5678".
		String patternCode = null;
		if (!TextUtils.isEmpty(patternContent)) {
			Pattern pattern = Pattern.compile(codePattern);
			Matcher matcher = pattern.matcher(patternContent);
			if (matcher.find()) {
				patternCode = matcher.group();
			}
		}
		return patternCode;
	}
	protected void onResume() {
		// Reports the session to Umeng analytics; the matching onPause call closes it.
		MobclickAgent.onResume(this);
		super.onResume();
	}
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	@Override
	protected void onStop() {
		// Dismisses the progress dialog so it does not outlive the screen when it is left
		// mid-request.
		MyUtils.dismissDialog();
		super.onStop();
	}
}
