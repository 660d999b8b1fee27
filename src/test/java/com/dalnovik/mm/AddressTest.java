/*
 * Drives the address book, add, edit and choose-for-order screens under Robolectric against the
 * backend ShopTest provides. Addresses are created through HttpDao and the screens are worked by
 * clicks. Each outcome is checked both in the drawn rows and in the stored addresses read back
 * through server.read. Each follow-on screen is built from the intent its predecessor started, and
 * waitFor guards every step that depends on a reply.
 */
package com.dalnovik.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovik.mm.URL.NetURL;
import com.dalnovik.mm.entity.MyAddress;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.product.activity.AddAddressActivity;
import com.dalnovik.mm.product.activity.EditAddressActivity;
import com.dalnovik.mm.product.activity.MyAddressActivity;
import com.dalnovik.mm.product.activity.UserAddressActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AddressTest extends ShopTest {
	/**
	 * Code of the logged-in customer, sent as cuscode with every save.
	 */
	private String cus;

	/**
	 * Only the name and street vary; the mobile, ID number, area text and the codes 1, 11 and 111
	 * are the same for every address.
	 */
	private void saveAddress(String name, String street) {
		new HttpDao().httpPost(NetURL.url_saveaddress,
				new String[] { "cuscode", "cusname", "mobile", "phone", "address", "areainfo", "provincecode", "citycode", "districtcode", "IdCard" },
				new String[] { cus, name, "13700001111", "", street, "广东省广州市天河区", "1", "11", "111", "440101199001011234" });
	}

	/**
	 * Saves two addresses in order; the assertions below expect the first one saved to be the
	 * default.
	 */
	private void customerWithTwoAddresses() {
		cus = login("13700001111").get("CusCode").getAsString();
		saveAddress("王五", "天河路1号");
		saveAddress("赵六", "中山路2号");
	}

	/**
	 * Index of the default among exactly two stored addresses: 0 when the first has IsDefault 1,
	 * otherwise 1.
	 */
	private int defaultIndex() {
		return server.read(s -> s.addresses.get(0).get("IsDefault").getAsInt() == 1 ? 0 : 1);
	}

	private static ListView list(Activity a) throws Exception {
		ListView list = (ListView) a.findViewById(R.id.lv_address);
		// Waits until each adapter item has a drawn child, so getChildAt is valid for every index.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
		return list;
	}

	private static int mark(ListView list, int row) {
		// Resource id that the row's iv_choose drawable was created from, for comparison with
		// R.drawable.choose and unchoose.
		return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.iv_choose)).getDrawable()).getCreatedFromResId();
	}


	/** Opens a picker row and chooses an entry of its dialog. */
	private static void pick(Activity a, int row, int item) throws Exception {
		// Cleared first so the wait below can only be met by the dialog this click opens.
		ShadowAlertDialog.reset();
		a.findViewById(row).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void listMarksTheDefaultAndATapMovesIt() throws Exception {
		customerWithTwoAddresses();
		MyAddressActivity book = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
		ListView list = list(book);
		// Rows show the name with a trailing colon, and the area text joined to the street.
		assertEquals("王五:", ((TextView) list.getChildAt(0).findViewById(R.id.tv_user_name)).getText().toString());
		assertEquals("广东省广州市天河区天河路1号", ((TextView) list.getChildAt(0).findViewById(R.id.tv_user_address)).getText().toString());
		assertEquals(R.drawable.choose, mark(list, 0));
		assertEquals(R.drawable.unchoose, mark(list, 1));

		// Tapping the second row must move the stored default to it and swap the marks.
		list.performItemClick(list.getChildAt(1), 1, 1);
		waitFor(() -> defaultIndex() == 1);
		waitFor(() -> mark(list, 1) == R.drawable.choose && mark(list, 0) == R.drawable.unchoose);
		list.getChildAt(0).findViewById(R.id.edit).performClick();
		// The edit intent for the first row carries an mIsDefault of 0, so the row data changed
		// along with the icons.
		assertEquals(0, ((MyAddress) started(book).getSerializableExtra("Address")).mIsDefault);
	}

	@Test
	public void addPicksTheAreaAndSavesAfterTheFormsChecks() throws Exception {
		cus = login("13700001111").get("CusCode").getAsString();
		MyAddressActivity book = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
		book.findViewById(R.id.btn_add_address).performClick();
		Intent intent = started(book);
		assertEquals(AddAddressActivity.class.getName(), intent.getComponent().getClassName());
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, intent).setup().get();

		// Each save reveals the next failed check in order: an empty name, a ten-digit mobile, a
		// short ID number, then no province. The city row refuses to open before a province is
		// chosen.
		add.findViewById(R.id.btn_saveaddress).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		set(add, R.id.et_name, "孙七");
		set(add, R.id.et_mobile, "1370000222");
		add.findViewById(R.id.btn_saveaddress).performClick();
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		set(add, R.id.et_mobile, "13700002222");
		set(add, R.id.et_address, "江南大道3号");
		set(add, R.id.et_userID, "4401011990");
		add.findViewById(R.id.btn_saveaddress).performClick();
		assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());
		set(add, R.id.et_userID, "440101199001011234");
		add.findViewById(R.id.btn_saveaddress).performClick();
		assertEquals("请选择省份", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.rl_city).performClick();
		assertEquals("请先选择省", ShadowToast.getTextOfLatestToast());

		// Choosing the first province, the second city and the first district yields the district
		// name, area text and code 121 asserted below.
		pick(add, R.id.rl_province, 0);
		pick(add, R.id.rl_city, 1);
		pick(add, R.id.rl_district, 0);
		assertEquals("南山区", ((TextView) add.findViewById(R.id.tv_district)).getText().toString());
		add.findViewById(R.id.btn_saveaddress).performClick();
		waitFor(add::isFinishing);
		// Saving finishes with result 999, and the customer's only address is stored as the
		// default.
		assertEquals(999, shadowOf(add).getResultCode());
		JsonObject saved = server.read(s -> s.addresses.get(0));
		assertEquals("孙七", saved.get("AccepterName").getAsString());
		assertEquals("广东省深圳市南山区", saved.get("AreaInfo").getAsString());
		assertEquals("121", saved.get("DistrictCode").getAsString());
		assertEquals(1, saved.get("IsDefault").getAsInt());

		// Handing 999 back to the book makes it reload and draw the new address.
		shadowOf(book).receiveResult(intent, 999, new Intent());
		waitFor(() -> list(book).getAdapter().getCount() == 1);
	}

	@Test
	public void editFillsTheFormSavesAndDeletes() throws Exception {
		customerWithTwoAddresses();
		MyAddressActivity book = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
		list(book).getChildAt(0).findViewById(R.id.edit).performClick();
		Intent intent = started(book);
		EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class, intent).setup().get();
		TextView district = (TextView) edit.findViewById(R.id.tv_district);
		// Waiting for the district name gives the form time to fill in from the passed address.
		waitFor(() -> "天河区".equals(district.getText().toString()));
		assertEquals("王五", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
		assertEquals("广东省", ((TextView) edit.findViewById(R.id.tv_province)).getText().toString());

		set(edit, R.id.et_name, "王五一");
		edit.findViewById(R.id.btn_saveinfo).performClick();
		waitFor(edit::isFinishing);
		JsonObject saved = server.read(s -> s.addresses.get(0));
		assertEquals("王五一", saved.get("AccepterName").getAsString());
		assertEquals(1, saved.get("IsDefault").getAsInt());

		// A reload that does not arrive leaves the rows as they were, still drawn.
		offline();
		// With the backend unreachable, a reload result carrying no data must leave the old rows
		// in place.
		shadowOf(book).receiveResult(intent, 999, null);
		// The pause lets the failed request return before the main looper runs its callback.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = (ListView) book.findViewById(R.id.lv_address);
		// Calling getView with no recycled view rebuilds the row from the adapter's data rather
		// than relying on drawn children.
		assertEquals("王五:", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_user_name)).getText().toString());
		online();

		// A fresh edit screen built from the same intent deletes the first address; the remaining
		// one must end up as the default.
		EditAddressActivity again = Robolectric.buildActivity(EditAddressActivity.class, intent).setup().get();
		again.findViewById(R.id.btn_delinfo).performClick();
		waitFor(() -> server.read(s -> s.addresses.size()) == 1);
		assertEquals("赵六", server.read(s -> s.addresses.get(0).get("AccepterName").getAsString()));
		assertEquals(1, (int) server.read(s -> s.addresses.get(0).get("IsDefault").getAsInt()));
	}

	@Test
	public void choosingForAnOrderSetsTheDefaultAndReturnsIt() throws Exception {
		customerWithTwoAddresses();
		UserAddressActivity choose = Robolectric.buildActivity(UserAddressActivity.class).setup().get();
		ListView list = list(choose);
		list.performItemClick(list.getChildAt(1), 1, 1);
		// Tapping a row returns at once with result 1002 and the chosen address in the "address"
		// extra.
		assertEquals(1002, shadowOf(choose).getResultCode());
		MyAddress chosen = (MyAddress) shadowOf(choose).getResultIntent().getSerializableExtra("address");
		assertEquals("赵六", chosen.mAccepterName);
		waitFor(() -> defaultIndex() == 1);
		// Asks the backend for the default address directly and checks that it is the chosen one.
		String reply = new HttpDao().httpPost(NetURL.url_defaultarea, new String[] { "cuscode" }, new String[] { cus });
		assertEquals(chosen.mId, JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data").get("Id").getAsInt());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(choose.isFinishing());
	}
}
