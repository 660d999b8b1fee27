/*
 * Robolectric tests of the home tab of MainActivity against the test server from ShopTest. They
 * cover the banner pager, the ticker, the shop grids, the mood list, the product sections, the
 * quick entries, reuse of the local cache and pull-to-refresh. Each test gets a loaded screen from
 * home(), clicks or touches a view, and checks the Intent the activity started through started(),
 * reading web links with url(). Server data is changed inside server.read before a screen loads or
 * before a refresh, so the screen fetches the altered records.
 */
package com.dalnovik.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dalnovik.mm.activity.MainActivity;
import com.dalnovik.mm.db.DBDao;
import com.dalnovik.mm.entity.DefaultImgad;
import com.dalnovik.mm.product.activity.ProductCategory;
import com.dalnovik.mm.product.activity.ProductDetail;
import com.dalnovik.mm.product.activity.SearchActivity;
import com.dalnovik.mm.product.activity.SubjectActivity;
import com.dalnovik.mm.utils.MyApplication;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class HomeTest extends ShopTest {

	/**
	 * The five widgets are filled independently, so it waits for all of them. Returning earlier
	 * would let a test click a list whose adapter is still null.
	 */
	private MainActivity home() throws Exception {
		MainActivity main = startMain(new Intent());
		waitFor(() -> ((ListView) main.findViewById(R.id.lv_more)).getAdapter() != null
				&& ((ViewFlipper) main.findViewById(R.id.vf_poster)).getChildCount() > 0
				&& ((ListView) main.findViewById(R.id.lv_moods)).getAdapter() != null
				&& ((GridView) main.findViewById(R.id.global_grid)).getAdapter() != null
				&& ((GridView) main.findViewById(R.id.business_grid)).getAdapter() != null);
		return main;
	}


	/**
	 * It asserts the action first, so a test expecting a web link fails plainly when the activity
	 * starts an explicit component instead, rather than comparing a null data string.
	 */
	private static String url(Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void bannerPagesCountAdvanceAndOpenTheirAd() throws Exception {
		MainActivity main = home();
		ViewPager pager = (ViewPager) main.findViewById(R.id.top_view_pager);
		waitFor(() -> pager.getAdapter() != null);
		// The adapter reports 4 pages while the counter below shows 2, so the count shown is not
		// the adapter count.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals("2", ((TextView) main.findViewById(R.id.tv_num2)).getText().toString());

		// The next arrow reacts to a touch-up, not a click, and the looper is idled so the posted
		// page change runs before the counter is read.
		touch(main.findViewById(R.id.iv_next), MotionEvent.ACTION_UP, 5);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", ((TextView) main.findViewById(R.id.tv_num1)).getText().toString());
		// Idling the main looper for 10 seconds of simulated time lets the timed auto-advance run,
		// which brings the counter back to 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("1", ((TextView) main.findViewById(R.id.tv_num1)).getText().toString());

		// The visible page is the child whose left edge equals the pager's scroll offset. Child 0
		// is only the fallback, because recycled pages keep their child order.
		View page = pager.getChildAt(0);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getAdapter().isViewFromObject(pager.getChildAt(i), pager.getChildAt(i))
					&& pager.getChildAt(i).getLeft() == pager.getScrollX()) page = pager.getChildAt(i);
		}
		page.performClick();
		// Clicking the banner must start a browser intent at the ad URL.
		assertTrue(url(started(main)).startsWith("http://m.shop.example/ad/"));
	}

	@Test
	public void noBannerLeavesThePagerEmptyAndDroppedPagesLeaveIt() throws Exception {
		// The first ad is copied before the ads with AdId 1 are removed, so it can be added back
		// later as the template for new banners.
		JsonObject banner = server.read(s -> s.ads.get(0));
		server.read(s -> s.ads.removeIf(a -> a.get("AdId").getAsInt() == 1));
		// With no banner ads the pager gets no adapter at all, rather than an empty one.
		assertNull(((ViewPager) home().findViewById(R.id.top_view_pager)).getAdapter());

		server.read(s -> {
			// deepCopy gives each of the 8 added banners its own JsonObject, so a later edit to
			// one does not change the others.
			for (int i = 0; i < 8; i++) s.ads.add(banner.deepCopy());
			return null;
		});
		// The local database is cleared so that the next home() loads the new banner list from the
		// server rather than a stored copy.
		new DBDao(MyApplication.getAppContext()).deleteall();
		ViewPager pager = (ViewPager) home().findViewById(R.id.top_view_pager);
		waitFor(() -> pager.getAdapter() != null);
		// Twelve single steps without smooth scrolling walk through more than the 8 banners. Pages
		// scrolled away must be removed from the pager, or its child count would keep growing past
		// the bound of 7.
		for (int i = 0; i < 12; i++) {
			pager.setCurrentItem(pager.getCurrentItem() + 1, false);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(pager.getChildCount() <= 7);
	}

	@Test
	public void leavingBeforeTheTickerArrivesIsQuiet() throws Exception {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		while (server.read(s -> s.hits.get("cacheversion/get")) == null) Thread.sleep(20);
		Thread.sleep(200);
		// The home's requests wait on the server until the screen is gone.
		server.read(s -> {
			// Pending work is drained before destroy, so that only replies arriving after the
			// screen is gone remain.
			shadowOf(Looper.getMainLooper()).idle();
			screen.pause().stop().destroy();
			return null;
		});
		// The sleep and idle let the late replies deliver their callbacks to the destroyed
		// activity. The test passes only if none of them throws.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tickerGridsAndShopTabsOpenTheirAds() throws Exception {
		MainActivity main = home();
		ViewFlipper poster = (ViewFlipper) main.findViewById(R.id.vf_poster);
		assertEquals("满99元免运费", ((TextView) poster.getChildAt(0)).getText().toString());
		// Ticker child 1 is a separate entry with its own link, not a repeat of child 0.
		poster.getChildAt(1).performClick();
		assertEquals("http://m.shop.example/notice/coupon", url(started(main)));

		GridView business = (GridView) main.findViewById(R.id.business_grid);
		// performItemClick takes a position and an id; position 1 of the shop grid maps to shop
		// 102.
		business.performItemClick(null, 1, 1);
		assertEquals("http://m.shop.example/shop/102", url(started(main)));
		GridView global = (GridView) main.findViewById(R.id.global_grid);
		global.performItemClick(null, 0, 0);
		assertEquals("http://m.shop.example/global/nz", url(started(main)));

		ListView moods = (ListView) main.findViewById(R.id.lv_moods);
		assertEquals("人气母婴店", ((DefaultImgad) moods.getAdapter().getItem(0)).mTitle);
		// The third mood tab replaces the list asynchronously, so the test waits for the new first
		// title instead of asserting at once.
		main.findViewById(R.id.moods_tv_3).performClick();
		waitFor(() -> "人气美妆店".equals(((DefaultImgad) moods.getAdapter().getItem(0)).mTitle));
		moods.performItemClick(null, 0, 0);
		assertEquals("http://m.shop.example/mood/8", url(started(main)));
	}

	@Test
	public void sectionsShowTheirProductsAndOpenThem() throws Exception {
		MainActivity main = home();
		ListView sections = (ListView) main.findViewById(R.id.lv_more);
		// Row 1 is inflated straight from the adapter, so its children can be inspected without
		// laying out or scrolling the list.
		View section = sections.getAdapter().getView(1, null, sections);
		assertEquals("营养保健", ((TextView) section.findViewById(R.id.tv_type)).getText().toString());
		GridView grid = (GridView) section.findViewById(R.id.listitem_grid);
		assertEquals(4, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("康维复合维生素 60粒", ((TextView) cell.findViewById(R.id.tv_mTitle)).getText().toString());
		// The product image opens ProductDetail, with the item id passed as a String extra, not as
		// an int.
		cell.findViewById(R.id.image1).performClick();
		Intent detail = started(main);
		assertEquals(ProductDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("1005", detail.getStringExtra("itemId"));

		// The more link of the section opens ProductCategory for class "2".
		section.findViewById(R.id.lin_more).performClick();
		Intent more = started(main);
		assertEquals(ProductCategory.class.getName(), more.getComponent().getClassName());
		assertEquals("2", more.getStringExtra("classId"));
	}

	@Test
	public void quickEntriesAndTheSubjectPage() throws Exception {
		MainActivity main = home();
		int[] ids = { R.id.top_tv_2, R.id.top_tv_3, R.id.top_tv_4 };
		// The quick entries map in order to class ids 7, 8 and 9; for example, i = 1 is top_tv_3
		// and expects "8".
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			assertEquals(String.valueOf(7 + i), started(main).getStringExtra("classId"));
		}
		main.findViewById(R.id.default_bottom).performClick();
		assertEquals("12", started(main).getStringExtra("id"));
		// Like the banner arrow, the search icon reacts to a touch-up.
		touch(main.findViewById(R.id.iv_search), MotionEvent.ACTION_UP, 5);
		assertEquals(SearchActivity.class.getName(), started(main).getComponent().getClassName());

		main.findViewById(R.id.top_tv_1).performClick();
		Intent subject = started(main);
		assertEquals("10", subject.getStringExtra("id"));
		// The subject page is built from the same Intent the home started, so the id "10" travels
		// through the real extra.
		SubjectActivity page = Robolectric.buildActivity(SubjectActivity.class, subject).setup().get();
		ListView list = (ListView) page.findViewById(R.id.lv_subject);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("母婴专题", ((DefaultImgad) list.getAdapter().getItem(0)).mTitle);
		list.performItemClick(null, 0, 0);
		assertEquals("http://m.shop.example/subject/10", url(started(page)));
	}

	@Test
	public void aSecondStartShowsTheHomeFromTheCache() throws Exception {
		home();
		// Clearing the hit record after the first start leaves only the requests made by the
		// second start.
		server.read(s -> {
			s.hits.clear();
			return null;
		});
		MainActivity again = home();
		ListAdapter sections = ((ListView) again.findViewById(R.id.lv_more)).getAdapter();
		// The second start still shows both sections, although neither the ad list nor the section
		// list was fetched again.
		assertEquals(2, sections.getCount());
		assertNull(server.read(s -> s.hits.get("imgad/getlist")));
		assertNull(server.read(s -> s.hits.get("itemclass/getitemclassbycatflag")));
	}

	@Test
	public void pullingDownReloadsWhatTheServerChanged() throws Exception {
		MainActivity main = home();
		server.read(s -> {
			// Ad 7 is the first ticker entry; its title is edited on the server after the home has
			// loaded and cached it.
			JsonObject ad = s.ads.stream().filter(a -> a.get("Id").getAsInt() == 7).findFirst().get();
			ad.addProperty("Title", "今日满59元免运费");
			return null;
		});
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) main.findViewById(R.id.sv_refresh);
		ScrollView page = scroll.getRefreshableView();
		// While scrolled down, an upward drag from 300 to 100 shows the header. Clicking it hides
		// it, and a second of idle lets the scroll settle.
		page.scrollTo(0, 1500);
		for (float y : new float[] { 300, 200, 100 }) touch(scroll, y == 300 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, y);
		touch(scroll, MotionEvent.ACTION_UP, 100);
		assertEquals(View.VISIBLE, main.findViewById(R.id.header).getVisibility());
		main.findViewById(R.id.header).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, main.findViewById(R.id.header).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		page.scrollTo(0, 0);

		// A downward drag from 10 to 400 at the top starts the pull-to-refresh reload.
		touch(scroll, MotionEvent.ACTION_DOWN, 10);
		touch(scroll, MotionEvent.ACTION_MOVE, 400);
		touch(scroll, MotionEvent.ACTION_UP, 400);
		ViewFlipper poster = (ViewFlipper) main.findViewById(R.id.vf_poster);
		waitFor(() -> "今日满59元免运费".equals(((TextView) poster.getChildAt(0)).getText().toString()));
		// The refresh must also rewrite the local poster cache, or the next start would show the
		// old title.
		assertTrue(new com.dalnovik.mm.db.DBDao(MyApplication.getAppContext()).queryposter().contains("今日满59元免运费"));
	}
}
