/*
 * Shows the shopping cart rows and keeps three pieces of screen state in step with them: the total
 * price view, the item-count badge and the switch between the cart layout and the empty layout.
 * Quantity changes go through UpdateQtyTask, an AsyncTask that posts the new count and, on
 * success, writes it into the item and refreshes. Removals go through DelThread, whose response
 * reaches the handler with the row position in msg.what. Both paths open a progress dialog before
 * the request and close it afterwards. The customer codes sent with each request are reread from
 * PersonInfo on every getView, and the chosen quantity travels through the shared pronum field.
 */
package com.dalnovik.mm.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovik.mm.R;
import com.dalnovik.mm.entity.CartItem;
import com.dalnovik.mm.entity.PersonData;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.product.activity.ProductDetail;
import com.dalnovik.mm.utils.Constant;
import com.dalnovik.mm.utils.MyUtils;
import com.dalnovik.mm.utils.PersonInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CartListViewAdapter extends BaseAdapter {
	private List<CartItem> listdatas;
	private Context mContext;
	/**
	 * Scratch value rewritten for each row bound in getView.
	 */
	private double saleprice;
	/**
	 * Quantity picked by the last plus or minus click; UpdateQtyTask reads it when its background
	 * step runs and writes it into the item on success, so it must still hold that click's value
	 * by then.
	 */
	private int pronum;
	private int proid, proskuid;
	private DelThread thread;
	private String cusCode,desCusCode;
	private TextView tv_total,tv_cart_num;
	private LinearLayout rl_null;
	private LinearLayout lin_cart;
	private Activity act;
	/**
	 * Created without an explicit looper, so it runs on the thread that constructs the adapter;
	 * handleMessage treats msg.what as the position of the removed row and msg.obj as the server's
	 * JSON reply.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			String result = String.valueOf(msg.obj);
			if (!TextUtils.isEmpty(result)) {
				MyUtils.dismissDialog();
				try {
					JSONObject jsonobj = new JSONObject(result);
					boolean success = jsonobj.getBoolean("success");
					String message = jsonobj.getString("msg");
					if (success) {
						// 删除列表中某项
						boolean removed = listdatas.remove(listdatas.get(msg.what));

						if (removed) {
							notifyDataSetChanged();
							setcartnum();
							setTotalPrice();
							Log.d("CartList", "listdatas.size:"+listdatas.size());
							// Once the last row is gone, the empty layout replaces the cart
							// layout.
							if (listdatas.size() <= 0) {
								rl_null.setVisibility(View.VISIBLE);
								lin_cart.setVisibility(View.GONE);
							}
						}
					} else {
						Toast.makeText(mContext, "" + message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	public CartListViewAdapter(List<CartItem> list,Context context,TextView tv,TextView tv_cart_num,LinearLayout rl_null,LinearLayout lin_cart,Activity act) {
		listdatas = list;
		mContext = context;
		this.tv_total = tv;
		this.tv_cart_num = tv_cart_num;
		this.rl_null = rl_null;
		this.lin_cart = lin_cart;
		this.act = act;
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
		// The row id is just its position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.cart_list_item, null);
			holder.iv_propic = (ImageView) convertView.findViewById(R.id.iv_propic);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_pronum = (TextView) convertView.findViewById(R.id.tv_pronum);
			holder.tv_subtotal = (TextView) convertView.findViewById(R.id.tv_subtotal);
			holder.iv_sub = (ImageView) convertView.findViewById(R.id.iv_sub);
			holder.iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
			holder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Log.d("sss", listdatas.get(position).mItemId+"*****");
		holder.tv_title.setText(listdatas.get(position).mTitle);
		saleprice  = listdatas.get(position).mSalePrice;
		holder.tv_price.setText("¥" + MyUtils.formatnum((float) saleprice));


		int num = listdatas.get(position).mQty;
		holder.tv_pronum.setText(num+"");
		// The subtotal is price times quantity in float; for example, 12.5 × 3 shows the formatted
		// 37.5.
		holder.tv_subtotal.setText("¥" + MyUtils.formatnum((float) saleprice * listdatas.get(position).mQty));

		String imgurl = listdatas.get(position).mPicUrl;

		if (!TextUtils.isEmpty(imgurl)) {
			imgurl = Constant.BindImgurl(imgurl, "_400x400.jpg");
			ImageLoader.getInstance().displayImage(imgurl, holder.iv_propic, MyUtils.options(2,true,false));
		}

		// Enables or disables plus and minus for the current quantity before the click handler is
		// attached.
		setmathImage(num, holder);

		// Recounts the whole cart on every row bind.
		setcartnum();
		// Reread on each bind, so requests started from this row carry the current customer codes.
		PersonData person = PersonInfo.getPersonInfo();
		cusCode = person.CusCode;
		desCusCode = person.DesCusCode;

		final ViewHolder holder1 = holder;
		View.OnClickListener onClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// 减号
				case R.id.iv_sub:

					// Reads the count shown in the row, not the item, and lowers it only when it
					// is above 1; the request is still sent when the count stays at 1.
					pronum = Integer.parseInt(holder1.tv_pronum.getText().toString());
					if (pronum>1) {
						pronum = pronum - 1;
					}
					MyUtils.dialog(act);
					new UpdateQtyTask(position).execute("https://api.shop.example/api/cart/UpdateCartQty");
					break;

				// 加号

				case R.id.iv_add:
					pronum = Integer.parseInt(holder1.tv_pronum.getText().toString());

					// Caps the count at 10, the same bound setmathImage uses to disable the plus
					// button.
					if (pronum < 10) {
						pronum = pronum + 1;
					}
					MyUtils.dialog(act);

					new UpdateQtyTask(position).execute("https://api.shop.example/api/cart/UpdateCartQty");
					break;

				case R.id.iv_del:
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					View view = LayoutInflater.from(mContext).inflate(R.layout.delect_product_hint, null);
					builder.setView(view);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (thread != null && thread.isAlive()) {
								handler.removeCallbacks(thread);
							}
							MyUtils.dialog(act);
							// The thread keeps the position captured when this row was bound; the
							// handler removes whatever item sits at that index when the reply
							// arrives.
							thread = new DelThread(position, holder1);
							thread.start();

						}
					});
					builder.setNegativeButton("取消", null).create().show();

				}
			}
		};

		holder.iv_add.setOnClickListener(onClick);
		holder.iv_sub.setOnClickListener(onClick);
		holder.iv_del.setOnClickListener(onClick);

		holder.iv_propic.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent(mContext, ProductDetail.class);
					intent.putExtra("itemId", listdatas.get(position).mItemId+"");
					mContext.startActivity(intent);
					return false;
				}
				// Taking the rest of the gesture lets its up event arrive, unless the list
				// takes it over to scroll.
				return true;
			}
		});

		holder.tv_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext, ProductDetail.class);
				
				intent.putExtra("itemId", listdatas.get(position).mItemId+"");
				mContext.startActivity(intent);

			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView iv_propic;
		TextView tv_title, tv_price, tv_pronum, tv_subtotal;
		ImageView iv_sub, iv_add, iv_del;
	}

	class UpdateQtyTask extends AsyncTask<String, String, String> {

		int position;

		public UpdateQtyTask(int position) {
			this.position = position;
		}

		@Override
		protected String doInBackground(String... params) {

			HttpDao dao = new HttpDao();
			// Item and SKU ids are read from the list at run time and stored in the shared fields
			// proid and proskuid.
			proid = listdatas.get(position).mItemId;
			proskuid = listdatas.get(position).mSkuId;
			String[] values = new String[] { proid + "", proskuid + "", pronum + "", cusCode, desCusCode };
			String[] name = new String[] { "itemid", "skuid", "qty", "cuscode", "descuscode" };
			// Parameter names and values are paired by index, so both arrays must keep the same
			// order.
			return dao.httpPost(params[0], name, values);
		}

		String success;
		String jsonmsg;

		@Override
		protected void onPostExecute(String result) {
			// Dismissed on every outcome, including an empty response or a JSON error.
			MyUtils.dismissDialog();
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonobj = new JSONObject(result);
					// getString coerces a boolean success value to "true" or "false", so the
					// string comparison below works whether the JSON holds a boolean or a string.
					success = jsonobj.getString("success");

					jsonmsg = jsonobj.getString("msg");
					if (success.equals("true")) {
						Log.i("CartListAdapter", "*true:" + "*" + result);
						// Only a successful reply changes the stored quantity; on failure the row
						// keeps its old count and nothing is redrawn.
						listdatas.get(position).mQty = pronum;
						notifyDataSetChanged();
						setTotalPrice();
						setcartnum();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Sums price times quantity over all items and shows the result formatted; for example, 12.5 ×
	 * 2 plus 3 × 1 gives 28.0, and an empty list gives 0.
	 */
	public void setTotalPrice() {
		double sumprice = 0.00;
		for (int i = 0; i < listdatas.size(); i++) {
			double price = listdatas.get(i).mSalePrice;
			int num = listdatas.get(i).mQty;
			double subtotalprice = price * num;
			sumprice = sumprice + subtotalprice;
		}
		tv_total.setText(MyUtils.formatnum((float) sumprice));

	}

	/**
	 * Adds up all quantities for the badge and stores the same total through
	 * PersonInfo.setCartNum.
	 */
	private void setcartnum() {
		int totalnum = 0;
		for (int i = 0; i < listdatas.size(); i++) {
			totalnum += listdatas.get(i).mQty;
			// Visibility is reset on each pass, but the last pass sees the full sum and so decides
			// the result; quantities 2 and 3 give running totals 2 and 5, and the badge shows 5.
			if(totalnum>0){
				Log.d("listdatas.size()", "listdatas.size()-" + totalnum);
				tv_cart_num.setVisibility(View.VISIBLE);
				tv_cart_num.setText(String.valueOf(totalnum));
			}else if(totalnum==0) {
				Log.d("listdatas.size()", "listdatas.size()2-" + totalnum);
				tv_cart_num.setVisibility(View.GONE);
			}


		}
		PersonInfo info = new PersonInfo();

		// An empty list never enters the loop, so the badge is hidden and 0 is stored here.
		if (listdatas.size() <= 0) {
			tv_cart_num.setVisibility(View.GONE);
			info.setCartNum(0);
			Log.d("listdatas.size()", "listdatas.size()3-" + totalnum);
		} else {
			Log.d("listdatas.size()", "listdatas.size()4-" + totalnum);
			info.setCartNum(totalnum);
		}
	}

	// 设置加减按钮状态
	@SuppressLint("NewApi")
	private void setmathImage(int num, ViewHolder holder) {
		// At 1 or less only plus works, and at 10 or more only minus works; the enabled state and
		// the drawable are set together.
		if (num <= 1) {
			holder.iv_add.setEnabled(true);
			holder.iv_sub.setBackgroundResource(R.drawable.sub_cannot_press);
			holder.iv_add.setBackgroundResource(R.drawable.add);
			holder.iv_sub.setEnabled(false);
		} else if (num >= 10) {
			holder.iv_sub.setEnabled(true);
			holder.iv_sub.setBackgroundResource(R.drawable.sub);
			holder.iv_add.setBackgroundResource(R.drawable.add_cannot_press);
			holder.iv_add.setEnabled(false);
		} else {
			holder.iv_sub.setEnabled(true);
			holder.iv_add.setEnabled(true);
			holder.iv_sub.setBackgroundResource(R.drawable.sub);
			holder.iv_add.setBackgroundResource(R.drawable.add);
		}
	}

	/**
	 * Sends the remove request off the UI thread. Only a non-empty response is forwarded to the
	 * handler, with pos as msg.what; without one the progress dialog is closed here.
	 */
	class DelThread extends Thread {

		int pos;
		ViewHolder holder;

		public DelThread(int position, ViewHolder holder) {

			pos = position;
			this.holder = holder;
		}

		@Override
		public void run() {
			HttpDao dao = new HttpDao();
			String[] name = new String[] { "skuid", "cuscode", "descuscode" };
			String[] values = new String[] { listdatas.get(pos).mSkuId + "", cusCode,desCusCode };
			String str = dao.httpPost("https://api.shop.example/api/cart/RemoveCartItem", name, values);
			// msg.what carries the row position, so the handler knows which item to drop.
			if (!TextUtils.isEmpty(str)) {
				handler.sendMessage(Message.obtain(handler, pos, str));
			} else {
				MyUtils.dismissDialog();
			}

			super.run();
		}
	}
}
