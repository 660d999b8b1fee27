/*
 * Exercises the product detail screen, the all-comments list, adding to cart, favourites, sharing
 * and comment parsing against the ShopTest server. The detail helper starts ProductDetail for an
 * item and waits until its comment area has settled, so assertions run on a loaded page. Paging
 * tests pull the comment list and compare the server's hit count for the review path. Calls to
 * offline and online bracket pulls that get no reply, to check that a failed page is asked for
 * again. Tests that need a customer log in first and read the stored cart line or favourite back
 * from the server.
 */
package com.dalnovik.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnovik.mm.activity.LoginActivity;
import com.dalnovik.mm.adapter.CommentAdapter;
import com.dalnovik.mm.activity.MainActivity;
import com.dalnovik.mm.entity.Comment;
import com.dalnovik.mm.entity.ProDesc;
import com.dalnovik.mm.product.activity.AllComment;
import com.dalnovik.mm.product.activity.ProductDetail;
import com.dalnovik.mm.utils.Fromjson;
import com.dalnovik.mm.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import org.json.JSONArray;

public class DetailTest extends ShopTest {


	private ProductDetail detail(String itemId) throws Exception {
		ProductDetail detail = Robolectric.buildActivity(ProductDetail.class, new Intent().putExtra("itemId", itemId)).setup().get();
		// Either condition ends the wait: an item with comments gets a list adapter, and an item
		// without any shows the placeholder text.
		waitFor(() -> ((ListView) detail.findViewById(R.id.lv_comment)).getAdapter() != null
				|| "暂无评论".equals(((TextView) detail.findViewById(R.id.have_no_comment)).getText().toString()));
		return detail;
	}

	@Test
	public void detailShowsTheItemItsPicturesSpecsAndFirstComment() throws Exception {
		ProductDetail detail = detail("1001");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.include_detail).getVisibility());
		assertEquals("贝乐婴儿奶粉1段 900g", ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
		assertEquals("198.00", ((TextView) detail.findViewById(R.id.detail_price)).getText().toString());
		assertEquals("¥258.00", ((TextView) detail.findViewById(R.id.detail_marketPrice)).getText().toString());
		// Item 1001 has three pictures with one dot each; the dot for the shown page is the
		// enabled one, and paging to 1 moves it.
		assertEquals(3, ((ViewPager) detail.findViewById(R.id.detail_pager)).getAdapter().getCount());
		LinearLayout dots = (LinearLayout) detail.findViewById(R.id.dot_layout);
		assertEquals(3, dots.getChildCount());
		assertTrue(dots.getChildAt(0).isEnabled() && !dots.getChildAt(1).isEnabled());
		((ViewPager) detail.findViewById(R.id.detail_pager)).setCurrentItem(1);
		assertTrue(!dots.getChildAt(0).isEnabled() && dots.getChildAt(1).isEnabled());

		// Specs land in two views: a grid with two entries and a list of attribute names.
		GridView grid = (GridView) detail.findViewById(R.id.lv_desc);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("新西兰", ((ProDesc) grid.getAdapter().getItem(0)).mVid_Name);
		assertEquals("保质期", ((ProDesc) ((ListView) detail.findViewById(R.id.lv_desc2)).getAdapter().getItem(0)).mAttrName);

		ListView comments = (ListView) detail.findViewById(R.id.lv_comment);
		// With a comment present, the placeholder text becomes the see-more link, and a touch-down
		// on comment_more opens AllComment.
		assertEquals("感谢您的支持", ((Comment) comments.getAdapter().getItem(0)).mReplyContent);
		assertEquals("查看更多>>", ((TextView) detail.findViewById(R.id.have_no_comment)).getText().toString());
		touch(detail.findViewById(R.id.comment_more), MotionEvent.ACTION_DOWN, 5);
		Intent all = started(detail);
		assertEquals(AllComment.class.getName(), all.getComponent().getClassName());

		// The cart icon opens MainActivity with pager "2", the same extra that CartTest uses to
		// open the cart tab.
		touch(detail.findViewById(R.id.fram_detail_cart_num), MotionEvent.ACTION_DOWN, 5);
		Intent cart = started(detail);
		assertEquals(MainActivity.class.getName(), cart.getComponent().getClassName());
		assertEquals("2", cart.getStringExtra("pager"));
	}

	@Test
	public void allCommentsLoadTenAPageUntilTheLast() throws Exception {
		Intent intent = new Intent().putExtra("itemId", "1001").putExtra("spuId", "1001");
		AllComment all = Robolectric.buildActivity(AllComment.class, intent).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) all.findViewById(R.id.lv_all_comment);
		waitFor(() -> list.getRefreshableView().getAdapter() != null);
		// Item 1001 has 12 comments, of which the first page brings 10.
		assertEquals(10, list.getRefreshableView().getAdapter().getCount());
		ListAdapter rows = list.getRefreshableView().getAdapter();
		View replied = rows.getView(0, null, list);
		assertEquals(View.VISIBLE, replied.findViewById(R.id.lin_reply).getVisibility());
		// A row recycled for a comment without a reply hides the reply it showed.
		assertEquals(View.GONE, rows.getView(1, replied, list).findViewById(R.id.lin_reply).getVisibility());
		list.getRefreshableView().setSelection(9);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Two pulls from the bottom each end with 12 rows, and the review path is hit only twice
		// (first page, then second), so a pull after the last page sends nothing.
		for (int pull = 0; pull < 2; pull++) {
			pull(list);
			waitFor(() -> list.getRefreshableView().getAdapter().getCount() == 12);
		}
		Thread.sleep(300);
		assertEquals(2, (int) server.read(s -> s.hits.get("review/getlist")));
	}

	@Test
	public void aCommentPageThatDidNotArriveIsAskedForAgain() throws Exception {
		// The first load gets no reply; after the looper idles, the next online pull must still
		// fetch page one, 10 rows.
		offline();
		Intent intent = new Intent().putExtra("itemId", "1001").putExtra("spuId", "1001");
		AllComment all = Robolectric.buildActivity(AllComment.class, intent).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) all.findViewById(R.id.lv_all_comment);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		online();
		pull(list);
		waitFor(() -> list.getRefreshableView().getAdapter().getCount() == 10);
		list.getRefreshableView().setSelection(9);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// A second page lost while offline is asked for again by the next online pull, bringing
		// the list to 12.
		offline();
		pull(list);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		online();
		pull(list);
		waitFor(() -> list.getRefreshableView().getAdapter().getCount() == 12);
	}

	@Test
	public void addToCartNeedsALoginThenCountsUp() throws Exception {
		ProductDetail out = detail("1002");
		// Logged out, adding to cart opens LoginActivity instead.
		out.findViewById(R.id.btn_addcart).performClick();
		assertEquals(LoginActivity.class.getName(), started(out).getComponent().getClassName());

		JsonObject data = login("13800003333");
		ProductDetail detail = detail("1002");
		detail.findViewById(R.id.btn_addcart).performClick();
		TextView badge = (TextView) detail.findViewById(R.id.tv_cart_num);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
		// The stored line has the login's customer code, SKU 10021 (1002 × 10 + 1, the rule
		// CartTest.addToCart also uses) and quantity 1, and the toast uses the custom toast
		// layout.
		JsonObject line = server.read(s -> s.carts.get(0));
		assertEquals(data.get("CusCode").getAsInt(), line.get("CusCode").getAsInt());
		assertEquals(10021, line.get("SkuId").getAsInt());
		assertEquals(1, line.get("Qty").getAsInt());
		View toast = ShadowToast.getLatestToast().getView();
		assertEquals(R.id.toast_layout_root, toast.getId());

		// Without the server's answer the progress dialog still closes.
		offline();
		detail.findViewById(R.id.btn_addcart).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void favouriteIsKeptAndTheHeartTurns() throws Exception {
		JsonObject data = login("13800003333");
		ProductDetail detail = detail("1003");
		// A touch-down on the favourite area stores the item for this customer and switches the
		// label and heart icon.
		touch(detail.findViewById(R.id.lin_collect), MotionEvent.ACTION_DOWN, 5);
		TextView label = (TextView) detail.findViewById(R.id.tv_collect);
		waitFor(() -> "已收藏".equals(label.getText().toString()));
		assertEquals(R.drawable.ic_love_blue, shadowOf(((android.widget.ImageView) detail.findViewById(R.id.iv_collect)).getDrawable()).getCreatedFromResId());
		JsonObject fav = server.read(s -> s.favourites.get(0));
		assertEquals(1003, fav.get("ItemId").getAsInt());
		assertEquals(data.get("CusCode").getAsInt(), fav.get("CusCode").getAsInt());
	}

	@Test
	public void shareSendsThePageThroughWeChat() throws Exception {
		ProductDetail detail = detail("1001");
		// Share opens a popup; choosing share2 closes it and starts WXEntryActivity, and that
		// intent is then used to build the activity, which toasts and finishes.
		touch(detail.findViewById(R.id.image_share), MotionEvent.ACTION_UP, 5);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		touch(pop.getContentView().findViewById(R.id.share2), MotionEvent.ACTION_UP, 5);
		assertTrue(!pop.isShowing());
		Intent answer = started(detail);
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
	}

	@Test
	public void aCommentWithoutPicturesIsListedAndDrawn() throws Exception {
		// A comment with empty strings and an empty taglist must parse to one entry and draw
		// without throwing, even with a null parent.
		JSONArray data = new JSONArray("[{\"Id\":660,\"Title\":\"\",\"Info\":\"好\",\"Ip\":\"\",\"Province\":\"\",\"UserName\":\"用户\","
				+ "\"ItemId\":1001,\"SpuId\":1001,\"CusCode\":\"1\",\"IsCheck\":1,\"CreateTime\":\"2026-11-01T10:00:00\",\"Star\":5,"
				+ "\"Tags\":\"\",\"ReplyTime\":\"\",\"ReplyContent\":\"\",\"taglist\":[]}]");
		List<Comment> comments = new Fromjson().getCommentListDatas(data);
		assertEquals(1, comments.size());
		new CommentAdapter(RuntimeEnvironment.getApplication(), comments).getView(0, null, null);
	}
}
