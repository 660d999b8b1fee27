/*
 * Shows the wallet screen, whose rows open coupon-code, bank-card, points, ticket and balance
 * screens, and fills in the ticket count and account balance from two GET requests keyed on the
 * signed-in customer's CusCode. initView shows the loading dialog and starts both tasks.
 * MyMoneyTask closes the dialog and stores the balance values that the balance row later passes
 * on. Screens opened with request code 2001 that finish with result 2002 cause both requests to
 * run again.
 */
package com.dalnovik.mm.product.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnovik.mm.R;
import com.dalnovik.mm.entity.Account;
import com.dalnovik.mm.entity.BackGson;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.utils.Fromjson;
import com.dalnovik.mm.utils.MyUtils;
import com.dalnovik.mm.utils.PersonInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 钱包账户
 */
public class MyWalletActivity extends Activity implements View.OnClickListener {
	private ImageView ivBack;
	private TextView  tv_head;
	private RelativeLayout mLayoutYouHuiMa;
	private RelativeLayout mLayoutBankCard;
	private RelativeLayout mLayoutIntegral;
	private RelativeLayout mLayoutTicket;
	private RelativeLayout mLayoutBalanceMoney;
	
	private Context context;
	private TextView   mIntegral;
	private TextView   mTicket;
	private TextView   mBalanceMoney;
	/**
	 * Stays 0.0 until a balance response sets it; sent to BalanceMoneyActivity as the "money"
	 * extra.
	 */
	private double     userMoney = 0.0;
	/**
	 * Sent to BalanceMoneyActivity as the "lockBal" extra; also 0.0 until the balance response
	 * arrives.
	 */
	private double     lockBal = 0.0;
	
	private ArrayList<Account> accountlist ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		this.context = this;

		initView();
	}

	/**
	 * 初始化布局，事件
	 */
	private void initView() {

		initFind();
		// The dialog is shown only while the activity is not finishing.
		if(!isFinishing())
		MyUtils.dialog(this);
		tv_head.setText("我的钱包");
		
		// Both requests run at once; only MyMoneyTask dismisses the dialog, so it stays up until
		// the balance reply arrives or the screen stops.
		new AccountNumTask().execute();
		new MyMoneyTask().execute("https://api.shop.example/api/Balance/GetBalance");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this request/result pair reloads; the coupon-code, ticket and balance rows start
		// their screens with 2001, while the bank-card and points rows do not ask for a result. No
		// dialog is shown for this reload.
		if (requestCode == 2001 && resultCode == 2002) {
			new AccountNumTask().execute();
			new MyMoneyTask().execute("https://api.shop.example/api/Balance/GetBalance");
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initFind() {
		ivBack = (ImageView) findViewById(R.id.imageBack);
		tv_head = (TextView) findViewById(R.id.tv_head);
		
		mLayoutYouHuiMa = (RelativeLayout) findViewById(R.id.you_hui_ma);
		mLayoutBankCard = (RelativeLayout) findViewById(R.id.back_card);
		mLayoutIntegral = (RelativeLayout) findViewById(R.id.integral);
		mLayoutTicket = (RelativeLayout) findViewById(R.id.ticket);
		mLayoutBalanceMoney = (RelativeLayout) findViewById(R.id.balance_money);
		mIntegral = (TextView) findViewById(R.id.textView2);
		mTicket = (TextView) findViewById(R.id.textView4);
		mBalanceMoney = (TextView) findViewById(R.id.textView6);
		
		mLayoutYouHuiMa.setOnClickListener(this);
		mLayoutBankCard.setOnClickListener(this);
		mLayoutIntegral.setOnClickListener(this);
		mLayoutTicket.setOnClickListener(this);
		mLayoutBalanceMoney.setOnClickListener(this);
		ivBack.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// A fresh Intent is built on every click; each case only sets its target class and, for
		// the balance row, the two balance extras.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.imageBack://返回
			finish();
			break;
		case R.id.you_hui_ma://优惠码兑换
			intent.setClass(context, ConversionActivity.class);
			startActivityForResult(intent, 2001);
			break;
		case R.id.back_card://退款返回银行审核状态页面
			intent.setClass(context, BackCardActivity.class);
			startActivity(intent);
			break;
		case R.id.integral:
			intent.setClass(context, MyScoreActivity.class);
			startActivity(intent);
			break;
		case R.id.ticket:
			intent.setClass(context, AccountActivity.class);
			startActivityForResult(intent, 2001);
			break;
		case R.id.balance_money:
			intent.setClass(context, BalanceMoneyActivity.class);
			intent.putExtra("lockBal", lockBal);
			intent.putExtra("money", userMoney);
			startActivityForResult(intent, 2001);
			break;
		default:
			break;
		}
	}
	

	@Override
	protected void onResume() {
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
		// Closes a still-showing loading dialog when the screen is hidden before the balance reply
		// arrives.
		MyUtils.dismissDialog();
		super.onStop();
	}

	private class AccountNumTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			return dao.httpGet("https://api.shop.example/api/Account/Count?cuscode="+PersonInfo.getPersonInfo().CusCode);
		}
		@Override
		protected void onPostExecute(String result) {
			// An empty or null reply, or one without success, leaves the ticket text as set in the
			// layout.
			if (!TextUtils.isEmpty(result)) {
				Fromjson json = new Fromjson();
				BackGson gson = json.jsontostr(result);
				if (gson.success) {
					if(gson.other!=null)
						mTicket.setText(gson.other); //张券号
				}
			}
			super.onPostExecute(result);
		}
	}
	
	private class MyMoneyTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			// params[0] is the base URL given by the caller; the customer code is appended as the
			// only query value.
			return dao.httpGet(params[0] + "?cuscode="
					+ PersonInfo.getPersonInfo().CusCode);
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("result", "result" + result);
			
			// Dismissed first, before any check, so the dialog closes even when the reply is empty
			// or unsuccessful.
			MyUtils.dismissDialog();
			if (!TextUtils.isEmpty(result)) {
				Fromjson json = new Fromjson();
				BackGson gson = json.jsontostr(result);
				if (gson.success) {
					if(gson.data!=null){
						JSONObject jsonobj = gson.data;
						// optDouble returns NaN when the key is missing or not numeric, and that
						// NaN is then stored and passed to the balance screen.
						userMoney = jsonobj.optDouble("AcctBal"); //钱包余额
						lockBal = jsonobj.optDouble("LockBal");
						// The balance is narrowed to float before formatting, so only the float
						// precision of AcctBal is shown.
						mBalanceMoney.setText(MyUtils.formatnum((float) userMoney));
						
					}
					
				}
			}
			
		}
	}

}
