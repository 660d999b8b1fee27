/*
 * Lists the customer's orders in a pull-to-refresh list with three tabs (all, waiting and already)
 * and pages through the results. A tab switch clears the shared list and resets page, and a return
 * to the activity starts a new list. GetMyOrderAsyncTask then fetches one page with an HTTP GET
 * and, on the main thread, reads the page count from the reply, appends the parsed orders,
 * rebuilds the adapter over the whole list and advances page. Pulling from the end fetches the
 * next page of the current tab until page passes pageCount. The click handlers, the refresh
 * listener, onStop and the task share page, pageCount, tab, list and ordertask, and a tab switch
 * cancels the running task before it starts a new one.
 */
package com.dalnovik.mm.product.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalnovik.mm.R;
import com.dalnovik.mm.activity.MainActivity;
import com.dalnovik.mm.adapter.MyOrderAdapter;
import com.dalnovik.mm.entity.BackGsons;
import com.dalnovik.mm.entity.MyOrder;
import com.dalnovik.mm.entity.PersonData;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.utils.Constant;
import com.dalnovik.mm.utils.Fromjson;
import com.dalnovik.mm.utils.MyUtils;
import com.dalnovik.mm.utils.PersonInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_back;
	private TextView tv_head;
	private PullToRefreshListView lv_order;
	private LinearLayout rl_null;
	private Button btn_stroll;
	private PersonData persondata;
	private String allUrl;
	private String waitUrl;
	private String alreadyUrl;
	private int page = 1;
	private int pagesize = 10;
	/**
	 * list holds the orders of every page loaded for the current tab; tab switches clear it and
	 * init replaces it.
	 */
	private List<MyOrder> list;
	MyOrderAdapter orderAdapter;
	private LinearLayout mLlayoutAllOrder;
	private LinearLayout mLlayoutWaitOrder;
	private LinearLayout mLlayoutAlreadyOrder;
	private View mViewAll;
	private View mViewWait;
	private View mViewAlready;
	/**
	 * ordertask holds the latest task so that onStop and tab switches can cancel it.
	 */
	GetMyOrderAsyncTask ordertask;
	private String nextPageUrl;
	/**
	 * pageCount is the page count read from the server's "other" field. Paging stops once page goes
	 * past it.
	 */
	private int pageCount;
	/**
	 * tab is the selected tab, 0, 1 or 2. It is the last argument to getMyOrder when later pages are
	 * loaded.
	 */
	int tab = 0;
	/**
	 * Closes the refresh spinner from a later message on the main looper; it is used when a pull
	 * finds no page left to fetch, instead of calling onRefreshComplete inside onRefresh itself.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			lv_order.onRefreshComplete();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, which installs the window's
		// content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order);
		// These URLs are built once and always fetch page 1 of each tab. Later pages use nextPageUrl.
		allUrl = Constant.getMyOrder(mContext, page, pagesize, 0);
		waitUrl = Constant.getMyOrder(mContext, page, pagesize, 1);
		alreadyUrl = Constant.getMyOrder(mContext, page, pagesize, 2);

		initView();
	}

	@Override
	protected void initFind() {
		tv_head = (TextView) findViewById(R.id.tv_head);
		iv_back = (ImageView) findViewById(R.id.imageBack);
		lv_order = (PullToRefreshListView) findViewById(R.id.lv_order);
		rl_null = (LinearLayout) findViewById(R.id.rl_null);
		btn_stroll = (Button) findViewById(R.id.btn_stroll);

		mLlayoutAllOrder = (LinearLayout) findViewById(R.id.layout_all_order);
		mLlayoutWaitOrder = (LinearLayout) findViewById(R.id.layout_wait_order);
		mLlayoutAlreadyOrder = (LinearLayout) findViewById(R.id.layout_already_order);

		mViewAll = findViewById(R.id.all_order);
		mViewWait = findViewById(R.id.wait_order);
		mViewAlready = findViewById(R.id.already_order);

		mLlayoutAllOrder.setOnClickListener(this);
		mLlayoutWaitOrder.setOnClickListener(this);
		mLlayoutAlreadyOrder.setOnClickListener(this);

		// Only the All indicator is shown at start, matching tab = 0.
		mViewAll.setVisibility(View.VISIBLE);

		iv_back.setOnClickListener(this);
		btn_stroll.setOnClickListener(this);

		// 进来时，“全部”是被禁用状态
		mLlayoutAllOrder.setEnabled(false);
	}

	@Override
	protected void initData() {
		init();
	}

	@Override
	protected void onRestart() {
		// onStop reset page to 1, so returning starts a new empty list and reloads the first page
		// of the chosen tab.
		init();
		super.onRestart();
	}

	private void init() {
		// init is shared by initData and onRestart. It makes a new list instead of clearing the
		// old one and requests the stored page-1 URL of the current tab, so the tab chosen before
		// leaving is kept. The dialog it opens is closed by the task's onPostExecute or by onStop.
		MyUtils.ishaveNetwork(mContext);
		if (!isFinishing())
			MyUtils.dialog(MyOrderActivity.this);
		tv_head.setText("我的订单");
		persondata = PersonInfo.getPersonInfo();
		list = new ArrayList<MyOrder>();
		// Restores the load labels in case the previous load reached the last page.
		setPullMode();
		ordertask = new GetMyOrderAsyncTask("");
		ordertask.execute(tab == 1 ? waitUrl : tab == 2 ? alreadyUrl : allUrl);

	}

	@Override
	public void onBackPressed() {
		// Back, like the back image, reopens MainActivity with CLEAR_TOP and the pager extra set
		// to "3", then finishes this activity.
		Intent intent = new Intent(mContext, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("pager", "3");
		startActivity(intent);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void initEvent() {
		lv_order.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// page is the next page to fetch. For example, with pageCount = 3, after pages 1 to 3
				// have loaded page is 4, and a pull only closes the spinner.
				if (page <= pageCount) {
					nextPageUrl = Constant.getMyOrder(mContext, page, pagesize, tab);
					ordertask = new GetMyOrderAsyncTask("");
					ordertask.execute(nextPageUrl);
				} else {
					handler.sendMessage(handler.obtainMessage());
				}
			}
		});

	}

	@Override
	protected void onStop() {
		MyUtils.dismissDialog();
		page = 1;
		if (ordertask != null) {
			// cancel(true) interrupts the running GET. AsyncTask does not run onPostExecute for a
			// cancelled task, so no stale page is appended to the list after the user comes back.
			ordertask.cancel(true);
		}
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageBack:
			Intent intent = new Intent(mContext, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("pager", "3");
			startActivity(intent);
			finish();
			break;
		case R.id.layout_all_order:
			mLlayoutAllOrder.setEnabled(false);
			mLlayoutWaitOrder.setEnabled(true);
			mLlayoutAlreadyOrder.setEnabled(true);
			setPullMode();
			// Each tab switch clears the list, resets page to 1, sets tab and cancels the running
			// task before it starts a new one. This keeps results from two tabs from mixing.
			if (list != null)
				list.clear();
			page = 1;
			lv_order.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			tab = 0;
			rl_null.setVisibility(View.GONE);
			mViewAll.setVisibility(View.VISIBLE);
			mViewWait.setVisibility(View.GONE);
			mViewAlready.setVisibility(View.GONE);
			if (ordertask != null) {
				ordertask.cancel(true);
			}
			ordertask = new GetMyOrderAsyncTask("");
			ordertask.execute(allUrl);

			break;
		case R.id.layout_wait_order:
			mLlayoutAllOrder.setEnabled(true);
			mLlayoutWaitOrder.setEnabled(false);
			mLlayoutAlreadyOrder.setEnabled(true);
			setPullMode();
			if (list != null)
				list.clear();
			page = 1;
			tab = 1;
			rl_null.setVisibility(View.GONE);
			mViewAll.setVisibility(View.GONE);
			mViewWait.setVisibility(View.VISIBLE);
			mViewAlready.setVisibility(View.GONE);
			if (ordertask != null) {
				ordertask.cancel(true);
			}
			ordertask = new GetMyOrderAsyncTask("");
			ordertask.execute(waitUrl);
			break;
		case R.id.layout_already_order:
			mLlayoutAllOrder.setEnabled(true);
			mLlayoutWaitOrder.setEnabled(true);
			mLlayoutAlreadyOrder.setEnabled(false);
			setPullMode();
			if (list != null)
				list.clear();
			page = 1;
			tab = 2;
			rl_null.setVisibility(View.GONE);
			mViewAll.setVisibility(View.GONE);
			mViewWait.setVisibility(View.GONE);
			mViewAlready.setVisibility(View.VISIBLE);
			if (ordertask != null) {
				ordertask.cancel(true);
			}
			ordertask = new GetMyOrderAsyncTask("");
			ordertask.execute(alreadyUrl);
			break;
		case R.id.btn_stroll:

			// Unlike the back image, this opens MainActivity without the pager extra and does not
			// call finish.
			Intent intent2 = new Intent(mContext, MainActivity.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent2);
			break;
		default:
			break;
		}

	}

	class GetMyOrderAsyncTask extends AsyncTask<String, String, String> {
		String flag;

		public GetMyOrderAsyncTask(String flag) {
			this.flag = flag;
		}

		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			return dao.httpGet(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// The spinner and dialog are closed first, so they close even when the reply is empty
			// or unsuccessful.
			lv_order.onRefreshComplete();
			MyUtils.dismissDialog();
			if (!TextUtils.isEmpty(result)) {
				Fromjson json = new Fromjson();
				BackGsons gson = json.jsonstr(result);
				if (gson.success) {
					String other = gson.other;
					// other must hold an integer string; Integer.parseInt throws
					// NumberFormatException for anything else, null included.
					pageCount = Integer.parseInt(other);
					Log.d("result", "***other:" + other);
					// 没有更多了
					if (page >= pageCount) {
						lv_order.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
						ILoadingLayout proxy = lv_order.getLoadingLayoutProxy(false, true);
						proxy.setPullLabel("没有更多了");
						proxy.setRefreshingLabel("没有更多了");
						proxy.setReleaseLabel("没有更多了");
					}
					if (null != gson.data && gson.data.length() > 0) {
						for (int i = 0; i < gson.data.length(); i++) {
							MyOrder order = new MyOrder();
							JSONObject jsonobj;
							try {
								// A row with a missing or mistyped required field throws and is
								// skipped, while PayTypeCode is read with optString, so its
								// absence does not drop the row.
								jsonobj = gson.data.getJSONObject(i);
								order.mOrderCode = jsonobj.getString("OrderCode");
								order.mStatusMsg = jsonobj.getString("StatusMsg");
								order.mPayConCode = jsonobj.getInt("PayConCode");
								order.mOrderDate = jsonobj.getString("OrderDate");
								order.mNetAmt = jsonobj.getDouble("NetAmt");
								order.mOrderSubList = jsonobj.getJSONArray("OrderSubList");
								order.mPayTypeCode = jsonobj.optString("PayTypeCode");
								order.mPostage = jsonobj.getInt("Postage");
								order.mStatus = jsonobj.getInt("Status");
								list.add(order);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						lv_order.setVisibility(View.VISIBLE);
						// Each page builds a new adapter over the whole accumulated list.
						// setSelection then scrolls to the first row of the page just added: after
						// page 2 with pagesize 10 the selection is (2 - 1) * 10 = 10, the eleventh
						// row.
						orderAdapter = new MyOrderAdapter(mContext, list, MyOrderActivity.this);
						lv_order.setAdapter(orderAdapter);
						ListView listView = lv_order.getRefreshableView();
						listView.setSelection((page - 1) * pagesize);
						Log.d("aaaaaaaaaaa", page + "*********" + pagesize);
						// page now names the next page to fetch, which is what onRefresh compares
						// with pageCount.
						page++;
					}
					// The toast appears only when data is null after an earlier page loaded; an
					// empty array after page 1 shows nothing.
					if (page > 1 && null == gson.data) {
						Toast.makeText(mContext, "没有更多了", 800).show();
					}
					// The placeholder shows only when the whole tab has no orders, not when a
					// later page comes back empty.
					if (list.size() <= 0) {
						lv_order.setVisibility(View.GONE);
						rl_null.setVisibility(View.VISIBLE);
					}
				} 
			} 
			super.onPostExecute(result);
		}
	}

	/**
	 * Sets pull-from-end with the load labels, undoing the no-more labels the task may have set;
	 * it does nothing while lv_order is null.
	 */
	public void setPullMode() {
		if (lv_order != null) {

			lv_order.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			ILoadingLayout proxy = lv_order.getLoadingLayoutProxy(false, true);
			proxy.setPullLabel("上拉可加载...");
			proxy.setRefreshingLabel("正在加载...");
			proxy.setReleaseLabel("释放可加载...");
		}
	}

	@Override
	protected void onDestroy() {
		// System.gc only asks the VM to run a collection.
		System.gc();
		super.onDestroy();
	}
}
