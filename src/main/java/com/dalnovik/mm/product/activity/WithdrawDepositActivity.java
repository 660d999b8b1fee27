/*
 * Lets the user withdraw part of an available balance to a bound bank card. On creation the screen
 * reads the mobile number and balance from the launching intent. It starts BankTask to load the
 * bound card, and watches the amount field to recolour and enable the confirm button. The code
 * button posts the mobile number for an SMS code; on success, a background thread counts down 60
 * seconds through the handler. The confirm button checks the input, then either opens the card
 * screen with request 776 or posts the withdrawal through GetMoneyTask, with bankName shared by
 * the card lookup, the card result and that choice.
 */
package com.dalnovik.mm.product.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnovik.mm.R;
import com.dalnovik.mm.entity.BackGson;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.utils.Fromjson;
import com.dalnovik.mm.utils.MyUtils;
import com.dalnovik.mm.utils.PersonInfo;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 功能描述：余额提现
 */
public class WithdrawDepositActivity extends Activity{

	private String mobile;
	/**
	 * Balance from the launching intent, defaulting to 0; the amount watcher compares typed
	 * amounts against it.
	 */
	private double money;
	private TextView tv_head;
	private ImageView iv_back;
	private TextView tv_BankName;
	private ImageView ic_card;
	private RelativeLayout rl_bankCard;
	private Button btn_code;
	private EditText et_code;
	private TextView tv_timeOfAccount;
	private TextView tv_CanUsebalance;
	private EditText et_money;
	private Button btn_sure;
	private TextView tv_cardNum;
	private TextView tv_change;
	/**
	 * Empty means no card name is known, which sends confirm to the card screen instead of the
	 * withdrawal request.
	 */
	private String bankName="";
	private Context context;
	/**
	 * Captured on the main thread when confirm is pressed and read later by GetMoneyTask on its
	 * worker thread, so both are set before that task starts.
	 */
	private String RefundAmount;
	private String VerificationCode;
	
	/**
	 * Applies countdown ticks on the main thread: a message with what 100 and arg1 above zero
	 * disables the code button and shows the seconds left (arg1 12 shows 12s), while arg1 0
	 * restores the label and re-enables it.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==100){
				int time=msg.arg1;
				if(time>0){
					btn_code.setEnabled(false);
					btn_code.setText(time+"s");
				}else{
					btn_code.setEnabled(true);
					btn_code.setText("验证码");
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_deposit);
		context = WithdrawDepositActivity.this;
		initView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 777 for request 776 updates the name; any other result leaves bankName
		// and the label unchanged.
		if(requestCode==776&&resultCode==777){
			bankName=data.getStringExtra("BankName");
			tv_BankName.setText(bankName);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void initView() {
		initFind();
		tv_head.setText("余额提现");
		Intent intent=getIntent();
		mobile=intent.getStringExtra("mobile");
		money=intent.getDoubleExtra("money", 0);
		// The balance is cast to int before formatting, so a balance of 250.8 passes 250 to
		// formatnum, while the watcher still compares against 250.8.
		tv_CanUsebalance.setText(MyUtils.formatnum((int)money));
		new BankTask().execute();
		TextWatcher watch=new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				if(count==0){
					btn_sure.setBackgroundColor(Color.parseColor("#dddddd"));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty amount gets the active colour, but one above the balance also
				// turns red and makes confirm unclickable: with a balance of 500, typing 600
				// blocks it and 500 allows it. Clearing the field restores grey.
				if(!TextUtils.isEmpty(s)){
					if(Double.parseDouble(s.toString()) > money){
						et_money.setTextColor(Color.RED);
						btn_sure.setClickable(false);
					}else{
						btn_sure.setClickable(true);
						et_money.setTextColor(Color.BLACK);
					}
					btn_sure.setBackgroundColor(Color.parseColor("#90cbf1"));
				}else{
					btn_sure.setBackgroundColor(Color.parseColor("#dddddd"));
				}
			}
		};
		et_money.addTextChangedListener(watch);
		
		initEvent();
	}
	private void initEvent() {
		View.OnClickListener onClick=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.imageBack:
					finish();
					break;
				case R.id.rl_bankCard:
					AlertDialog.Builder  builder=new AlertDialog.Builder(context);
					String message;
					// The dialog wording depends only on whether a card name is currently known.
					if(TextUtils.isEmpty(bankName)){
						message="添加银行？";
					}else{
						message="更换绑定银行卡？";
					}
					builder.setMessage(message);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(context,BackCardActivity.class);
							startActivityForResult(intent,776);					
						}
					});
					builder.setNegativeButton("取消", null);
					builder.show();
					break;
				case R.id.btn_test://验证码
					getSmsCode();
					break;
				case R.id.btn_sure://确定
					RefundAmount = et_money.getText().toString();
					VerificationCode = et_code.getText().toString();
					// Checks run in order (amount present, code present, minimum of 100), and the
					// first failure toasts and stops, so an amount of 80 with a code filled in
					// reports the minimum.
					if(TextUtils.isEmpty(RefundAmount)){
						MyUtils.toast("请填写提现金额");
						return ;
					}
					if(TextUtils.isEmpty(VerificationCode)){
						MyUtils.toast("请输入短信验证码");
						return ;
					}
					if(Double.parseDouble(RefundAmount) < 100){
						MyUtils.toast("最低提现100元");
						return ;
					}
					// The progress dialog opens before either branch; GetMoneyTask closes it on
					// reply, and onStop closes it when the card screen covers this one.
					MyUtils.dialog(WithdrawDepositActivity.this);
					if(TextUtils.isEmpty(bankName)||bankName.equals("添加银行？")){
						Intent intent = new Intent(context,BackCardActivity.class);
						startActivityForResult(intent,776);
					}else{
						new GetMoneyTask().execute("https://api.sample-health.example/api/Balance/AcctApplication");
					}
					break;
				default:
					break;
				}
			}
		};
		iv_back.setOnClickListener(onClick);
		rl_bankCard.setOnClickListener(onClick);
		btn_sure.setOnClickListener(onClick);
		btn_code.setOnClickListener(onClick);
	}
	private void initFind() {
		tv_head=(TextView) findViewById(R.id.tv_head);
		iv_back=(ImageView) findViewById(R.id.imageBack);
		tv_BankName=(TextView) findViewById(R.id.tv_bankName);
		tv_timeOfAccount=(TextView) findViewById(R.id.tv_timeOfAccount);
		tv_cardNum=(TextView) findViewById(R.id.tv_cardNum);
		ic_card=(ImageView) findViewById(R.id.ic_card);
		tv_CanUsebalance=(TextView) findViewById(R.id.tv_CanUsebalance);
		et_money=(EditText) findViewById(R.id.et_money);
		btn_sure=(Button) findViewById(R.id.btn_sure);
		rl_bankCard=(RelativeLayout) findViewById(R.id.rl_bankCard);
		btn_code=(Button) findViewById(R.id.btn_test);
		et_code=(EditText) findViewById(R.id.et_test);
		tv_change=(TextView) findViewById(R.id.tv_change);
	}
	/**
	 * 获取短信验证码
	 */
	public void getSmsCode() {
		// The dialog opened here is closed in onPostExecute whatever the response is.
		MyUtils.dialog(WithdrawDepositActivity.this);
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				HttpDao dao=new HttpDao();
				String[] name={"mobile"};
				String[] values={mobile};
				return dao.httpPost(params[0], name, values);
			}

			@Override
			protected void onPostExecute(String result) {
				MyUtils.dismissDialog();
				if(!TextUtils.isEmpty(result)){
					Fromjson json = new Fromjson();
					BackGson gson = json.jsontostr(result);
					if(!TextUtils.isEmpty(gson.msg)){
						MyUtils.toast(gson.msg);
					}
					// Only a successful send starts the countdown: the loop sleeps one second per
					// pass and posts 59 down to 0, so the button is re-enabled after about a
					// minute.
					if(gson.success){
						//60秒倒计时
						new Thread(new Runnable() {
							
							int time = 60;
							@Override
							public void run() {
								for (int i = 0; i < 60; i++) {
									try {
										Thread.sleep(1000);
										time--;
										if(time>=0){
											Message msg=Message.obtain();
											msg.what=100;
											msg.arg1=time;
											handler.sendMessage(msg);
										}
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}).start();
					}
				}
			}
		}.execute("https://api.sample-health.example/api/CCPSMS/SendCaptchaSMS");
	}
	
	
	
	@Override
	protected void onResume() {
		// Analytics session tracking is paired with onPause so each visible period is recorded.
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	@Override
	protected void onStop() {
		// Closes any progress dialog still showing when the screen stops.
		MyUtils.dismissDialog();
		super.onStop();
	}
	
	private class BankTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			// The customer code comes from the shared PersonInfo and is appended as a query
			// parameter.
			return dao.httpGet("https://api.sample-health.example/api/MyBank/Get?CusCode=" + PersonInfo.getPersonInfo().CusCode);
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				Fromjson json = new Fromjson();
				BackGson gson = json.jsontostr(result);
				// Views are updated only when the reply carries a data object; otherwise the
				// labels from the layout stay as they are.
				if(gson.data!=null){
					bankName=gson.data.optString("BankName");
					String bankNum = gson.data.optString("BankNum");
					if(!TextUtils.isEmpty(bankNum)){
						tv_cardNum.setVisibility(View.VISIBLE);
						// Only the last four digits are displayed, so a card number ending in 1234
						// shows as 尾号1234储蓄卡.
						String substring = bankNum.substring(bankNum.length()-4,bankNum.length());
						tv_cardNum.setText("尾号"+substring+"储蓄卡");
					}else{
						tv_cardNum.setVisibility(View.GONE);
					}
					// An empty name shows the add-card state and hides the change label; a known
					// name shows the card icon and the name.
					if(TextUtils.isEmpty(bankName)){
						tv_change.setVisibility(View.GONE);
						tv_BankName.setText("添加银行");
						ic_card.setBackgroundResource(R.drawable.append);
					}else{
						tv_change.setVisibility(View.VISIBLE);
						ic_card.setBackgroundResource(R.drawable.back_card);
						tv_BankName.setText(bankName);
					}
				}
			}
			super.onPostExecute(result);
		}
		
	}
	private class GetMoneyTask extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			// Names pair with values by index, so both arrays must keep the same order.
			String[] name={"cuscode","VerificationCode","VRefundAmount"};
			String[] values = {PersonInfo.getPersonInfo().CusCode,VerificationCode,RefundAmount};
			HttpDao dao = new HttpDao();
			return dao.httpPost(params[0],name, values);
		}
		@Override
		protected void onPostExecute(String result) {
			MyUtils.dismissDialog();
			if(!TextUtils.isEmpty(result)){
				Fromjson json = new Fromjson();
				BackGson gson = json.jsontostr(result);
				// Success closes the screen, and the server message is toasted whether or not the
				// withdrawal succeeded.
				if(gson.success){
					finish();
				}
				if(!TextUtils.isEmpty(gson.msg)){
					MyUtils.toast(gson.msg);
				}
			}
			super.onPostExecute(result);
		}
	}
}
