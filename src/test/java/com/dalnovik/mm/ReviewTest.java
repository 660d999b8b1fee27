/*
 * Drives the review screens against the shop server. boughtItems signs a customer in, credits
 * 1000, saves an address, adds each item to the cart and submits one order paid from the balance,
 * so each line of that order waits for a review. The tests then open MyCommentNewActivity, whose
 * pending and written tabs share one PullToRefreshListView. They follow a pending line through
 * AddCommentActivity, or a written review through CommentDetail, and check both the screens and
 * what the server stored. rows is the common wait: it polls that list until its adapter holds
 * exactly the expected count.
 */
package com.dalnovik.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalnovik.mm.URL.NetURL;
import com.dalnovik.mm.entity.Have_comment;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.product.activity.AddCommentActivity;
import com.dalnovik.mm.product.activity.CommentDetail;
import com.dalnovik.mm.product.activity.MyCommentNewActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ReviewTest extends ShopTest {

	/** A customer whose paid order holds the given items. */
	private void boughtItems(int... items) {
		// The login comes first because the address, cart and order calls all send its CusCode.
		JsonObject customer = login("13600001111");
		String cus = customer.get("CusCode").getAsString();
		// The credit has to cover the order total, which is later sent as usebalance, so the whole
		// order is settled from the balance.
		server.credit(customer.get("CusCode").getAsInt(), 1000);
		new HttpDao().httpPost(NetURL.url_saveaddress,
				new String[] { "cuscode", "cusname", "mobile", "address", "areainfo" },
				new String[] { cus, "周八", "13600001111", "滨江路8号", "浙江省杭州市西湖区" });
		// total adds each item's SalePrice from the server's catalogue once, matching the quantity
		// of 1 put in the cart; for two items it is the sum of their two prices.
		double total = 0;
		for (int item : items) {
			CartTest.addToCart(customer, item, 1);
			// findFirst().get() throws if an item id is not in the server's catalogue, so a bad id
			// fails the test during setup.
			total += server.read(s -> s.items.stream().filter(i -> i.get("ItemId").getAsInt() == item).findFirst().get().get("SalePrice").getAsDouble());
		}
		// The address saved above is the first one in the server's list, and its Id is sent as
		// orderaddressid.
		int address = server.read(s -> s.addresses.get(0).get("Id").getAsInt());
		new HttpDao().httpPost(NetURL.url_shopping_submit,
				new String[] { "cuscode", "usebalance", "useacctcode", "useacctbal", "orderaddressid", "payid" },
				new String[] { cus, String.valueOf(total), "0", "0", String.valueOf(address), "6" });
	}

	/**
	 * Returns the adapter only once its count equals count; otherwise waitFor fails after ten
	 * seconds, so a wrong expected count shows up as a timeout rather than as an assertion.
	 */
	private static ListAdapter rows(MyCommentNewActivity mine, int count) throws Exception {
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.lv_review)).getRefreshableView();
		// The null check is needed because the list has no adapter until the first reply arrives.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list.getAdapter();
	}

	@Test
	public void pendingLinesAreWrittenAndMoveToTheWrittenTab() throws Exception {
		// Two items give two pending lines; the second line is the one reviewed below.
		boughtItems(1001, 1007);
		ActivityController<MyCommentNewActivity> screen = Robolectric.buildActivity(MyCommentNewActivity.class).setup();
		MyCommentNewActivity mine = screen.get();
		ListAdapter pending = rows(mine, 2);
		// With nothing written yet, the written tab has to show the rl_null placeholder.
		mine.findViewById(R.id.layout_already_comment).performClick();
		waitFor(() -> mine.findViewById(R.id.rl_null).getVisibility() == View.VISIBLE);
		mine.findViewById(R.id.layout_stay_comment).performClick();
		// Switching back has to bring both pending rows back.
		pending = rows(mine, 2);
		// Coming back from the empty written tab shows the pending list again.
		mine.findViewById(R.id.layout_already_comment).performClick();
		waitFor(() -> mine.findViewById(R.id.rl_null).getVisibility() == View.VISIBLE);
		// The screen is stopped and restarted while the empty written tab is showing; after resume
		// the list must again hold both pending rows, with the placeholder hidden.
		screen.pause().stop().restart().start().resume();
		pending = rows(mine, 2);
		assertEquals(View.GONE, mine.findViewById(R.id.rl_null).getVisibility());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.lv_review).getVisibility());

		// The row's data is kept so its order line id, title and item ids can be compared with the
		// intent and with the stored review.
		Have_comment line = (Have_comment) pending.getItem(1);
		// getView with no convertView builds a new row; clicking its action button starts
		// AddCommentActivity for that line.
		pending.getView(1, null, null).findViewById(R.id.btn_action).performClick();
		Intent intent = started(mine);
		assertEquals(AddCommentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(line.mOrderSubId, intent.getIntExtra("OrderSubId", 0));
		AddCommentActivity add = Robolectric.buildActivity(AddCommentActivity.class, intent).setup().get();

		// Adding a photo takes two results: the picker's content URI makes the screen start a crop
		// intent, and the bitmap in the crop result's "data" extra is what the preview shows.
		add.findViewById(R.id.btn_addpic).performClick();
		Intent chooser = started(add);
		shadowOf(add).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = started(add);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap photo = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		shadowOf(add).receiveResult(crop, android.app.Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertEquals(photo, ((BitmapDrawable) ((ImageView) add.findViewById(R.id.comment_pic)).getDrawable()).getBitmap());

		EditText text = (EditText) add.findViewById(R.id.et_comment);
		// With two characters typed the counter reads 498, and submitting is refused with a toast
		// because the text is too short.
		text.setText("很好");
		assertEquals("498", ((TextView) add.findViewById(R.id.tv_length)).getText().toString());
		add.findViewById(R.id.btn_submit).performClick();
		assertEquals("评论不得小于10个字", ShadowToast.getTextOfLatestToast());
		// A longer text with four stars passes the check, and the screen finishes once the server
		// accepts the review.
		text.setText("鱼油颗粒饱满，没有腥味，会回购的");
		((RatingBar) add.findViewById(R.id.ratingBar)).setRating(4);
		add.findViewById(R.id.btn_submit).performClick();
		waitFor(add::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// The newest stored review must carry the line's OrderSubId, the four stars and the line's
		// title.
		JsonObject review = server.read(s -> s.reviews.get(s.reviews.size() - 1));
		assertEquals(line.mOrderSubId, review.get("OrderSubId").getAsInt());
		assertEquals(4, review.get("Star").getAsInt());
		assertEquals(line.mTitle, review.get("Title").getAsString());

		// Back on the pending tab, only the other line is left.
		mine.findViewById(R.id.layout_stay_comment).performClick();
		rows(mine, 1);
		mine.findViewById(R.id.layout_already_comment).performClick();
		// Both tabs use the same list, so this waits until its only row is no longer a
		// pending-line object, meaning the written list has replaced the pending one.
		waitFor(() -> !(rows(mine, 1).getItem(0) instanceof Have_comment));
		assertEquals("x1", ((TextView) rows(mine, 1).getView(0, null, null).findViewById(R.id.tv_qty)).getText().toString());
		// The item's public comment list, fetched directly from the server, must now contain the
		// new text.
		String comments = new HttpDao().httpGet(NetURL.url_getcomment + "?itemid=" + line.mItemId + "&spuid=" + line.mSpuId + "&page=1&pagesize=1&cuscode=");
		assertTrue(comments.contains("鱼油颗粒饱满"));
	}

	@Test
	public void aWrittenReviewOpensWithItsReply() throws Exception {
		boughtItems(1009);
		// The first order's first line is reviewed straight through the API, without the add
		// screen.
		int sub = server.read(s -> s.orders.get(0).getAsJsonArray("OrderSubList").get(0).getAsJsonObject().get("OrderSubId").getAsInt());
		new HttpDao().httpPost(NetURL.url_submitreview, new String[] { "cuscode", "info", "itemid", "star", "title", "orderSubId" },
				new String[] { server.read(s -> s.customers.get(0).get("CusCode").getAsString()), "面霜很滋润，冬天用正合适", "1009", "5", "雪肌保湿面霜 50g", String.valueOf(sub) });
		int id = server.read(s -> s.reviews.get(s.reviews.size() - 1).get("Id").getAsInt());
		// server.reply attaches a reply to the review with this Id, so the detail screen has a
		// reply to show.
		server.reply(id, "谢谢您的好评");

		MyCommentNewActivity mine = Robolectric.buildActivity(MyCommentNewActivity.class).setup().get();
		mine.findViewById(R.id.layout_already_comment).performClick();
		// On the written tab, the row's action button opens CommentDetail and passes the review Id
		// as a string extra.
		rows(mine, 1).getView(0, null, null).findViewById(R.id.btn_action).performClick();
		Intent intent = started(mine);
		assertEquals(String.valueOf(id), intent.getStringExtra("id"));
		CommentDetail detail = Robolectric.buildActivity(CommentDetail.class, intent).setup().get();
		// lin_reply becomes visible only after the detail has loaded, so the field checks come
		// after this wait.
		waitFor(() -> detail.findViewById(R.id.lin_reply).getVisibility() == View.VISIBLE);
		assertEquals("雪肌保湿面霜 50g", ((TextView) detail.findViewById(R.id.tv_head)).getText().toString());
		assertEquals("面霜很滋润，冬天用正合适", ((TextView) detail.findViewById(R.id.tv_comment)).getText().toString());
		assertEquals(5, (int) ((RatingBar) detail.findViewById(R.id.ratingBar)).getRating());
		assertEquals("谢谢您的好评", ((TextView) detail.findViewById(R.id.tv_reply)).getText().toString());
	}

	@Test
	public void nothingToReviewShowsThePlaceholder() throws Exception {
		// A logged-in customer with no orders has to see the placeholder on the first tab.
		login("13600001111");
		MyCommentNewActivity mine = Robolectric.buildActivity(MyCommentNewActivity.class).setup().get();
		waitFor(() -> mine.findViewById(R.id.rl_null).getVisibility() == View.VISIBLE);
	}
}
