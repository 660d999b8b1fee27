/*
 * Lists the customer's accounts (coupons), split into two status tabs and loaded page by page from
 * the server as the user scrolls to the bottom. The amount due arrives in the launching intent.
 * Tapping an account that is in normal status and whose minimum order amount the payment covers
 * returns its balance, code and pay-type name with result code 2002. Leaving without a choice
 * returns zeros under the same code. The list, page counters and current tab status are shared
 * between the click handlers, the scroll listener and `AccountTask`.
 */
package com.dalnovik.mm.product.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovik.mm.R;
import com.dalnovik.mm.adapter.AccountAdapter;
import com.dalnovik.mm.entity.Account;
import com.dalnovik.mm.entity.BackGsons;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.utils.Fromjson;
import com.dalnovik.mm.utils.MyUtils;
import com.dalnovik.mm.utils.PersonInfo;

import java.util.ArrayList;

/**选择账户*/
public class AccountActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_back;
	private TextView tv_head;
	private TextView tv_rule;
	/**
	 * Accumulates every page loaded for the current tab; switching tabs clears it.
	 */
	private ListView lv_account;// 支付方式列表
	/* 账户列表 */
	private ArrayList<Account> accountlist = new ArrayList<Account>();

	private LinearLayout mLayoutUsable;
	private View mViewUsable;
	private LinearLayout mLayoutUsed;
	private View mViewUsed;
	private TextView tv_null;
	/**
	 * 1-based page index sent to the server; it rises by one per scroll load.
	 */
	private int pageindex = 1;// 起始页
	private int pagesize = 10;// 每页条数
	/**
	 * Page count reported by the server in `other`; 0 until the first reply, which blocks scroll
	 * loading.
	 */
	private int totalPage = 0;
	/**
	 * 1 or 2, chosen by the tab; scroll loads use it to stay on the current tab.
	 */
	private int status = 1;// 当前标签的账户状态
	boolean flag = false;
	/**
	 * Amount due from the launching intent. 0 means no amount was passed, and then no account can
	 * be chosen.
	 */
	private double totalAmount;// 支付金额
	private LinearLayout ll_ticket;
	private String ruleUrl="https://api.shop.example/api/Help/GetHelp?id=282";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_account);
		initView();
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initFind() {
		lv_account = (ListView) findViewById(R.id.lv_account);// 选择账户列表
		tv_head = (TextView) findViewById(R.id.tv_head);// 标题
		iv_back = (ImageView) findViewById(R.id.imageBack);// 返回
		tv_null=(TextView) findViewById(R.id.tv_null);//暂无数据
		mLayoutUsable = (LinearLayout) findViewById(R.id.layout_stay_comment);
		mViewUsable = findViewById(R.id.stay_comment);
		ll_ticket=(LinearLayout) findViewById(R.id.ll_ticket);
		tv_rule=(TextView) findViewById(R.id.tv_rule);
		mLayoutUsable.setOnClickListener(this);
		mLayoutUsed = (LinearLayout) findViewById(R.id.layout_already_comment);
		mViewUsed = findViewById(R.id.already_comment);
		mLayoutUsed.setOnClickListener(this);
	}

	/**
	 * A nonzero amount hides `ll_ticket`, e.g. 58.0 hides it while a missing extra (0) keeps it.
	 */
	@Override
	protected void initData() {
		tv_head.setText("优惠券");
		MyUtils.ishaveNetwork(mContext);
		// 应付金额
		totalAmount = getIntent().getDoubleExtra("totalAmount", 0d);
		//单品支付--隐藏红包
		if (totalAmount!=0) {
			ll_ticket.setVisibility(View.GONE);
		}
		// 访问接口
		new AccountTask(1).execute();
	}

	/**
	 * Result code 2002 with `payAccount` 0 and `accountCode` 0 tells the caller no account was
	 * selected.
	 */
	private void onBack() {
		Intent intent = new Intent();
		intent.putExtra("payAccount", 0d); // 发送刷新余额
		intent.putExtra("accountCode", 0);// 用于判断选中哪个账户
		setResult(2002, intent);
		finish();
	}

	/**
	 * `onBack` already calls `finish()` after setting the result.
	 */
	@Override
	public void onBackPressed() {
		onBack();
		super.onBackPressed();
	}

	@Override
	protected void initEvent() {
		tv_rule.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(mContext,HelpDetailActivity.class);
				intent.putExtra("url", ruleUrl);
				startActivity(intent);
				
			}
		});
		// 账户列表点击事件
		lv_account.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Rows that fail the checks below are ignored, so the screen stays open.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int headercount = lv_account.getHeaderViewsCount();
				// Maps the row to `accountlist` by removing header rows, e.g. position 3 with one
				// header gives index 2.
				int i = position - headercount;
				/* 账户使用：支付满额&&状态为 “正常” */
				if ((totalAmount != 0.0)
						&& (totalAmount - accountlist.get(i).mMinOrderAmt) >= 0.0
						&& (accountlist.get(i).mStatus == 1)) {
					// 单品支付最小订单金额
					Intent intent = new Intent();
					// 账户金额
					intent.putExtra("payAccount", accountlist.get(i).mAcctBal);
					// 账户代码
					intent.putExtra("accountCode", accountlist.get(i).mAcctCode);
					// 支付单名称
					intent.putExtra("payTypeName",
							accountlist.get(i).mPayTypeName);
					setResult(2002, intent);
					finish();
				}
			}
		});
		// Loads the next page when the last row becomes visible and more pages remain. Example:
		// totalPage 3 and pageindex 1 fetch page 2, then page 3, after which 3 > 3 fails and
		// loading stops.
		lv_account.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int lastPosition = lv_account.getLastVisiblePosition();
				// 1-based count of rows shown up to the last visible one; it equals
				// `totalItemCount` exactly when the bottom row is on screen.
				int count = lastPosition + 1;
				Log.d("AccountActivity", totalItemCount + "--onScroll---"
						+ (lastPosition + 1) + "---" + firstVisibleItem + "---"
						+ lv_account.getHeaderViewsCount());
				Log.d("AccountActivity", "totalPage:" + totalPage);
				Log.d("AccountActivity", "pageindex:" + pageindex);
				if (totalPage > 1 && totalPage > pageindex) {
					// 滑到底部时加载下一页
					// One page at a time: the callback repeats while the last row shows.
					if (count == totalItemCount && (task == null || task.getStatus() == AsyncTask.Status.FINISHED)) {
						pageindex++;
						task = new AccountTask(status);
						task.execute();
					}
				}
			}
		});
		// Returning false lets the touch continue to other handlers. `onBack` finishes on the
		// first touch event.
		iv_back.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onBack();
				return false;
			}
		});
	}

	/** 查询账户信息 */
	private AccountTask task;

	/**
	 * `listStatus` is fixed when the task is built, while `pageindex` and `pagesize` are read from
	 * the activity as the request starts.
	 */
	private class AccountTask extends AsyncTask<String, String, String> {
		int listStatus;

		public AccountTask(int listStatus) {
			this.listStatus = listStatus;
		}

		@Override
		protected String doInBackground(String... params) {
			// Requires a logged-in customer: `PersonInfo.getPersonInfo()` must not be null here.
			HttpDao dao = new HttpDao();
			return dao
					.httpGet("https://api.shop.example/api/Account/GetList?cuscode="
							+ PersonInfo.getPersonInfo().CusCode
							+ "&status="
							+ listStatus
							+ "&pageindex="
							+ pageindex
							+ "&pagesize=" + pagesize);
		}

		/**
		 * An empty reply or `success` false leaves the list and the empty label unchanged.
		 */
		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				// result为json串
				Fromjson json = new Fromjson();
				// 用解析json类解析json
				BackGsons gson = json.jsonstr(result);
				if (gson.success) {
					if (gson.data != null) {
						// Without a page count in `other`, the reply is treated as having no data
						// and `totalPage` stays unchanged.
						if (!TextUtils.isEmpty(gson.other)) {
							// totalPage---总页数
							totalPage = Integer.parseInt(gson.other);
							// 解析账户列表
							ArrayList<Account> list = json.getAccount(gson.data);
							// Appends rather than replaces, so page 2 follows page 1 in the same
							// list.
							accountlist.addAll(list);

							// A fresh adapter is set on every page. It also gets `totalAmount`,
							// which it can use to judge each account against the amount due.
							AccountAdapter adapter = new AccountAdapter(
									mContext, accountlist, totalAmount);
							lv_account.setAdapter(adapter);
						} else {
							tv_null.setVisibility(View.VISIBLE);
						}
						//无数据显示
						if (accountlist.size()<=0) {
							tv_null.setVisibility(View.VISIBLE);
						}else {
							tv_null.setVisibility(View.GONE);
						}
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Each tab switch clears the list, resets paging to page 1 with no known page count, cancels
	 * any scroll load and fetches page 1 for the new status.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_stay_comment:
			//刷新数据
			if(accountlist.size()>0){
				accountlist.clear();
			}
			mViewUsable.setVisibility(View.VISIBLE);
			mViewUsed.setVisibility(View.GONE);
			status = 1;
			pageindex = 1;
			totalPage = 0;
			// Only scroll-started loads are stored in `task`; tab and initial loads are not
			// tracked here.
			if (task != null) {
				task.cancel(true);
			}
			new AccountTask(1).execute();
			break;
		// Same steps as the first tab, with status 2.
		case R.id.layout_already_comment:
			if(accountlist.size()>0){
				accountlist.clear();
			}
			mViewUsable.setVisibility(View.GONE);
			mViewUsed.setVisibility(View.VISIBLE);
			status = 2;
			pageindex = 1;
			totalPage = 0;
			if (task != null) {
				task.cancel(true);
			}
			new AccountTask(2).execute();
			break;
		}

	}
}
