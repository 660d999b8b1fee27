/*
 * Shows one order's details. initData reads the order code from the launching intent, builds the
 * detail URL and runs OrderDetailAsyncTask. That task fetches JSON off the main thread, copies
 * address, codes, status and amounts into fields through setView, then writes those fields to the
 * views. The same task reruns on onRestart and after a successful cancel, so the screen always
 * reloads from the server instead of being patched locally. Paying goes through getPayType or the
 * chooser dialog into PayRequestTask, which hands the server's reply to the WeChat or Alipay
 * helper named by PayTypeCode.
 */
package com.dalnovik.mm.product.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovik.mm.R;
import com.dalnovik.mm.adapter.OrderProductAdapter;
import com.dalnovik.mm.adapter.OrderSuccessAdapter;
import com.dalnovik.mm.entity.BackGson;
import com.dalnovik.mm.entity.OrderOpt;
import com.dalnovik.mm.entity.PersonData;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.utils.ALiPay;
import com.dalnovik.mm.utils.Constant;
import com.dalnovik.mm.utils.Fromjson;
import com.dalnovik.mm.utils.MyUtils;
import com.dalnovik.mm.utils.PersonInfo;
import com.dalnovik.mm.wxapi.WXGetPayReq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderDetailActivity extends BaseActivity {

	private ImageView iv_back;
	private TextView tv_head;
	private TextView tv_username, tv_mobile, tv_address, tv_order_code,
			tv_pay_code, tv_order_date, tv_order_state, tv_cancel_order,
			tv_total_price, tv_postage, tv_havepay_price, tv_netamt,
			tv_disamount, tv_gotopay;

	private ListView lv_orderopt, lv_product_detail;
	/**
	 * Detail URL built once in initData and reused by onRestart and the post-cancel refresh, so
	 * initData must have run before either of them.
	 */
	private String url;
	private String orderCode;
	private JSONObject PayApp;
	private String mAccepter;
	private String mAddress;
	private String mMobile;
	private String mOrderCode;
	private String mOrderDate;
	private String mCreateTime;
	private int mPayConCode;
	private String mStatusMsg;
	private float mSumAmt;
	private float mPostage;
	private double mDisAmount;
	private double mNetAmt;
	private double mUnPayAmt;
	/**
	 * Payment channel code, WEIXINAPP or ALIPAYAPP. It is seeded from the server's PayApp block on
	 * each load and overwritten by getPayType or the chooser dialog. PayRequestTask reads it only
	 * when the reply arrives, so whatever value it holds then decides which helper gets the reply.
	 */
	private String PayTypeCode;
	private List<OrderOpt> optlist;
	/**
	 * Product rows in list order. The item click handler indexes it by position, so it is rebuilt
	 * together with the adapter on every load.
	 */
	private List<HashMap<String, String>> maplist;
	/**
	 * Reason code and text set by the cancel dialog's radio buttons and sent as query parameters.
	 * They keep the last choice across dialogs and are null before any choice.
	 */
	private String cancelcode;
	private String cancelcause;
	
	int  index ;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_order_detail);
		initView();
	}

	@Override
	protected void initFind() {
		this.tv_head = (TextView) findViewById(R.id.tv_head);
		this.iv_back = (ImageView) findViewById(R.id.imageBack);

		this.tv_username = (TextView) findViewById(R.id.tv_username);
		this.tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		this.tv_address = (TextView) findViewById(R.id.tv_address);
		this.tv_order_code = (TextView) findViewById(R.id.tv_order_code);
		this.tv_pay_code = (TextView) findViewById(R.id.tv_pay_code);
		this.tv_order_date = (TextView) findViewById(R.id.tv_order_date);
		this.tv_order_state = (TextView) findViewById(R.id.tv_order_state);

		this.tv_cancel_order = (TextView) findViewById(R.id.tv_cancel_order);
		this.tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		this.tv_postage = (TextView) findViewById(R.id.tv_postage);
		this.tv_disamount = (TextView) findViewById(R.id.tv_disamount);
		this.tv_havepay_price = (TextView) findViewById(R.id.tv_havepay_price);
		this.tv_netamt = (TextView) findViewById(R.id.tv_netamt);

		this.lv_orderopt = (ListView) findViewById(R.id.lv_orderopt);
		this.lv_product_detail = (ListView) findViewById(R.id.lv_product_detail);

		this.tv_gotopay = (TextView) findViewById(R.id.tv_gotopay);

	}

	@Override
	protected void initData() {
		MyUtils.ishaveNetwork(mContext);
		// The loading dialog is shown only while the activity is not finishing;
		// OrderDetailAsyncTask or onStop dismisses it.
		if (!isFinishing()) {
			MyUtils.dialog(this);
		}
		tv_head.setText("订单详情");
		Intent intent = getIntent();
		// Without an ordercode extra, orderCode is null and is passed as is into both the detail
		// URL and the pay request.
		orderCode = intent.getStringExtra("ordercode");
		Log.d("initData", "---------" + orderCode);

		url = Constant.getMyOrderDetail(mContext, orderCode);
		new OrderDetailAsyncTask().execute(url);

	}

	private void onback() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("name", "value");
		// Reports result code 112 to the starting activity before finishing; both the back key and
		// the back image go through here.
		this.setResult(112, returnIntent);
		this.finish();
	}

	@Override
	protected void onRestart() {
		Log.d("MyOrderDetailActivity", "*****onRestart*****");
		// Reloads the order whenever the activity comes back after another one covered it, so
		// status and amounts follow the server.
		new OrderDetailAsyncTask().execute(url);
		super.onRestart();
	}
	
	
	 //按下android返回键是调用
	 @Override
	public void onBackPressed() {
		 onback();
		 super.onBackPressed();
	}

	@Override
	protected void initEvent() {

		this.tv_gotopay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getPayType leaves PayTypeCode as one of the two channel codes before the request
				// is built; the chooser opens only if it is still empty.
				getPayType();
				PersonData persondata = PersonInfo.getPersonInfo();
				if (TextUtils.isEmpty(PayTypeCode)) {
					showDialog();
				} else {
					new PayRequestTask().execute(Constant.payrequest(
							persondata.CusCode, orderCode, PayTypeCode));
				}
			}

		});

		this.iv_back.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch event on the back image runs onback, not only a completed click.
				onback();
				return false;
			}
		});

		this.tv_cancel_order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.cancel_order_alert, null);
				builder.setView(view);
				final RadioGroup rg_cancel = (RadioGroup) view
						.findViewById(R.id.rg_cancel_order);
				builder.setNegativeButton("取消", null);

				// Each check writes the reason fields at once, and the confirm button reads them
				// later, so the last checked option is what gets sent.
				rg_cancel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {

						case R.id.radio0:
							cancelcode = "0";
							cancelcause = "不支持货到付款";
							break;
						case R.id.radio1:
							cancelcode = "1";
							cancelcause = "修改订单";

							break;
						case R.id.radio2:
							cancelcode = "2";
							cancelcause = "重复订购";

							break;
						case R.id.radio3:
							cancelcode = "3";
							cancelcause = "其它";
							break;

						default:

							break;
						}
					}
				});

				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Runs the cancel request on a background thread. Customer code,
								// order code and the chosen reason are appended as query
								// parameters.
								new AsyncTask<String, String, String>() {
									@Override
									protected String doInBackground(
											String... params) {
										HttpDao dao = new HttpDao();
										PersonData persondata = PersonInfo
												.getPersonInfo();
										return dao.httpGet(params[0]
												+ "?cuscode="
												+ persondata.CusCode
												+ "&ordercode=" + orderCode
												+ "&cancelcode=" + cancelcode
												+ "&cancelcause=" + cancelcause);
									}

									protected void onPostExecute(String result) {
										if (!TextUtils.isEmpty(result)) {
											try {
												JSONObject object = new JSONObject(
														result);
												String success = object
														.getString("success");
												// Only a literal "true" counts as success. On
												// success both action buttons hide at once and the
												// detail reloads so the new status comes from the
												// server. A missing success key throws
												// JSONException, which is only logged.
												if (success.equals("true")) {
													tv_cancel_order
															.setVisibility(View.GONE);
													tv_gotopay
															.setVisibility(View.GONE);
													Log.d("orderDetail", "orderurl"+url);
													
													new OrderDetailAsyncTask().execute(url);
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								}.execute("https://api.store.example/api/order/cancelorder");
							}
						});
				builder.create().show();
			}
		});

		this.lv_product_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, ProductDetail.class);
				// position indexes maplist directly; this list has no header views, so rows and
				// positions line up.
				intent.putExtra("itemId",maplist.get(position).get("mItemId"));
				startActivity(intent);
			}
		});

	}

	private void getPayType() {
		// Keeps WEIXINAPP only if it is already chosen; any other value, null included, becomes
		// ALIPAYAPP.
		if (PayTypeCode != null && PayTypeCode.equals("WEIXINAPP")) {
			PayTypeCode = "WEIXINAPP";
		} else {
			PayTypeCode = "ALIPAYAPP";
		}
	}

	public void showDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("选择支付方式");
		String[] items = { "微信支付", "支付宝支付" };
		// Item 0 is preselected, but PayTypeCode changes only when the user taps an item, so
		// confirming without a tap keeps its previous value.
		builder.setSingleChoiceItems(items, 0,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							PayTypeCode = "WEIXINAPP";
							break;

						case 1:
							PayTypeCode = "ALIPAYAPP";
							break;

						default:
							break;
						}

					}
				});

		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						PersonData persondata = PersonInfo.getPersonInfo();
						new PayRequestTask().execute(Constant.payrequest(
								persondata.CusCode, orderCode, PayTypeCode));

					}
				});
		
		

		builder.show();
	}
	
	
	@Override
	protected void onStop() {
		// Dismisses the loading dialog so it does not outlive the visible screen when a request is
		// still pending.
		MyUtils.dismissDialog();
		super.onStop();
	}

	/**
	 * Fetches the order detail JSON in the background; parsing and all view updates run on the
	 * main thread in onPostExecute.
	 */
	class OrderDetailAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			return dao.httpGet(params[0]);

		}

		protected void onPostExecute(String result) {
			// The dialog is dismissed first so it closes even when the response is empty or fails.
			MyUtils.dismissDialog();

			if (!TextUtils.isEmpty(result)) {
				Fromjson fromjson = new Fromjson();
				BackGson backs = fromjson.jsontostr(result);
				// On an empty, unsuccessful or unparsable response the fields keep their values
				// from the last good load (null or zero before the first), and the code below
				// still writes them to the views.
				if (backs.success) {
					try {
						JSONObject jsonobj = backs.data;
						if (jsonobj != null) {
							JSONObject mOrders = jsonobj
									.getJSONObject("Orders");
							PayApp = jsonobj.getJSONObject("PayApp");
							if (!TextUtils.isEmpty(String.valueOf(PayApp))) {
								PayTypeCode = PayApp.getString("PayTypeCode");
							}
							setView(jsonobj, mOrders);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// 买家信息
			tv_username.setText(mAccepter);
			tv_mobile.setText(mMobile);
			tv_address.setText(mAddress);

			// 订单信息
			tv_order_code.setText(mOrderCode);
			tv_pay_code.setText(MyUtils.payConCode(mPayConCode));
			if (!TextUtils.isEmpty(mOrderDate)) {
				// substring needs at least ten characters or it throws.
				tv_order_date.setText(mOrderDate.substring(0, 10));
			}
			tv_order_state.setText(mStatusMsg);

			// 订单金额
			tv_total_price.setText(MyUtils.formatnum(mSumAmt - mPostage));
			tv_postage.setText(MyUtils.formatnum(mPostage));
			// A negative discount leaves the previous text in place.
			if (mDisAmount >= 0.0) {
				tv_disamount.setText(MyUtils.formatnum((float) mDisAmount));
			}
			// Paid amount is net minus what is still unpaid: NetAmt 100 and UnPayAmt 30 show 70.
			tv_havepay_price
					.setText(MyUtils.formatnum((float) (mNetAmt - mUnPayAmt)));
			tv_netamt.setText(MyUtils.formatnum((float) mNetAmt));

			super.onPostExecute(result);
		}

		/**
		 * Any missing key throws JSONException back to onPostExecute. Fields assigned before the
		 * failure keep their new values and the rest keep their old ones.
		 */
		private void setView(JSONObject jsonobj, JSONObject mOrders)
				throws JSONException {
			HashMap<String, String> map;
			Fromjson json = new Fromjson();
			int payConCode = mOrders.getInt("PayConCode");
			double unPayAmt = mOrders.getDouble("UnPayAmt");
			int isCancel = jsonobj.getJSONObject("OrderStatus").getInt(
					"IsCancel");
			// 付款与取消状态
			if (isCancel == 1) {
				tv_cancel_order.setVisibility(View.GONE);
				tv_gotopay.setVisibility(View.GONE);
			}
			// The pay button appears only when PayConCode is 3, something is still unpaid and the
			// order is not cancelled.
			if (payConCode == 3 && unPayAmt > 0 && isCancel==0) {
				tv_gotopay.setVisibility(View.VISIBLE);
			}

			JSONObject mOrderAddress = jsonobj.getJSONObject("OrderAddress");
			JSONArray mOrderSubList = jsonobj.getJSONArray("OrderSubList");
			JSONArray mOrderOpt = jsonobj.getJSONArray("OrderOpt");
			optlist = json.getOrderOpt(mOrderOpt);
			OrderSuccessAdapter optAdapter = new OrderSuccessAdapter(mContext,
					optlist);
			lv_orderopt.setAdapter(optAdapter);
			mAccepter = mOrderAddress.getString("Accepter");
			// Area and street are joined with no separator.
			mAddress = mOrderAddress.getString("AreaInfo")
					+ mOrderAddress.getString("Address");
			mMobile = mOrderAddress.getString("Mobile");

			// 订单信息
			mOrderCode = mOrders.getString("OrderCode");
			mOrderDate = mOrders.getString("OrderDate");
			mCreateTime = mOrders.getString("CreateTime");
			mPayConCode = mOrders.getInt("PayConCode");
			mStatusMsg = mOrders.getString("StatusMsg");

			// 订单金额
			mSumAmt = (float) mOrders.getDouble("SumAmt");
			mPostage = (float) mOrders.getDouble("Postage");
			mDisAmount = mOrders.getDouble("DisAmount");
			mNetAmt = mOrders.getDouble("NetAmt");
			mUnPayAmt = mOrders.getDouble("UnPayAmt");

			// 订单项
			maplist = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < mOrderSubList.length(); i++) {
				map = new HashMap<String, String>();
				map.put("mTitle", mOrderSubList.getJSONObject(i).getString(
						"Title"));
				map.put("mSkuSpec", mOrderSubList.getJSONObject(i).getString(
						"SkuSpec"));
				map.put("mQty", mOrderSubList.getJSONObject(i).getString("Qty"));
				map.put("mPrice", mOrderSubList.getJSONObject(i).getString(
						"Price"));
				map.put("mPicUrl", mOrderSubList.getJSONObject(i).getString(
						"PicUrl"));
				map.put("mItemId", mOrderSubList.getJSONObject(i).getString(
						"ItemId"));
				maplist.add(map);
			}
			OrderProductAdapter productAdapter = new OrderProductAdapter(
					mContext, maplist);
			lv_product_detail.setAdapter(productAdapter);

		}

	}

	/**
	 * Requests the pay parameters. The helper is chosen by PayTypeCode when the reply arrives, and
	 * gson.other is passed to it untouched.
	 */
	private class PayRequestTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			return dao.httpGet(params[0]);
		}

		protected void onPostExecute(String result) {
			// An empty reply does nothing, with no message shown.
			if (!TextUtils.isEmpty(result)) {
				Fromjson json = new Fromjson();
				BackGson gson = json.jsontostr(result);
				if (gson.success) {
					if (PayTypeCode.equals("WEIXINAPP")) {
						WXGetPayReq payreq = new WXGetPayReq(mContext);
						payreq.getReq(gson.other);
					}

					else if (PayTypeCode.equals("ALIPAYAPP")) {
						ALiPay alipay = new ALiPay(mContext,
								MyOrderDetailActivity.this);
						alipay.pay(gson.other);

					}
				} else {
					// Appending "" turns a null msg into the text "null" rather than failing.
					Toast.makeText(mContext, gson.msg + "", 800).show();
				}
			}
			super.onPostExecute(result);
		}

	}

}
