/*
 * Shows the customer's balance screen: a list header with total, available and locked amounts and
 * a withdraw button, above a list of balance log entries. The starting amounts come from the
 * launching Intent, and GetBalanceLogTask then fetches the log. onRestart fetches both the balance
 * and the log again, so values changed on other screens show up on return. The withdraw button
 * runs GetCustomerTask, which opens a withdraw screen or a profile screen depending on whether a
 * verified mobile number exists. A MyUtils progress dialog is shown before each request and
 * dismissed in the task's onPostExecute or in onStop.
 */
package com.dalnovik.mm.product.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovik.mm.R;
import com.dalnovik.mm.adapter.IntegralConvertAdapter;
import com.dalnovik.mm.entity.BackGson;
import com.dalnovik.mm.entity.BackGsons;
import com.dalnovik.mm.entity.BalanceLog;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.utils.Constant;
import com.dalnovik.mm.utils.Fromjson;
import com.dalnovik.mm.utils.MyUtils;
import com.dalnovik.mm.utils.PersonInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceMoneyActivity extends Activity implements View.OnClickListener {

	private ListView listView;
	/**
	 * Backing list for the adapter; it is created in initView and refilled in place by
	 * getBalanceLog.
	 */
	private List<BalanceLog> list;

	// 分页用到的参数
	private int pageindex = 1;
	/**
	 * Nothing in this class changes pageindex or pagesize, so every log request asks for page 1
	 * with 10 entries.
	 */
	private int pagesize = 10;

	private IntegralConvertAdapter adapter;

	private Context context;
	private TextView mRule;
	private String ruleUrl = "https://api.shop.example/api/Help/GetHelp?id=281";
	private TextView mRecord;
	private TextView mBalance;
	private TextView mMoney;
	private TextView mSurplus;
	private TextView mUnderway;
	private TextView mCommit;
	/**
	 * mCanUseMoney is the available amount and lockBal the locked one; the screen shows their sum
	 * as the total, and mCanUseMoney is what gets passed on as the "money" extra.
	 */
	private double mCanUseMoney;
	private double lockBal;
	private ImageView mIvBack;
	private TextView tv_head;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_score);
		context = this;
		initView();
	}

	private void initView() {
		initFind();
		// The dialog is shown only while the activity is not finishing; GetBalanceLogTask
		// dismisses it when the log request returns.
		if (!this.isFinishing()) {
			MyUtils.dialog(this);
		}
		tv_head.setText("我的余额");
		mRule.setText("常见问题");
		mBalance.setText("总金额(元)");
		mBalance.setTextColor(Color.parseColor("#000000"));

		Intent intent = getIntent();
		mCanUseMoney = intent.getDoubleExtra("money", 0.0);
		lockBal = intent.getDoubleExtra("lockBal", 0.0);
		// With extras money=150.0 and lockBal=30.0, surplus shows the formatted 150, underway 30
		// and the total 180; missing extras default to 0.0.
		mSurplus.setText(MyUtils.formatnum((float) mCanUseMoney));
		mUnderway.setText(MyUtils.formatnum((float) lockBal));

		mMoney.setTextColor(Color.parseColor("#3c567a"));
		mMoney.setText(MyUtils
				.formatnum((float) (mCanUseMoney + lockBal)));
		// The cast truncates, so 99.99 becomes 99 and disables the button, while 100.5 becomes 100
		// and enables it. setClickable(false) has to come after initFind, because registering the
		// OnClickListener there makes the view clickable again.
		if ((int) mCanUseMoney < 100) {
			mCommit.setBackgroundColor(Color.parseColor("#eeeeee"));
			mCommit.setClickable(false);
		} else {
			mCommit.setBackgroundColor(Color.parseColor("#90cbf1"));
		}
		mCommit.setText("提现");

		mRecord.setText("操作日志");
		list = new ArrayList<BalanceLog>();
		// Only the log is fetched at creation; the balance is taken from the Intent and is
		// requested from the server only in onRestart.
		new GetBalanceLogTask().execute();
	}

	private void initFind() {
		mIvBack = (ImageView) findViewById(R.id.imageBack);
		tv_head = (TextView) findViewById(R.id.tv_head);
		listView = (ListView) findViewById(R.id.listView1);
		// The header is inflated without a parent and added as a non-selectable list header, so
		// all the summary views are looked up in viewHead and not in the activity layout.
		View viewHead = LayoutInflater.from(context).inflate(
				R.layout.money_lv_head, null);
		mRule = (TextView) viewHead.findViewById(R.id.tv_rule);
		mBalance = (TextView) viewHead.findViewById(R.id.tv_title);
		mMoney = (TextView) viewHead.findViewById(R.id.integral);
		mSurplus = (TextView) viewHead.findViewById(R.id.surplus);
		mUnderway = (TextView) viewHead.findViewById(R.id.underway);
		mCommit = (TextView) viewHead.findViewById(R.id.convert);
		mRecord = (TextView) viewHead.findViewById(R.id.tv_line);
		listView.addHeaderView(viewHead, null, false);

		mIvBack.setOnClickListener(this);
		mRule.setOnClickListener(this);
		mCommit.setOnClickListener(this);
	}

	/**
	 * 返回时操作
	 */
	private void onBack() {
		// The result is set before finish so that a caller waiting for a result receives this
		// code.
		setResult(2002); // resultCode为回传的标记
		finish();
	}

	/**
	 * 在点击手机返回键时操作
	 */
	@Override
	public void onBackPressed() {
		onBack();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_rule:// 常见问题
			intent.setClass(context, HelpDetailActivity.class);
			// 将参数放入Intent内
			intent.putExtra("url", ruleUrl);
			startActivity(intent);
			break;
		case R.id.imageBack:// 返回键
			onBack();
			break;
		case R.id.convert:// 提现
			MyUtils.dialog(this);
			// The cuscode query value comes from the stored PersonInfo; GetCustomerTask dismisses
			// the dialog shown just before this call.
			new GetCustomerTask().execute("https://api.shop.example/api/Customer/GetCustomer?cuscode="
					+ PersonInfo.getPersonInfo().CusCode);
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces the list contents with the parsed entries and installs a new adapter on every call.
	 * Each field is read with a get method, so a missing key throws JSONException partway through
	 * the loop; the list is then left partly filled and the previous adapter stays in place.
	 */
	private void getBalanceLog(JSONArray data) throws JSONException {
		if (list != null) {
			list.clear();
		}
		for (int i = 0; i < data.length(); i++) {
			BalanceLog log = new BalanceLog();
			JSONObject jsonobj = data.getJSONObject(i);
			log.mLogId = jsonobj.getInt("LogId");
			log.mRemark = jsonobj.getString("Remark");
			log.mRelCode = jsonobj.getString("RelCode");
			log.mBalId = jsonobj.getInt("BalId");
			log.mBal = jsonobj.getDouble("Bal");
			log.mType = jsonobj.getInt("Type");
			log.mCreateTime = jsonobj.getString("CreateTime");

			list.add(log);
		}
		adapter = new IntegralConvertAdapter(list, context);
		listView.setAdapter(adapter);
	}

	/**
	 * 通过该方法链接网络，获取用户最新的余额并填充页面
	 * 
	 */
	private class MyMoneyTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			// The query string is appended directly to the base path passed in, so params[0] must
			// not already carry a query.
			return dao.httpGet(params[0] + "?cuscode="
					+ PersonInfo.getPersonInfo().CusCode);
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {

				Fromjson json = new Fromjson();
				BackGson gson = json.jsontostr(result);
				if (gson.success && gson.data != null) {
					JSONObject jsonobj = gson.data;
					// optDouble yields NaN for a missing key, and that NaN then flows into all
					// three displayed amounts.
					mCanUseMoney = jsonobj.optDouble("AcctBal");
					lockBal = jsonobj.optDouble("LockBal");
					mUnderway.setText(MyUtils
							.formatnum((float) lockBal));
					mSurplus.setText(MyUtils
							.formatnum((float) mCanUseMoney));
					mMoney.setText(MyUtils
							.formatnum((float) (mCanUseMoney + lockBal)));
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 通过该方法链接网络，获取用户的余额变动记录，并填充
	 * 
	 */
	private class GetBalanceLogTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread; the URL is built from the current customer code and the
			// fixed paging values.
			String url = Constant.getBalanceLogUrl(PersonInfo
					.getPersonInfo().CusCode, pageindex, pagesize);
			HttpDao dao = new HttpDao();
			return dao.httpGet(url);
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed first so the dialog closes even when the response is empty or fails to
			// parse.
			MyUtils.dismissDialog();
			if (!TextUtils.isEmpty(result)) {

				Fromjson json = new Fromjson();
				BackGsons gson = json.jsonstr(result);
				if (gson.success && gson.data != null) {
					try {
						getBalanceLog(gson.data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 判断是否需要绑定手机号
	 * 
	 */
	private class GetCustomerTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			return dao.httpGet(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			MyUtils.dismissDialog();
			if (!TextUtils.isEmpty(result)) {

				Fromjson json = new Fromjson();
				BackGson gson = json.jsontostr(result);
				if (gson.success && gson.data != null) {
					try {
						String mobile = gson.data.optString("Mobile");
						// getInt throws when MobileValid is absent; the catch below then skips
						// starting any screen.
						int mobileValid = gson.data.getInt("MobileValid");
						Intent intent = new Intent();
						// Only a non-empty mobile with MobileValid equal to 1 leads to the
						// withdraw screen. Any other case opens the user details screen, which
						// also receives the customer name.
						if (!TextUtils.isEmpty(mobile) && mobileValid == 1) {
							intent.setClass(context,
									WithdrawDepositActivity.class);
							intent.putExtra("mobile", mobile);
							// This is the latest available amount, which may have been updated by
							// MyMoneyTask after a restart.
							intent.putExtra("money", mCanUseMoney);
						} else {
							intent.setClass(context, UserMessageActivity.class);
							intent.putExtra("mobile", mobile);
							intent.putExtra("money", mCanUseMoney);
							intent.putExtra("name", gson.data.getString("CusName"));
						}
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onRestart() {
		// Both tasks start independently when the user returns to this screen, and either may
		// finish first.
		new MyMoneyTask().execute("https://api.shop.example/api/Balance/GetBalance");
		new GetBalanceLogTask().execute();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// The analytics agent's onResume and onPause calls are paired to mark when this screen is
		// in the foreground.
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
		// Closes any dialog still showing so it does not stay up after the screen stops.
		MyUtils.dismissDialog();
		super.onStop();
	}
}
