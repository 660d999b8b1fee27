/*
 * Robolectric tests of sign-in and of the Me tab. They cover the SMS code flow, including filling
 * the code from an incoming SMS broadcast, the rejection of a short number or a wrong code, QQ and
 * WeChat sign-in, and the menu for logged-out and logged-in users. The result of a sign-in is
 * checked through PersonInfo and through the "loginmsg" preferences entry read by loginData(),
 * which is null while nobody is signed in. Server-side effects, such as created customers and sent
 * SMS, are read through server.read.
 */
package com.dalnovik.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovik.mm.URL.NetURL;
import com.dalnovik.mm.activity.LoginActivity;
import com.dalnovik.mm.activity.MainActivity;
import com.dalnovik.mm.entity.PersonData;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.product.activity.MyAddressActivity;
import com.dalnovik.mm.product.activity.MyCollectActivity;
import com.dalnovik.mm.product.activity.MyCommentNewActivity;
import com.dalnovik.mm.product.activity.MyOrderActivity;
import com.dalnovik.mm.product.activity.MyWalletActivity;
import com.dalnovik.mm.product.activity.RecommendActivity;
import com.dalnovik.mm.product.activity.UserSetActivity;
import com.dalnovik.mm.utils.MyApplication;
import com.dalnovik.mm.utils.PersonInfo;
import com.dalnovik.mm.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class LoginTest extends ShopTest {

	/** A GSM SMS-DELIVER PDU from the shop's gateway number, in UCS-2. */
	private static byte[] pdu(String text) {
		// A fixed header is written first, then one length byte, then the text. The length is the
		// body's byte count in UTF-16BE, two bytes per character, so a 10-character message gives
		// 20. write(int) keeps only the low 8 bits of that count.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00);
		out.write(0x04);
		out.write(7);
		out.write(0x81);
		out.writeBytes(new byte[] { 0x01, 0x56, (byte) 0x08, (byte) 0xf0 });
		out.write(0x00);
		out.write(0x08);
		out.writeBytes(new byte[] { 0x62, 0x21, 0x51, 0x71, 0x00, 0x00, 0x23 });
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		out.write(body.length);
		out.writeBytes(body);
		return out.toByteArray();
	}

	private static String loginData() {
		// Mode 0 is MODE_PRIVATE, and the null default is what the logout and wrong-code tests
		// expect when no login data has been stored.
		return MyApplication.getAppContext().getSharedPreferences("loginmsg", 0).getString("GsonData", null);
	}

	@Test
	public void smsLoginFillsTheCodeFromTheTextAndSignsIn() throws Exception {
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = screen.get();
		((EditText) login.findViewById(R.id.edit_phone)).setText("13800001111");
		// Asking for a code shows the hint once the server accepts the request. The message text
		// is taken from the first SMS the server queued.
		login.findViewById(R.id.btn_yzm).performClick();
		TextView hint = (TextView) login.findViewById(R.id.sms_hint);
		waitFor(() -> hint.getVisibility() == View.VISIBLE);
		assertEquals("短信验证码已发出，请注意查收", hint.getText().toString());
		String text = server.read(s -> s.smsOutbox.get(0).get("Text").getAsString());

		// The broadcast carries the PDU in a "pdus" Object array, the shape in which the platform
		// delivers SMS_RECEIVED, so the screen's receiver parses it as a real message.
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu(text) });
		login.sendBroadcast(sms);
		EditText code = (EditText) login.findViewById(R.id.edit_sms);
		// The code is four characters long, so it waits until the field holds all of them before
		// comparing it with the code issued for the number.
		waitFor(() -> code.getText().length() == 4);
		assertEquals(smsCode("13800001111"), code.getText().toString());

		login.findViewById(R.id.btn_login).performClick();
		// A successful login finishes the screen; the stored person must match the first customer
		// the server created for this mobile number.
		waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		PersonData person = PersonInfo.getPersonInfo();
		JsonObject customer = server.read(s -> s.customers.get(0));
		assertEquals(customer.get("CusCode").getAsString(), person.CusCode);
		assertEquals(customer.get("DesCusCode").getAsString(), person.DesCusCode);
		assertEquals("13800001111", person.Mobile);
		// close() runs the activity through pause, stop and destroy, so its receiver and requests
		// do not outlive the test.
		screen.close();
	}

	@Test
	public void aWrongCodeOrAShortNumberKeepsTheUserOut() throws Exception {
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = screen.get();
		((EditText) login.findViewById(R.id.edit_phone)).setText("1380000111");
		login.findViewById(R.id.btn_yzm).performClick();
		assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.edit_phone)).setText("13800001111");
		login.findViewById(R.id.btn_yzm).performClick();
		// It waits for exactly one queued SMS, which shows that the earlier short number produced
		// none.
		waitFor(() -> server.read(s -> s.smsOutbox.size()) == 1);
		// A wrong code is any 4-digit code other than the real one: "1111" when the real code is
		// "0000", otherwise "0000".
		String wrong = smsCode("13800001111").equals("0000") ? "1111" : "0000";
		((EditText) login.findViewById(R.id.edit_sms)).setText(wrong);
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// A rejected code must keep the screen open and leave no login data stored.
		assertNull(loginData());
		screen.close();
	}

	@Test
	public void qqSignInMakesTheCustomerForItsOpenId() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A QQ sign-in completes without further input. The server creates a customer with a
		// non-empty open id and a generated name, and that customer becomes the signed-in person.
		login.findViewById(R.id.qq_logo).performClick();
		waitFor(login::isFinishing);
		JsonObject customer = server.read(s -> s.customers.get(0));
		assertTrue(customer.get("QQOpenId").getAsString().length() > 0);
		assertTrue(customer.get("CusName").getAsString().startsWith("QQ用户"));
		assertEquals(customer.get("CusCode").getAsString(), PersonInfo.getPersonInfo().CusCode);
	}

	@Test
	public void weChatSignInAnswersThroughItsEntryActivity() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.wx_logo).performClick();
		// The WeChat answer arrives as an Intent for WXEntryActivity. Building that activity with
		// the same Intent plays the callback through to the server.
		Intent answer = started(login);
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
		waitFor(entry::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(server.read(s -> s.customers.get(0).get("CusCode").getAsString()), PersonInfo.getPersonInfo().CusCode);

		// Without the server's answer the entry screen still closes, and says why.
		login.findViewById(R.id.wx_logo).performClick();
		Intent again = started(login);
		// offline() is called after the second Intent is taken but before its entry screen is
		// built, so only the server exchange fails; the screen must still finish and show the
		// network error.
		offline();
		WXEntryActivity failed = Robolectric.buildActivity(WXEntryActivity.class, again).setup().get();
		waitFor(failed::isFinishing);
		assertEquals("网络连接出错", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void meTabSendsALoggedOutUserToLogin() throws Exception {
		// The "pager" extra "3" opens MainActivity on the Me tab.
		MainActivity main = startMain(new Intent().putExtra("pager", "3"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.lin_login).getVisibility());
		ListView menu = (ListView) main.findViewById(R.id.lv_mylist);
		// Menu items that need an account send a logged-out user to LoginActivity, while item 6,
		// settings, opens without login.
		menu.performItemClick(null, 0, 0);
		assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
		menu.performItemClick(null, 6, 6);
		assertEquals(UserSetActivity.class.getName(), started(main).getComponent().getClassName());
	}

	@Test
	public void meTabShowsTheCustomerOpensItsScreensAndLogsOut() throws Exception {
		JsonObject data = login("13800002222");
		// The cart item is added through the HTTP API directly, so the Me tab has a cart count to
		// show.
		new HttpDao().httpPost(NetURL.url_addtocart, new String[] { "itemid", "skuid", "qty", "cuscode" },
				new String[] { "1001", "10011", "1", data.get("CusCode").getAsString() });
		MainActivity main = startMain(new Intent().putExtra("pager", "3"));
		waitFor(() -> main.findViewById(R.id.tv_cart_num).getVisibility() == View.VISIBLE);
		assertEquals("用户编号：" + data.get("CusCode").getAsString(), ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("用户名：" + data.get("CusName").getAsString(), ((TextView) main.findViewById(R.id.tv_mobile)).getText().toString());
		ListView menu = (ListView) main.findViewById(R.id.lv_mylist);
		Class<?>[] screens = { MyOrderActivity.class, MyWalletActivity.class, MyCollectActivity.class,
				MyCommentNewActivity.class, MyAddressActivity.class, RecommendActivity.class, UserSetActivity.class };
		// The seven menu positions map in order to the screens listed above, from orders at 0 to
		// settings at 6.
		for (int i = 0; i < screens.length; i++) {
			menu.performItemClick(null, i, i);
			assertEquals(screens[i].getName(), started(main).getComponent().getClassName());
		}

		main.findViewById(R.id.btn_exit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming logout and idling must clear the stored login, reset the cart count to 0,
		// hide the badge and show the login area again.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(loginData());
		assertEquals(0, new PersonInfo().cartNum());
		assertEquals(View.GONE, main.findViewById(R.id.tv_cart_num).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.lin_login).getVisibility());
	}
}
