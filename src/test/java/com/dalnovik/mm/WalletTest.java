/*
 * Covers the wallet screens against ShopServer: coupon codes, the coupon list with its tabs and
 * paging, choosing a coupon at checkout, the balance log, withdrawal with its phone check and SMS
 * code, the bank card form and the points exchange. customer logs one customer in, keeps its
 * CusCode in cus, credits a balance and activates codes. activate and saveCard call the API
 * directly with cus, so customer must run first. me reads the first customer record, which tests
 * use to see what the screens changed on the server.
 */
package com.dalnovik.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalnovik.mm.URL.NetURL;
import com.dalnovik.mm.entity.Account;
import com.dalnovik.mm.entity.BalanceLog;
import com.dalnovik.mm.entity.Score;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.product.activity.AccountActivity;
import com.dalnovik.mm.product.activity.BackCardActivity;
import com.dalnovik.mm.product.activity.BalanceActivity;
import com.dalnovik.mm.product.activity.BalanceMoneyActivity;
import com.dalnovik.mm.product.activity.ConversionActivity;
import com.dalnovik.mm.product.activity.HelpDetailActivity;
import com.dalnovik.mm.product.activity.MyAccountActivity;
import com.dalnovik.mm.product.activity.MyScoreActivity;
import com.dalnovik.mm.product.activity.MyWalletActivity;
import com.dalnovik.mm.product.activity.ToExchangeActivity;
import com.dalnovik.mm.product.activity.UserMessageActivity;
import com.dalnovik.mm.product.activity.WithdrawDepositActivity;
import com.dalnovik.mm.utils.MyApplication;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class WalletTest extends ShopTest {
	/**
	 * Set by customer and sent by activate and saveCard; it stays null until customer runs.
	 */
	private String cus;

	private void customer(double balance, String... codes) {
		JsonObject data = login("13500001111");
		cus = data.get("CusCode").getAsString();
		// A balance of zero or less skips the credit.
		if (balance > 0) server.credit(data.get("CusCode").getAsInt(), balance);
		for (String code : codes) activate(code);
	}

	private void activate(String code) {
		// Sends the same request as the conversion screen, giving the customer a coupon without
		// opening that screen.
		new HttpDao().httpPost(NetURL.url_getConversion, new String[] { "code", "cuscode" }, new String[] { code, cus });
	}

	private void saveCard() {
		// Stores a card for cus so the withdraw screen has one to show; the number's last four
		// digits, 2333, appear later as the card label.
		new HttpDao().httpPost(NetURL.url_getMyBankEdit, new String[] { "Province", "Bank", "Name", "City", "BankNum", "ExtBank", "cuscode" },
				new String[] { "1", "2", "吴九", "11", "6222000011112222333", "天河支行", cus });
	}

	private JsonObject me() {
		// Reads only the first customer, so tests that use it log in a single customer.
		return server.read(s -> s.customers.get(0));
	}



	@Test
	public void walletShowsCouponsAndBalanceOpensItsScreensAndRefreshes() throws Exception {
		// A balance of 150.5 and one coupon: the labels show a count of "1" and the balance with
		// two decimals, "150.50".
		customer(150.5, "GIFT20");
		MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
		waitFor(() -> "1".equals(text(wallet, R.id.textView4)) && "150.50".equals(text(wallet, R.id.textView6)));
		int[] rows = { R.id.you_hui_ma, R.id.back_card, R.id.integral, R.id.ticket, R.id.balance_money };
		Class<?>[] screens = { ConversionActivity.class, BackCardActivity.class, MyScoreActivity.class, AccountActivity.class, BalanceMoneyActivity.class };
		Intent last = null;
		// Each entry in rows must open the screen at the same index in screens; started takes each
		// intent in turn.
		for (int i = 0; i < rows.length; i++) {
			wallet.findViewById(rows[i]).performClick();
			last = started(wallet);
			assertEquals(screens[i].getName(), last.getComponent().getClassName());
		}
		// The last screen, the balance screen, receives the balance as "money".
		assertEquals(150.5, last.getDoubleExtra("money", 0), 0.001);

		activate("GIFT10");
		// Returning result code 2002 makes the wallet reload, so the coupon activated just before
		// is counted and the count becomes "2".
		shadowOf(wallet).receiveResult(last, 2002, null);
		waitFor(() -> "2".equals(text(wallet, R.id.textView4)));
	}

	@Test
	public void codesActivateOnceAndUnknownOnesAreRefused() throws Exception {
		customer(0);
		ConversionActivity conversion = Robolectric.buildActivity(ConversionActivity.class).setup().get();
		// Each step is a code and the toast expected after sending it: the first use succeeds, the
		// second is refused because the code is used, and an unknown code is refused because it
		// does not exist.
		for (String[] step : new String[][] { { "GIFT50", "兑换成功，获得50元优惠券" }, { "GIFT50", "兑换码已被使用" }, { "NOPE", "兑换码不存在" } }) {
			set(conversion, R.id.editText1, step[0]);
			conversion.findViewById(R.id.button1).performClick();
			waitFor(() -> step[1].equals(ShadowToast.getTextOfLatestToast()));
		}
		// Only one account was created; it holds LqAmt 50 and Status 1.
		JsonObject coupon = server.read(s -> s.accounts.get(0));
		assertEquals(1, (int) server.read(s -> s.accounts.size()));
		assertEquals(50.0, coupon.get("LqAmt").getAsDouble(), 0.001);
		assertEquals(1, coupon.get("Status").getAsInt());
	}

	@Test
	public void theListEndLoadsEachCouponPageOnce() throws Exception {
		customer(0, "GIFT10");
		server.read(s -> {
			// Adds 14 copies of the one coupon, 15 in all: the first page shows 10 and the next
			// page brings the other 5.
			for (int i = 1; i < 15; i++) s.accounts.add(s.accounts.get(0).deepCopy());
			return null;
		});
		AccountActivity coupons = Robolectric.buildActivity(AccountActivity.class).setup().get();
		ListView list = (ListView) coupons.findViewById(R.id.lv_account);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		// The listener is called directly instead of scrolling: first visible 0, with the visible
		// count and the total both end, means the last row is on screen.
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		int end = list.getLastVisiblePosition() + 1;
		// Three end-of-list calls in a row must still fetch the second page only once.
		for (int i = 0; i < 3; i++) scroll.onScroll(list, 0, end, end);
		waitFor(() -> list.getAdapter().getCount() == 15);
		// The other tab starts from its own first page.
		coupons.findViewById(R.id.layout_already_comment).performClick();
		// The other tab starts again from its own first page, which is empty here.
		scroll.onScroll(list, 0, end, end);
		waitFor(() -> coupons.findViewById(R.id.tv_null).getVisibility() == View.VISIBLE);
		// The sleep lets any extra request arrive before counting; three getlist hits are
		// expected, for the first page, the second page and the other tab's first page.
		Thread.sleep(300);
		assertEquals(3, (int) server.read(s -> s.hits.get("account/getlist")));
	}

	@Test
	public void checkoutPicksOnlyACouponWhoseMinimumIsReached() throws Exception {
		customer(0, "GIFT20", "GIFT50");
		// totalAmount of 200 puts the list in checkout mode, in which ll_ticket is hidden.
		Intent intent = new Intent().putExtra("totalAmount", 200.0);
		AccountActivity coupons = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
		ListView list = (ListView) coupons.findViewById(R.id.lv_account);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals(View.GONE, coupons.findViewById(R.id.ll_ticket).getVisibility());
		ListAdapter rows = list.getAdapter();
		// The 50 coupon is listed first and marked unusable, and clicking it does not finish the
		// screen; clicking the 20 coupon finishes with result 2002 and returns its amount and
		// name.
		assertEquals("50元优惠券", ((Account) rows.getItem(0)).mPayTypeName);
		assertEquals("不可用", ((TextView) rows.getView(0, null, list).findViewById(R.id.tv_status)).getText().toString());
		list.performItemClick(null, 0, 0);
		assertFalse(coupons.isFinishing());
		list.performItemClick(null, 1, 1);
		assertTrue(coupons.isFinishing());
		assertEquals(2002, shadowOf(coupons).getResultCode());
		Intent result = shadowOf(coupons).getResultIntent();
		assertEquals(20.0, result.getDoubleExtra("payAccount", 0), 0.001);
		assertEquals("20元优惠券", result.getStringExtra("payTypeName"));
	}

	@Test
	public void usedCouponsShowOnTheSecondTab() throws Exception {
		customer(0, "GIFT20", "GIFT10");
		server.read(s -> {
			// Status 3 on the first account, the 20 coupon, moves it to the used tab, leaving the
			// 10 coupon on the first tab.
			s.accounts.get(0).addProperty("Status", 3);
			return null;
		});
		AccountActivity coupons = Robolectric.buildActivity(AccountActivity.class).setup().get();
		ListView list = (ListView) coupons.findViewById(R.id.lv_account);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("10元优惠券", ((Account) list.getAdapter().getItem(0)).mPayTypeName);
		coupons.findViewById(R.id.layout_already_comment).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1 && "20元优惠券".equals(((Account) list.getAdapter().getItem(0)).mPayTypeName));
		assertEquals("已使用", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_status)).getText().toString());
	}

	@Test
	public void balanceShowsItsLogAndSendsToWithdrawOrPhoneCheck() throws Exception {
		customer(150);
		// money 150 plus lockBal 30 gives the total shown, "180.00".
		Intent intent = new Intent().putExtra("money", 150.0).putExtra("lockBal", 30.0);
		BalanceMoneyActivity balance = Robolectric.buildActivity(BalanceMoneyActivity.class, intent).setup().get();
		ListView log = (ListView) balance.findViewById(R.id.listView1);
		waitFor(() -> log.getAdapter().getCount() == 2);
		assertEquals("180.00", text(balance, R.id.integral));
		// Row 1 is the credit of 150, shown as "+150.0".
		BalanceLog row = (BalanceLog) log.getAdapter().getItem(1);
		assertEquals(150.0, row.mBal, 0.001);
		assertEquals("+150.0", ((TextView) log.getAdapter().getView(1, null, log).findViewById(R.id.textView1)).getText().toString());

		// With a checked phone, convert opens the withdrawal screen and passes the phone along.
		balance.findViewById(R.id.convert).performClick();
		Intent withdraw = started(balance);
		assertEquals(WithdrawDepositActivity.class.getName(), withdraw.getComponent().getClassName());
		assertEquals("13500001111", withdraw.getStringExtra("mobile"));

		// A phone not checked, or a check without a number, goes to the phone check.
		server.read(s -> {
			s.customers.get(0).addProperty("Mobile", "");
			return null;
		});
		balance.findViewById(R.id.convert).performClick();
		assertEquals(UserMessageActivity.class.getName(), started(balance).getComponent().getClassName());

		// With a balance of 99, convert is not clickable.
		BalanceMoneyActivity poor = Robolectric.buildActivity(BalanceMoneyActivity.class, new Intent().putExtra("money", 99.0)).setup().get();
		assertFalse(poor.findViewById(R.id.convert).isClickable());
	}

	@Test
	public void phoneCheckMarksThePhoneAndGoesOnToWithdraw() throws Exception {
		// Signs in through the server's QQ token call instead of SMS, then stores the login data
		// the way login does.
		String reply = new HttpDao().httpGet("https://api.shop.example/api/Auth/GetQQToken?openid=QQ1&nickname=qq");
		JsonObject data = JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data");
		MyApplication.getAppContext().getSharedPreferences("loginmsg", 0).edit().putString("GsonData", data.toString()).commit();
		Intent intent = new Intent().putExtra("money", 150.0).putExtra("name", "qq");
		ActivityController<UserMessageActivity> screen = Robolectric.buildActivity(UserMessageActivity.class, intent).setup();
		UserMessageActivity check = screen.get();
		set(check, R.id.editText2, "13500002222");
		// The send-code button reacts to a touch release rather than a click, so a raw ACTION_UP
		// is sent to it.
		touch(check.findViewById(R.id.button1), MotionEvent.ACTION_UP, 5);
		waitFor(() -> check.findViewById(R.id.sms_hint).getVisibility() == View.VISIBLE);
		set(check, R.id.editText3, smsCode("13500002222"));
		check.findViewById(R.id.button2).performClick();
		waitFor(check::isFinishing);
		assertEquals("手机验证成功", ShadowToast.getTextOfLatestToast());
		assertEquals(WithdrawDepositActivity.class.getName(), started(check).getComponent().getClassName());
		// The server record must now have MobileValid set to 1 and the new Mobile.
		assertEquals(1, me().get("MobileValid").getAsInt());
		assertEquals("13500002222", me().get("Mobile").getAsString());
		// Closing the controller destroys the activity before the test ends.
		screen.close();
	}

	@Test
	public void withdrawMovesTheAmountToInProgress() throws Exception {
		customer(300);
		saveCard();
		Intent intent = new Intent().putExtra("mobile", "13500001111").putExtra("money", 300.0);
		ActivityController<WithdrawDepositActivity> screen = Robolectric.buildActivity(WithdrawDepositActivity.class, intent).setup();
		WithdrawDepositActivity withdraw = screen.get();
		waitFor(() -> "建设银行".equals(text(withdraw, R.id.tv_bankName)));
		assertEquals("尾号2333储蓄卡", text(withdraw, R.id.tv_cardNum));

		set(withdraw, R.id.et_money, "120");
		withdraw.findViewById(R.id.btn_sure).performClick();
		assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
		set(withdraw, R.id.et_money, "50");
		set(withdraw, R.id.et_test, "1234");
		withdraw.findViewById(R.id.btn_sure).performClick();
		assertEquals("最低提现100元", ShadowToast.getTextOfLatestToast());
		set(withdraw, R.id.et_money, "12345678901");
		assertFalse(withdraw.findViewById(R.id.btn_sure).isClickable());

		withdraw.findViewById(R.id.btn_test).performClick();
		// The outbox then holds two texts, the login code and the withdrawal code; waiting for a
		// count of 2 makes smsCode return the new code.
		waitFor(() -> smsCode("13500001111") != null && server.read(s -> s.smsOutbox.size()) == 2);
		set(withdraw, R.id.et_money, "120");
		set(withdraw, R.id.et_test, smsCode("13500001111"));
		withdraw.findViewById(R.id.btn_sure).performClick();
		waitFor(withdraw::isFinishing);
		assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
		// A balance of 300 less a withdrawal of 120 leaves 180 available and 120 locked; the
		// summary shows 120 in progress out of 300, and the last balance log has type 4.
		assertEquals(180.0, me().get("AcctBal").getAsDouble(), 0.001);
		assertEquals(120.0, me().get("LockBal").getAsDouble(), 0.001);
		BalanceActivity summary = Robolectric.buildActivity(BalanceActivity.class).setup().get();
		waitFor(() -> "¥120.00".equals(text(summary, R.id.tv_money)));
		assertEquals("¥300.00", text(summary, R.id.tv_total_balance));
		assertEquals(4, (int) server.read(s -> s.balanceLogs.get(s.balanceLogs.size() - 1).get("Type").getAsInt()));
		screen.close();
	}

	private static void select(Spinner spinner, int position) {
		// setSelection posts its selection callback, and idling 100 ms lets it run; that run is
		// what loads a dependent spinner, such as the city list after a province is chosen.
		spinner.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void bankCardIsCheckedSavedAndRestored() throws Exception {
		customer(0);
		BackCardActivity card = Robolectric.buildActivity(BackCardActivity.class).setup().get();
		// A click before the lists arrive must be refused for the empty branch name.
		card.findViewById(R.id.button1).performClick(); // before the lists arrive
		assertEquals("支行名称不能为空！", ShadowToast.getTextOfLatestToast());
		Spinner banks = (Spinner) card.findViewById(R.id.spinner1);
		Spinner provinces = (Spinner) card.findViewById(R.id.spinner2);
		Spinner cities = (Spinner) card.findViewById(R.id.spinner3);
		// Four banks are expected; the bank at position 3 is saved as Bank 3 and comes back as its
		// name, and province position 2 loads a two-entry city list whose position 1 is saved as
		// City 21.
		waitFor(() -> banks.getAdapter() != null && banks.getAdapter().getCount() == 4 && provinces.getAdapter() != null);
		select(banks, 3);
		select(provinces, 2);
		waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 2);
		select(cities, 1);
		card.findViewById(R.id.button1).performClick();
		assertEquals("支行名称不能为空！", ShadowToast.getTextOfLatestToast());
		set(card, R.id.editText1, "西湖支行");
		set(card, R.id.editText2, "郑十");
		set(card, R.id.editText3, "6225000011112222");
		set(card, R.id.editText4, "6225000011113333");
		card.findViewById(R.id.button1).performClick();
		// Two card number fields that differ are refused.
		assertEquals("两次输入账号不一致！", ShadowToast.getTextOfLatestToast());
		set(card, R.id.editText4, "6225000011112222");
		card.findViewById(R.id.button1).performClick();
		waitFor(card::isFinishing);
		// Success finishes the screen with result 777 and the bank name.
		assertEquals(777, shadowOf(card).getResultCode());
		assertEquals("招商银行", shadowOf(card).getResultIntent().getStringExtra("BankName"));
		JsonObject saved = server.read(s -> s.cards.get(0));
		assertEquals(3, saved.get("Bank").getAsInt());
		assertEquals(21, saved.get("City").getAsInt());
		assertEquals("西湖支行", saved.get("BankExt").getAsString());

		BackCardActivity again = Robolectric.buildActivity(BackCardActivity.class).setup().get();
		Spinner restored = (Spinner) again.findViewById(R.id.spinner3);
		Spinner bank = (Spinner) again.findViewById(R.id.spinner1);
		// A new screen reloads the saved card; once the city is restored and the bank list has
		// loaded, idling lets the bank selection take effect.
		waitFor(() -> restored.getAdapter() != null && "杭州市".equals(String.valueOf(restored.getSelectedItem()))
				&& bank.getAdapter() != null && bank.getAdapter().getCount() == 4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("6225000011112222", ((EditText) again.findViewById(R.id.editText4)).getText().toString());
		assertEquals("招商银行", String.valueOf(bank.getSelectedItem()));
	}

	@Test
	public void pointsLeadToTheExchangeOffers() throws Exception {
		customer(0);
		MyScoreActivity points = Robolectric.buildActivity(MyScoreActivity.class).setup().get();
		points.findViewById(R.id.convert).performClick();
		Intent intent = started(points);
		assertEquals(ToExchangeActivity.class.getName(), intent.getComponent().getClassName());
		ToExchangeActivity exchange = Robolectric.buildActivity(ToExchangeActivity.class, intent).setup().get();
		ListView list = (ListView) exchange.findViewById(R.id.listView1);
		// Three offers are expected; the third has code LQ20 and costs 1800 points.
		waitFor(() -> list.getAdapter().getCount() == 3);
		Score offer = (Score) list.getAdapter().getItem(2);
		assertEquals("LQ20", offer.mPayTypeCode);
		assertEquals(1800, offer.mPointsCount);
	}

	@Test
	public void balanceSummaryAndAllCouponsScreens() throws Exception {
		customer(88);
		BalanceActivity summary = Robolectric.buildActivity(BalanceActivity.class).setup().get();
		// A credit of 88 shows as ¥88.00 available.
		waitFor(() -> "¥88.00".equals(text(summary, R.id.tv_useable)));
		MyAccountActivity none = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		// With no coupons the placeholder shows, and its link opens MainActivity.
		waitFor(() -> none.findViewById(R.id.rl_null).getVisibility() == View.VISIBLE);
		none.findViewById(R.id.tv_kankan).performClick();
		assertEquals(com.dalnovik.mm.activity.MainActivity.class.getName(), started(none).getComponent().getClassName());
		activate("GIFT10");
		// After one code is activated, a new screen lists one coupon.
		MyAccountActivity some = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		ListView list = (ListView) some.findViewById(R.id.lv_my_account);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
	}

	@Test
	public void rulesLinksOpenTheirHelpPage() throws Exception {
		customer(0);
		AccountActivity coupons = Robolectric.buildActivity(AccountActivity.class).setup().get();
		// The rules link opens the help page with the coupon rules title.
		coupons.findViewById(R.id.tv_rule).performClick();
		Intent intent = started(coupons);
		HelpDetailActivity page = Robolectric.buildActivity(HelpDetailActivity.class, intent).setup().get();
		waitFor(() -> "优惠券使用规则".equals(text(page, R.id.tv_head)));
	}
}
