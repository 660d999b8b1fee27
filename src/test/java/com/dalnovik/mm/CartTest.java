/*
 * Drives the cart tab of MainActivity and the favourites screen against the test server inherited
 * from ShopTest. Cart lines are seeded by posting straight to the add-to-cart URL. The test then
 * clicks the screens and waits until both the server state and the shown totals agree. Quantities
 * are read back from the server by SKU, so the helper's itemId*10+1 SKU rule must match the lines
 * the app lists. Calls to offline and online bracket the steps that must get no reply, and each
 * test that needs a customer logs in before it starts the screen it checks.
 */
package com.dalnovik.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovik.mm.URL.NetURL;
import com.dalnovik.mm.activity.MainActivity;
import com.dalnovik.mm.entity.ProItems;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.product.activity.MyCollectActivity;
import com.dalnovik.mm.product.activity.ProductDetail;
import com.dalnovik.mm.product.activity.ProductOrder;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class CartTest extends ShopTest {

	/**
	 * Seeds a cart line without the UI, sending the SKU as itemId*10+1, so item 1001 becomes SKU
	 * 10011 and 1005 becomes 10051; the customer code comes from the login reply.
	 */
	static void addToCart(JsonObject login, int itemId, int qty) {
		new HttpDao().httpPost(NetURL.url_addtocart, new String[] { "itemid", "skuid", "qty", "cuscode" },
				new String[] { String.valueOf(itemId), String.valueOf(itemId * 10 + 1), String.valueOf(qty),
						login.get("CusCode").getAsString() });
	}

	/**
	 * Sums Qty over every cart line with this SKU, so a SKU with no line left reads 0 rather than
	 * failing.
	 */
	private int qtyOnServer(int sku) {
		return server.read(s -> s.carts.stream().filter(l -> l.get("SkuId").getAsInt() == sku)
				.mapToInt(l -> l.get("Qty").getAsInt()).sum());
	}

	@Test
	public void cartTabAsksALoggedOutUserToLogIn() throws Exception {
		// The pager extra "2" opens the cart tab; with no login the prompt layout shows and the
		// cart layout stays gone.
		MainActivity main = startMain(new Intent().putExtra("pager", "2"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.linear_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.lin_cart).getVisibility());
	}

	@Test
	public void cartChangesQuantitiesRemovesLinesAndChecksOut() throws Exception {
		JsonObject data = login("13800004444");
		addToCart(data, 1001, 1);
		addToCart(data, 1005, 2);
		MainActivity main = startMain(new Intent().putExtra("pager", "2"));
		ListView lines = (ListView) main.findViewById(R.id.lv_cart);
		waitFor(() -> lines.getAdapter() != null);
		TextView total = (TextView) main.findViewById(R.id.tv_totalamount);
		TextView badge = (TextView) main.findViewById(R.id.tv_cart_num);
		// Total is 198 for one unit of 1001 plus 2 × 128 for 1005, giving 454.00; the badge counts
		// units, 1 + 2 = 3.
		assertEquals("454.00", total.getText().toString());
		assertEquals("3", badge.getText().toString());

		View row = lines.getAdapter().getView(0, null, lines);
		// Row 0 is the 1001 line at quantity 1, where the decrement button is disabled.
		assertFalse(row.findViewById(R.id.iv_sub).isEnabled());
		row.findViewById(R.id.iv_add).performClick();
		// Waits on both the server quantity and the shown total: 2 × 198 + 256 = 652.00, and the
		// badge becomes 4.
		waitFor(() -> qtyOnServer(10011) == 2 && "652.00".equals(total.getText().toString()));
		assertEquals("4", badge.getText().toString());
		// A fresh row is asked for because the earlier view still shows the old quantity and
		// subtotal.
		row = lines.getAdapter().getView(0, null, lines);
		assertEquals("2", ((TextView) row.findViewById(R.id.tv_pronum)).getText().toString());
		assertEquals("¥396.00", ((TextView) row.findViewById(R.id.tv_subtotal)).getText().toString());
		row.findViewById(R.id.iv_sub).performClick();
		waitFor(() -> qtyOnServer(10011) == 1 && "454.00".equals(total.getText().toString()));

		// The picture opens the item on a tap, not as a finger starts to scroll.
		View pic = row.findViewById(R.id.iv_propic);
		touch(pic, MotionEvent.ACTION_DOWN, 5);
		touch(pic, MotionEvent.ACTION_MOVE, 50);
		// After only a down and a move, no activity has been started yet.
		assertNull(shadowOf(main).getNextStartedActivity());
		touch(pic, MotionEvent.ACTION_UP, 50);
		assertEquals(ProductDetail.class.getName(), started(main).getComponent().getClassName());

		// A removal without a reply keeps the line and closes the progress dialog.
		offline();
		// Row 1 is the 1005 line; confirming its removal with no server reply must still close the
		// progress dialog and leave both lines.
		lines.getAdapter().getView(1, null, lines).findViewById(R.id.iv_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, lines.getAdapter().getCount());
		online();
		// Online, the same removal drops the line: the server holds nothing for 10051, the total
		// falls back to 198.00 and the badge to 1.
		lines.getAdapter().getView(1, null, lines).findViewById(R.id.iv_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> lines.getAdapter().getCount() == 1);
		assertEquals(0, qtyOnServer(10051));
		assertEquals("198.00", total.getText().toString());
		assertEquals("1", badge.getText().toString());

		// Checking out with the remaining line opens the order screen.
		main.findViewById(R.id.btn_account).performClick();
		assertEquals(ProductOrder.class.getName(), started(main).getComponent().getClassName());

		// Removing the last line swaps the cart for the empty placeholder, hides the badge and
		// leaves the server cart empty.
		lines.getAdapter().getView(0, null, lines).findViewById(R.id.iv_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> main.findViewById(R.id.rl_null).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.lin_cart).getVisibility());
		assertEquals(View.GONE, badge.getVisibility());
		assertTrue(server.read(s -> s.carts.isEmpty()));
	}

	@Test
	public void favouritesListOpenAndDelete() throws Exception {
		JsonObject data = login("13800004444");
		// Favourites are added with a direct GET, 1001 first and 1009 second; the list is expected
		// newest first, so position 1 opens 1001.
		for (String item : new String[] { "1001", "1009" })
			new HttpDao().httpGet("https://api.shop.example/api/fav/favitem?itemid=" + item + "&cuscode=" + data.get("CusCode").getAsString());
		MyCollectActivity favs = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		ListView list = (ListView) favs.findViewById(R.id.lv_collect);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals(1009, ((ProItems) list.getAdapter().getItem(0)).mItemId);
		list.performItemClick(null, 1, 1);
		Intent detail = started(favs);
		assertEquals(ProductDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringExtra("itemId"));

		// Two quick deletes each take their own row away.
		View first = list.getAdapter().getView(0, null, list);
		View second = list.getAdapter().getView(1, null, list);
		first.findViewById(R.id.iv_del).performClick();
		second.findViewById(R.id.iv_del).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertTrue(server.read(s -> s.favourites.isEmpty()));
	}

	@Test
	public void noFavouritesShowsThePlaceholder() throws Exception {
		// A logged-in customer with no favourites must see the placeholder.
		login("13800004444");
		MyCollectActivity favs = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		waitFor(() -> favs.findViewById(R.id.rl_null).getVisibility() == View.VISIBLE);
	}
}
