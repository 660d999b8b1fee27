/*
 * Binds a list of orders to rows showing order code, status text, item count, total and postage,
 * each with a nested list of its line items, and lets the user open an order's detail screen or
 * pay for an unpaid one. getView rebuilds the nested item list from the order's JSON sub-order
 * array on every bind. Paying goes through PayRequestTask, which fetches payment parameters over
 * HTTP and hands them to the WeChat or Alipay helper; when the order has no stored pay type,
 * showDialog first asks the user to pick one. The field mPay is written by getView and the dialog,
 * and a task reads it only when constructed.
 */
package com.dalnovik.mm.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnovik.mm.R;
import com.dalnovik.mm.entity.BackGson;
import com.dalnovik.mm.entity.InsideOrder;
import com.dalnovik.mm.entity.MyOrder;
import com.dalnovik.mm.entity.PersonData;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.product.activity.MyOrderDetailActivity;
import com.dalnovik.mm.utils.ALiPay;
import com.dalnovik.mm.utils.Constant;
import com.dalnovik.mm.utils.Fromjson;
import com.dalnovik.mm.utils.MyUtils;
import com.dalnovik.mm.utils.PersonInfo;
import com.dalnovik.mm.wxapi.WXGetPayReq;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Backed directly by the caller's list, which is not copied, so changes to it show after
	 * notifyDataSetChanged.
	 */
	private List<MyOrder> listdatas;
	/**
	 * Customer code read once in the constructor and sent with every pay request; a later change
	 * to the stored person is not seen by this adapter.
	 */
	private String cuscode;
	private String cancelcode;
	private String cancelcause;
	private String mPay = "";// 支付方式，WEIXINAPP 或 ALIPAYAPP
	/**
	 * Activity handed to the Alipay helper alongside mContext.
	 */
	private Activity act;

	public MyOrderAdapter(Context context, List<MyOrder> list, Activity act) {
		this.mContext = context;
		this.listdatas = list;
		this.act = act;
		PersonData p = PersonInfo.getPersonInfo();
		cuscode = p.CusCode;
	}

	@Override
	public int getCount() {
		return listdatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listdatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflates a row only when no recycled view is offered; recycled rows reuse the holder
		// stored as the tag, so findViewById runs once per row view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.my_order_items, null);
			holder.listView = (ListView) convertView.findViewById(R.id.listView);
			holder.tv_order_code = (TextView) convertView
					.findViewById(R.id.tv_order_code);
			holder.tv_totalPrice = (TextView) convertView
					.findViewById(R.id.tv_netamt);
			holder.tv_num = (TextView) convertView.findViewById(R.id.num);
			holder.tv_cancel = (TextView) convertView.findViewById(R.id.cancel);
			holder.check_order = (TextView) convertView
					.findViewById(R.id.check_order);
			holder.tv_submit = (TextView) convertView.findViewById(R.id.submit);
			holder.tv_postage = (TextView) convertView.findViewById(R.id.Postage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Records this row's pay type in the shared field, where the last row bound wins; this is
		// why the submit click reads it again for its own position.
		mPay = listdatas.get(position).mPayTypeCode;
		final int postage = listdatas.get(position).mPostage;
		final String msg = listdatas.get(position).mStatusMsg;

		holder.tv_cancel.setText(msg);
		holder.tv_postage.setText("(含运费¥" + MyUtils.formatnum(postage) + "元)");
		// Status 1 marks an unpaid order, the only case that shows the pay button; both branches
		// set visibility because a recycled row may carry the other state.
		if (listdatas.get(position).mStatus == 1) {// 未付款
			holder.tv_submit.setVisibility(View.VISIBLE);
		} else {
			holder.tv_submit.setVisibility(View.GONE);
		}
		// Rebuilds the line items and total quantity from the JSON sub-order list; for example Qty
		// "2" and "3" give the label 共5件商品. An entry missing any of the four keys throws
		// JSONException before it is counted, so it is left out of both the list and the sum.
		List<InsideOrder> list = new ArrayList<InsideOrder>();
		JSONArray orderSubList = listdatas.get(position).mOrderSubList;
		int qtysum = 0;
		for (int i = 0; i < orderSubList.length(); i++) {
			JSONObject jsonobj;
			try {
				jsonobj = orderSubList.getJSONObject(i);
				InsideOrder inside = new InsideOrder();
				inside.mPicUrl = jsonobj.getString("PicUrl");
				inside.mTitle = jsonobj.getString("Title");
				inside.mQty = jsonobj.getString("Qty");
				inside.mPrice = jsonobj.getString("Price");
				qtysum += Integer.parseInt(inside.mQty);
				list.add(inside);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		holder.tv_num.setText("共" + String.valueOf(qtysum) + "件商品");
		holder.tv_order_code.setText(listdatas.get(position).mOrderCode);
		holder.tv_totalPrice
				.setText("¥"
						+ MyUtils.formatnum((float) listdatas.get(position).mNetAmt));
		// A fresh inner adapter on each bind keeps the nested list matched to this position even
		// in a recycled row.
		OrderInsideAdapter adapter = new OrderInsideAdapter(mContext, list);
		holder.listView.setAdapter(adapter);
		// Consuming every event except ACTION_UP keeps the nested list from scrolling or handling
		// its own item taps; the lift opens the detail screen for this row's order code.
		holder.listView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent(mContext,
							MyOrderDetailActivity.class);
					intent.putExtra("ordercode", ""
							+ listdatas.get(position).mOrderCode);
					mContext.startActivity(intent);
					return false;
				}
				return true;
			}
		});
		// Same handling as the nested list: the lift on the check-order label opens the detail
		// screen for this row.
		holder.check_order.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent(mContext,
							MyOrderDetailActivity.class);
					intent.putExtra("ordercode", ""
							+ listdatas.get(position).mOrderCode);
					mContext.startActivity(intent);
					return false;
				}
				return true;
			}
		});

		// A stored pay type sends the request at once; an empty one opens the chooser anchored on
		// this button.
		holder.tv_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 使用当前点击订单的支付方式
				mPay = listdatas.get(position).mPayTypeCode;
				if (!TextUtils.isEmpty(mPay)) {
					new PayRequestTask().execute(Constant.payrequest(cuscode,
							listdatas.get(position).mOrderCode, mPay));
				} else {
					showDialog(holder.tv_submit, position);
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches one row's views; the fields are filled once, when the row is inflated in getView.
	 */
	class ViewHolder {
		TextView tv_order_code;
		TextView tv_cancel;
		TextView check_order;
		TextView tv_submit;
		TextView tv_num;
		TextView tv_totalPrice;
		ListView listView;
		TextView tv_postage;
	}

	/**
	 * Shows a full-screen, focusable popup at the bottom over tv, where the user picks WeChat or
	 * Alipay for the order at position and confirms.
	 */
	private void showDialog(TextView tv, final int position) {
		// 弹出对话框，选择付款方式
		View view = LayoutInflater.from(mContext).inflate(R.layout.pay_mode,
				null);
		RelativeLayout rl_weixin = (RelativeLayout) view
				.findViewById(R.id.rl_weixin);
		RelativeLayout rl_zhifubao = (RelativeLayout) view
				.findViewById(R.id.rl_zhifubao);
		final RadioButton rb_weixin = (RadioButton) view
				.findViewById(R.id.rb_weixin);
		final RadioButton rb_zhifubao = (RadioButton) view
				.findViewById(R.id.rb_zhifubao);
		TextView button = (TextView) view.findViewById(R.id.button);

		// Tapping either row checks its radio and unchecks the other, so these handlers leave at
		// most one checked.
		View.OnClickListener click = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.rl_weixin:
					rb_weixin.setChecked(true);
					rb_zhifubao.setChecked(false);
					break;
				case R.id.rl_zhifubao:
					rb_weixin.setChecked(false);
					rb_zhifubao.setChecked(true);
					break;
				default:
					break;
				}

			}
		};
		rl_weixin.setOnClickListener(click);
		rl_zhifubao.setOnClickListener(click);
		final PopupWindow pop = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		pop.setAnimationStyle(android.R.style.Animation_Dialog);
		pop.showAtLocation(tv, Gravity.BOTTOM, 0, 0);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With neither radio checked, the else branch picks ALIPAYAPP.
				if (rb_weixin.isChecked()) {
					mPay = "WEIXINAPP";
				} else {
					mPay = "ALIPAYAPP";
				}
				new PayRequestTask().execute(Constant.payrequest(cuscode,
						listdatas.get(position).mOrderCode, mPay));
				// The request starts before dismissal, and keeps the pay type chosen here.
				pop.dismiss();
			}
		});

		// 可取消的pop
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Runs for touches that no clickable child handled, such as on the area outside
				// the choices, and closes the popup; the isShowing guard avoids a second dismiss.
				if (pop.isShowing()) {
					pop.dismiss();
				}
				return false;
			}
		});
	}

	/**
	 * Fetches payment parameters off the main thread, then starts the matching payment flow on the
	 * main thread.
	 */
	private class PayRequestTask extends AsyncTask<String, String, String> {
		// The tapped row's pay type: mPay changes as other rows bind before the reply.
		private final String pay = mPay;

		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			// params[0] is the URL built by Constant.payrequest; any further params are ignored.
			return dao.httpGet(params[0]);
		}

		@Override
		protected void onPostExecute(final String result) {
			// A null or empty reply, or one without success and a non-null other payload, ends
			// here with no feedback to the user.
			if (!TextUtils.isEmpty(result)) {
				Fromjson json = new Fromjson();
				BackGson gson = json.jsontostr(result);
				if (gson.success && gson.other != null) {
					// Branches on the pay type the request was sent with. Any value other than
					// WEIXINAPP goes to Alipay.
					if (pay.equals("WEIXINAPP")) {
						WXGetPayReq payreq = new WXGetPayReq(mContext);
						payreq.getReq(gson.other);
					} else {
						ALiPay aliPay = new ALiPay(mContext, act);
						aliPay.pay(gson.other);
					}

				}
			}
			super.onPostExecute(result);
		}

	}

}
