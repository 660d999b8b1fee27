/*
 * Robolectric tests of checkout in ProductOrder, payment through Alipay, WeChat and balance, the
 * My Orders list and the order detail with cancellation. shopper() makes a signed-in customer with
 * one address and cart items through the HTTP API. checkout() opens the confirm screen and waits
 * for it to load. placeOrder() submits orders without any screen. Screen text is compared with
 * server records read through order(index), whose index follows placement order. Tests that expect
 * a paid order first call PayTask.setPaid(true) or WXAPIFactory.setPaid(true); without that,
 * Alipay ends with a cancelled toast and the order stays unpaid.
 */
package com.dalnovik.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dalnovik.mm.URL.NetURL;
import com.dalnovik.mm.entity.MyAddress;
import com.dalnovik.mm.entity.MyOrder;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.product.activity.AccountActivity;
import com.dalnovik.mm.product.activity.MyOrderActivity;
import com.dalnovik.mm.product.activity.MyOrderDetailActivity;
import com.dalnovik.mm.product.activity.ProductDetail;
import com.dalnovik.mm.product.activity.ProductOrder;
import com.dalnovik.mm.product.activity.UserAddressActivity;
import com.dalnovik.mm.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class OrderTest extends ShopTest {
	/**
	 * Set by shopper() or login(); cus() reads CusCode from it, so a test must sign in first.
	 */
	private JsonObject customer;

	/** A logged-in customer with an address and the given items in the cart. */
	private void shopper(int... items) {
		customer = login("13900001111");
		// The saved address becomes s.addresses entry 0, whose Id the orders below use.
		new HttpDao().httpPost(NetURL.url_saveaddress,
				new String[] { "cuscode", "cusname", "mobile", "phone", "address", "areainfo", "provincecode", "citycode", "districtcode", "IdCard" },
				new String[] { cus(), "张三", "13900001111", "", "体育西路1号", "广东省广州市天河区", "1", "11", "111", "" });
		for (int item : items) CartTest.addToCart(customer, item, 1);
	}

	private String cus() {
		return customer.get("CusCode").getAsString();
	}

	private JsonObject order(int index) {
		return server.read(s -> s.orders.get(index));
	}

	/** Places an order straight through the API, as the checkout screen does. */
	private String placeOrder(int item) {
		// Submit orders whatever is in the cart, so the item is added just before. Payment id "3"
		// and no balance or coupon place a plain unpaid order, and the reply's "data" field is the
		// order code.
		CartTest.addToCart(customer, item, 1);
		int address = server.read(s -> s.addresses.get(0).get("Id").getAsInt());
		String reply = new HttpDao().httpPost(NetURL.url_shopping_submit,
				new String[] { "cuscode", "usebalance", "useacctcode", "useacctbal", "orderaddressid", "payid" },
				new String[] { cus(), "0", "0", "0", String.valueOf(address), "3" });
		return com.google.gson.JsonParser.parseString(reply).getAsJsonObject().get("data").getAsString();
	}

	private ProductOrder checkout() throws Exception {
		ProductOrder order = Robolectric.buildActivity(ProductOrder.class).setup().get();
		// The order list, the price panel and the address panel load separately, so all three are
		// awaited before any text is read.
		waitFor(() -> ((ListView) order.findViewById(R.id.lv_orderlist)).getAdapter() != null
				&& order.findViewById(R.id.rl_price).getVisibility() == View.VISIBLE
				&& order.findViewById(R.id.lin_user_info).getVisibility() == View.VISIBLE);
		return order;
	}


	@Test
	public void confirmShowsTheCartAddressAndAmounts() throws Exception {
		shopper(1005, 1006);
		ProductOrder order = checkout();
		assertEquals(2, ((ListView) order.findViewById(R.id.lv_orderlist)).getAdapter().getCount());
		// Item 1005 costs 118 and 1006 costs 78, so the cart totals 196. With no freight and
		// nothing deducted, the amount to pay is 196.00 as well.
		assertEquals("¥196.00", text(order, R.id.tv_proprice));
		assertEquals("+¥0.00", text(order, R.id.tv_freight));
		assertEquals("196.00", text(order, R.id.tv_user_pay));
		assertEquals("张三", text(order, R.id.tv_user_name));
		assertEquals("广东省广州市天河区体育西路1号", text(order, R.id.tv_user_address));
		assertEquals(View.GONE, order.findViewById(R.id.rl_ticket).getVisibility());
		assertEquals("0.00", text(order, R.id.tv_totalprice));

		order.findViewById(R.id.lin_user_info).performClick();
		Intent pick = started(order);
		assertEquals(UserAddressActivity.class.getName(), pick.getComponent().getClassName());
		MyAddress other = new MyAddress();
		other.mId = server.read(s -> s.addresses.get(0).get("Id").getAsInt());
		other.mAccepterName = "李四";
		other.mMobile = "13900002222";
		other.mAreaInfo = "浙江省杭州市西湖区";
		other.mAddress = "文三路2号";
		// The picked address returns as an activity result with request code 1002. The name
		// updates at once, and the choice is saved on the server as the customer's
		// CheckoutAddress.
		shadowOf(order).receiveResult(pick, 1002, new Intent().putExtra("address", other));
		assertEquals("李四", text(order, R.id.tv_user_name));
		waitFor(() -> server.read(s -> s.customers.get(0).get("CheckoutAddress").getAsInt()) == other.mId);
	}

	@Test
	public void anOrderWithoutAddressAsksForOne() throws Exception {
		customer = login("13900001111");
		CartTest.addToCart(customer, 1005, 1);
		ProductOrder order = Robolectric.buildActivity(ProductOrder.class).setup().get();
		// Without a saved address the screen shows the add-address panel, and submitting is
		// refused with a toast.
		waitFor(() -> order.findViewById(R.id.lin_user_info_add).getVisibility() == View.VISIBLE);
		order.findViewById(R.id.btn_commit).performClick();
		assertEquals("用户地址不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void couponAndBalanceAreTakenAndAlipayLeavesTheOrderUnpaid() throws Exception {
		shopper(1009);
		// The balance of 100 and the GIFT20 coupon are set up before the screen opens, so the
		// coupon row appears with a count of one.
		server.credit(customer.get("CusCode").getAsInt(), 100);
		new HttpDao().httpPost(NetURL.url_getConversion, new String[] { "code", "cuscode" }, new String[] { "GIFT20", cus() });
		ProductOrder order = checkout();
		waitFor(() -> order.findViewById(R.id.rl_ticket).getVisibility() == View.VISIBLE);
		assertEquals("1张", text(order, R.id.tv_quan_num));

		order.findViewById(R.id.rl_ticket).performClick();
		Intent coupons = started(order);
		assertEquals(AccountActivity.class.getName(), coupons.getComponent().getClassName());
		// The coupon screen gets the cart total, 299 for item 1009, so it can offer only the
		// coupons that apply.
		assertEquals(299.0, coupons.getDoubleExtra("totalAmount", 0), 0.001);
		int acct = server.read(s -> s.accounts.get(0).get("AcctCode").getAsInt());
		// A coupon choice returns with request code 2002, carrying its amount, account code and
		// display name.
		shadowOf(order).receiveResult(coupons, 2002, new Intent().putExtra("payAccount", 20.0)
				.putExtra("accountCode", acct).putExtra("payTypeName", "20元优惠券"));
		assertEquals("-¥20.00", text(order, R.id.tv_quan_price));
		order.findViewById(R.id.iv_user_money).performClick();
		assertEquals("-¥100.00", text(order, R.id.tv_use_money));
		// 299 - 20 coupon - 100 balance = 179 left to pay.
		assertEquals("179.00", text(order, R.id.tv_user_pay));

		order.findViewById(R.id.btn_commit).performClick();
		// Submitting without a payment method is refused; choosing Alipay lets the order through.
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		((RadioButton) order.findViewById(R.id.rb_zhifubao)).setChecked(true);
		order.findViewById(R.id.btn_commit).performClick();
		Intent detail = started(order);
		assertEquals(MyOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Without setPaid the Alipay call reports a user cancel. The order is still placed and its
		// detail opened.
		assertEquals("用户中途取消", ShadowToast.getTextOfLatestToast());
		JsonObject placed = order(0);
		assertEquals(placed.get("OrderCode").getAsString(), detail.getStringExtra("ordercode"));
		// The unpaid order keeps status 1 with 179 still due, while the coupon is marked used
		// (status 3), the balance drops to 0 and the cart is emptied.
		assertEquals(1, placed.get("Status").getAsInt());
		assertEquals(179.0, placed.get("UnPayAmt").getAsDouble(), 0.001);
		assertEquals("ALIPAYAPP", placed.get("PayTypeCode").getAsString());
		assertEquals(3, (int) server.read(s -> s.accounts.get(0).get("Status").getAsInt()));
		assertEquals(0.0, server.read(s -> s.customers.get(0).get("AcctBal").getAsDouble()), 0.001);
		assertTrue(server.read(s -> s.carts.isEmpty()));
	}

	@Test
	public void paidAlipayAndWeChatMarkTheOrderPaid() throws Exception {
		shopper(1005);
		PayTask.setPaid(true);
		ProductOrder order = checkout();
		((RadioButton) order.findViewById(R.id.rb_zhifubao)).setChecked(true);
		order.findViewById(R.id.btn_commit).performClick();
		started(order);
		// A paid Alipay call moves the order to status 2, paid.
		waitFor(() -> order(0).get("Status").getAsInt() == 2);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());

		WXAPIFactory.setPaid(true);
		CartTest.addToCart(customer, 1006, 1);
		ProductOrder second = checkout();
		((RadioButton) second.findViewById(R.id.rb_weixin)).setChecked(true);
		second.findViewById(R.id.btn_commit).performClick();
		// WeChat first opens the order detail and then the payment answer for WXPayEntryActivity.
		assertEquals(MyOrderDetailActivity.class.getName(), started(second).getComponent().getClassName());
		Intent answer = started(second);
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		String code = order(1).get("OrderCode").getAsString();
		// The order code is stored as out_trade_no in the "trade" preferences, which ties the
		// WeChat answer to order 1.
		assertEquals(code, RuntimeEnvironment.getApplication().getSharedPreferences("trade", 0).getString("out_trade_no", ""));
		Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
		waitFor(() -> order(1).get("Status").getAsInt() == 2);
	}

	@Test
	public void aRefusedPaymentRequestOpensTheOrderAndSaysWhy() throws Exception {
		shopper(1005);
		ProductOrder order = checkout();
		((RadioButton) order.findViewById(R.id.rb_zhifubao)).setChecked(true);
		order.findViewById(R.id.btn_commit).performClick();
		while (server.read(s -> s.orders.isEmpty())) Thread.sleep(20);
		server.read(s -> {
			s.orders.get(0).addProperty("IsCancel", 1);
			return null;
		});
		assertEquals(MyOrderDetailActivity.class.getName(), started(order).getComponent().getClassName());
		assertEquals("订单不能支付", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void balanceCoveringTheOrderGoesStraightToItsDetail() throws Exception {
		shopper(1006);
		server.credit(customer.get("CusCode").getAsInt(), 500);
		ProductOrder order = checkout();
		order.findViewById(R.id.iv_user_money).performClick();
		// A balance of 500 covers item 1006's 78, so nothing is left to pay and no payment method
		// is needed.
		assertEquals("0.00", text(order, R.id.tv_user_pay));
		order.findViewById(R.id.btn_commit).performClick();
		assertEquals(MyOrderDetailActivity.class.getName(), started(order).getComponent().getClassName());
		// A balance-only order is stored with PayConCode 6 and status 2, and 500 - 78 = 422 stays
		// on the account.
		assertEquals(6, order(0).get("PayConCode").getAsInt());
		assertEquals(2, order(0).get("Status").getAsInt());
		assertEquals(500 - 78.0, server.read(s -> s.customers.get(0).get("AcctBal").getAsDouble()), 0.001);
	}

	@Test
	public void myOrdersTabsPagesAndPay() throws Exception {
		shopper();
		// i % 3 cycles through items 1001, 1002 and 1003; the eleventh order, i = 10, is item
		// 1002.
		for (int i = 0; i < 11; i++) placeOrder(1001 + i % 3);
		server.read(s -> {
			// Order 0 is marked paid, so the paid tab holds one order and the waiting tab ten;
			// order 9 is marked as a WeChat order.
			s.orders.get(0).addProperty("Status", 2);
			s.orders.get(9).addProperty("PayTypeCode", "WEIXINAPP");
			return null;
		});
		ActivityController<MyOrderActivity> screen = Robolectric.buildActivity(MyOrderActivity.class).setup();
		MyOrderActivity mine = screen.get();
		PullToRefreshListView list = (PullToRefreshListView) mine.findViewById(R.id.lv_order);
		waitFor(() -> list.getRefreshableView().getAdapter() != null);
		// The first page holds 10 of the 11 orders.
		assertEquals(10, list.getRefreshableView().getAdapter().getCount());
		// Selecting the last row and idling brings the list to its end, so the pull below asks for
		// the next page.
		list.getRefreshableView().setSelection(9);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// A page still on its way when the tab changes is not added to the new tab.
		pull(list);
		mine.findViewById(R.id.layout_already_order).performClick();
		Thread.sleep(300);
		waitFor(() -> list.getRefreshableView().getAdapter().getCount() == 1);
		assertEquals(order(0).get("OrderCode").getAsString(), ((MyOrder) list.getRefreshableView().getAdapter().getItem(0)).mOrderCode);
		// Back on the screen, the chosen tab loads again.
		Object shown = list.getRefreshableView().getAdapter();
		// Restarting the activity reloads the chosen tab: the adapter is replaced, and the paid
		// tab still shows one order.
		screen.pause().stop().restart().start().resume();
		waitFor(() -> list.getRefreshableView().getAdapter() != shown);
		assertEquals(1, list.getRefreshableView().getAdapter().getCount());
		mine.findViewById(R.id.layout_all_order).performClick();
		waitFor(() -> list.getRefreshableView().getAdapter().getCount() == 10);
		list.getRefreshableView().setSelection(9);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		pull(list);
		// On the all tab, a pull at the end adds the eleventh order.
		waitFor(() -> list.getRefreshableView().getAdapter().getCount() == 11);
		mine.findViewById(R.id.layout_wait_order).performClick();
		waitFor(() -> list.getRefreshableView().getAdapter().getCount() == 10);

		ListView rows = list.getRefreshableView();
		// Rows run newest first, so row 0 is order 10, a single item 1002 at 188.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("共1件商品", ((TextView) row.findViewById(R.id.num)).getText().toString());
		ListView items = (ListView) row.findViewById(R.id.listView);
		assertEquals("¥188.00", ((TextView) items.getAdapter().getView(0, null, items).findViewById(R.id.tv_price)).getText().toString());
		// The check-order link reacts to a touch-up and opens the detail by order code.
		touch(row.findViewById(R.id.check_order), MotionEvent.ACTION_UP, 5);
		Intent detail = started(mine);
		assertEquals(order(10).get("OrderCode").getAsString(), detail.getStringExtra("ordercode"));

		PayTask.setPaid(true);
		// Paying from the list goes through a popup, in which Alipay is chosen and then confirmed.
		row.findViewById(R.id.submit).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.rl_zhifubao).performClick();
		pop.getContentView().findViewById(R.id.button).performClick();
		rows.getAdapter().getView(1, null, rows); // a row paid by WeChat binds before the reply
		waitFor(() -> order(10).get("Status").getAsInt() == 2);
	}

	@Test
	public void noOrdersShowsThePlaceholder() throws Exception {
		login("13900001111");
		MyOrderActivity mine = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		// A customer with no orders gets the placeholder view instead of a list.
		waitFor(() -> mine.findViewById(R.id.rl_null).getVisibility() == View.VISIBLE);
	}

	@Test
	public void orderDetailShowsItAndCancelRestoresCouponAndBalance() throws Exception {
		shopper(1009);
		server.credit(customer.get("CusCode").getAsInt(), 50);
		new HttpDao().httpPost(NetURL.url_getConversion, new String[] { "code", "cuscode" }, new String[] { "GIFT20", cus() });
		int acct = server.read(s -> s.accounts.get(0).get("AcctCode").getAsInt());
		int address = server.read(s -> s.addresses.get(0).get("Id").getAsInt());
		// The order is placed with 50 of balance and the 20 coupon applied, both taken from the
		// submit request itself.
		String code = com.google.gson.JsonParser.parseString(new HttpDao().httpPost(NetURL.url_shopping_submit,
				new String[] { "cuscode", "usebalance", "useacctcode", "useacctbal", "orderaddressid", "payid" },
				new String[] { cus(), "50", String.valueOf(acct), "20", String.valueOf(address), "3" })).getAsJsonObject().get("data").getAsString();

		MyOrderDetailActivity detail = Robolectric.buildActivity(MyOrderDetailActivity.class,
				new Intent().putExtra("ordercode", code)).setup().get();
		waitFor(() -> code.equals(text(detail, R.id.tv_order_code)));
		assertEquals("张三", text(detail, R.id.tv_username));
		assertEquals("在线支付", text(detail, R.id.tv_pay_code));
		assertEquals("待付款", text(detail, R.id.tv_order_state));
		// Total 299 less the 20 coupon gives a net of 279, of which 50 has been paid from the
		// balance, so the order still waits for payment.
		assertEquals("299.00", text(detail, R.id.tv_total_price));
		assertEquals("20.00", text(detail, R.id.tv_disamount));
		assertEquals("279.00", text(detail, R.id.tv_netamt));
		assertEquals("50.00", text(detail, R.id.tv_havepay_price));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_gotopay).getVisibility());
		ListView lines = (ListView) detail.findViewById(R.id.lv_product_detail);
		assertEquals("¥299.00", ((TextView) lines.getAdapter().getView(0, null, lines).findViewById(R.id.tv_price)).getText().toString());
		lines.performItemClick(null, 0, 0);
		Intent item = started(detail);
		assertEquals(ProductDetail.class.getName(), item.getComponent().getClassName());
		assertEquals("1009", item.getStringExtra("itemId"));

		detail.findViewById(R.id.tv_cancel_order).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling asks for a reason in a dialog; the first choice is picked and confirmed.
		RadioButton reason = (RadioButton) dialog.findViewById(R.id.radio1);
		assertEquals("修改订单", reason.getText().toString());
		reason.setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "已取消".equals(text(detail, R.id.tv_order_state)));
		assertEquals(View.GONE, detail.findViewById(R.id.tv_cancel_order).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.tv_gotopay).getVisibility());
		// After cancelling, the paid amount shows 0.00 because the balance is returned.
		assertEquals("0.00", text(detail, R.id.tv_havepay_price));
		JsonObject cancelled = order(0);
		assertEquals(1, cancelled.get("IsCancel").getAsInt());
		// The reason is recorded in the order's OrderOpt history.
		assertTrue(cancelled.getAsJsonArray("OrderOpt").toString().contains("修改订单"));
		// Cancelling returns the coupon to status 1 and restores the balance of 50.
		assertEquals(1, (int) server.read(s -> s.accounts.get(0).get("Status").getAsInt()));
		assertEquals(50.0, server.read(s -> s.customers.get(0).get("AcctBal").getAsDouble()), 0.001);
	}
}
