/*
 * Checks the browse and search screens against the ShopTest server. These are the category tab of
 * MainActivity, the paged product grid, the search screen with its hot words, suggestions and
 * history, and the search results grid. Each test builds a screen and waits for its adapter to
 * fill from server replies. It then clicks rows to check which activity is started and with which
 * extras. Paging is driven by pullUp, and the server's per-path hit count shows whether a pull
 * sent a request; adding a path to unanswered lets a test act while that reply has not arrived.
 */
package com.dalnovik.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovik.mm.activity.MainActivity;
import com.dalnovik.mm.entity.Brand;
import com.dalnovik.mm.entity.ProItems;
import com.dalnovik.mm.entity.ProductData;
import com.dalnovik.mm.product.activity.ProductCategory;
import com.dalnovik.mm.product.activity.ProductDetail;
import com.dalnovik.mm.product.activity.SearchActivity;
import com.dalnovik.mm.product.activity.SearchProductCategory;
import com.dalnovik.mm.view.FlowLayout;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class CatalogueTest extends ShopTest {


	/** Scrolls to the end of the grid and drags up, as a user pulls for the next page. */
	private static void pullUp(PullToRefreshGridView v) {
		// Selecting the last cell and letting the main looper run for 100 ms puts the grid at its
		// end before the pull, as a user's would be.
		v.getRefreshableView().setSelection(v.getRefreshableView().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		pull(v);
	}

	@Test
	public void categoryTabShowsClassesChildrenAndBrands() throws Exception {
		MainActivity main = startMain(new Intent());
		main.findViewById(R.id.tab_linear2).performClick();
		ListView classes = (ListView) main.findViewById(R.id.lv_classify);
		GridView grid = (GridView) main.findViewById(R.id.gridView1);
		// The class list has four rows, the last being the brand entry, and the grid starts on the
		// first class's children.
		waitFor(() -> classes.getAdapter() != null && classes.getChildCount() == 4);
		assertEquals("品牌分类", classes.getAdapter().getItem(3));
		assertEquals("奶粉", ((ProductData) grid.getAdapter().getItem(0)).mName);

		// Clicking class row 1 changes the title and fills the grid with that class's three
		// children; grid position 1 then opens ProductCategory with classId 11.
		classes.performItemClick(classes.getChildAt(1), 1, 1);
		assertEquals("营养保健", ((TextView) main.findViewById(R.id.tv_proTitle)).getText().toString());
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		Intent list = started(main);
		assertEquals(ProductCategory.class.getName(), list.getComponent().getClassName());
		assertEquals("11", list.getStringExtra("classId"));

		// Row 3 fills the grid with four brands, and a brand click carries brandcode rather than
		// classId.
		classes.performItemClick(classes.getChildAt(3), 3, 3);
		assertEquals("康维", ((Brand) grid.getAdapter().getItem(1)).mBrandName);
		assertEquals(4, grid.getAdapter().getCount());
		grid.performItemClick(null, 2, 2);
		assertEquals("103", started(main).getStringExtra("brandcode"));

		// The search box is opened by a touch-up event sent through the touch helper, not by a
		// click.
		touch(main.findViewById(R.id.search), MotionEvent.ACTION_UP, 5);
		assertEquals(SearchActivity.class.getName(), started(main).getComponent().getClassName());
	}

	@Test
	public void brandsNotYetArrivedLeaveTheShownClassesToOpen() throws Exception {
		// Brand list replies are held back, so selecting the brand row leaves the grid on class
		// children, and a grid click still opens a product list.
		unanswered.add("brand/getbrandlist");
		MainActivity main = startMain(new Intent());
		main.findViewById(R.id.tab_linear2).performClick();
		ListView classes = (ListView) main.findViewById(R.id.lv_classify);
		waitFor(() -> classes.getAdapter() != null && classes.getChildCount() == 4);
		classes.performItemClick(classes.getChildAt(3), 3, 3);
		((GridView) main.findViewById(R.id.gridView1)).performItemClick(null, 1, 1);
		assertEquals(ProductCategory.class.getName(), started(main).getComponent().getClassName());
	}

	@Test
	public void productListPagesUntilTheLastAndOpensAnItem() throws Exception {
		Intent intent = new Intent().putExtra("classId", "1");
		// The user leaves while the first page loads, and comes back to it.
		ActivityController<ProductCategory> screen = Robolectric.buildActivity(ProductCategory.class, intent).setup().pause().stop();
		Thread.sleep(300);
		ProductCategory list = screen.restart().start().resume().get();
		PullToRefreshGridView grid = (PullToRefreshGridView) list.findViewById(R.id.gridview);
		waitFor(() -> grid.getRefreshableView().getAdapter() != null);
		assertEquals("母婴用品", ((TextView) list.findViewById(R.id.tv_head)).getText().toString());
		// The header shows 12 items in all while the first page holds 10.
		assertEquals("12", ((TextView) list.findViewById(R.id.tv_totalNum)).getText().toString());
		assertEquals(10, grid.getRefreshableView().getAdapter().getCount());

		pullUp(grid);
		waitFor(() -> grid.getRefreshableView().getAdapter().getCount() == 12);
		// Once the list holds all 12 items, a further pull at the end must not raise the hit count
		// for the page path.
		int asked = server.read(s -> s.hits.get("item/getitemspagelist"));
		pullUp(grid);
		Thread.sleep(300);
		assertEquals(asked, (int) server.read(s -> s.hits.get("item/getitemspagelist")));

		grid.getRefreshableView().performItemClick(null, 11, 11);
		Intent detail = started(list);
		assertEquals(ProductDetail.class.getName(), detail.getComponent().getClassName());
		ProItems last = (ProItems) grid.getRefreshableView().getAdapter().getItem(11);
		assertEquals(String.valueOf(last.mItemId), detail.getStringExtra("itemId"));
	}

	@Test
	public void searchShowsHotWordsSuggestsAndKeepsTheLastFour() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		FlowLayout hot = (FlowLayout) search.findViewById(R.id.id_flowlayout);
		waitFor(() -> hot.getChildCount() == 3);
		assertEquals("奶粉", ((TextView) hot.getChildAt(0)).getText().toString());

		AutoCompleteTextView box = (AutoCompleteTextView) search.findViewById(R.id.autoCompleteTextView1);
		box.setText("尿");
		waitFor(() -> box.getAdapter() != null && box.getAdapter().getCount() == 1);
		assertEquals("纸尿裤", box.getAdapter().getItem(0));

		// Each search starts the results screen with the word as desc, and receiveResult hands
		// control back to the search screen before the next word. The repeated word is counted
		// twice on the server, and the history ends with four entries, newest first.
		for (String word : new String[] { "奶粉", "鱼油", "面霜", "维生素", "鱼油", "洗发" }) {
			box.setText(word);
			search.findViewById(R.id.subSearch).performClick();
			Intent results = started(search);
			assertEquals(SearchProductCategory.class.getName(), results.getComponent().getClassName());
			assertEquals(word, results.getStringExtra("desc"));
			shadowOf(search).receiveResult(results, 0, null);
		}
		ListAdapter history = ((ListView) search.findViewById(R.id.listViewHistory)).getAdapter();
		assertEquals(4, history.getCount());
		assertEquals("洗发", history.getItem(0));
		assertEquals("鱼油", history.getItem(3));
		assertEquals(2, (int) server.read(s -> s.keywords.stream().filter(k -> k.get("KeyWord").getAsString().equals("鱼油"))
				.findFirst().get().get("Count").getAsInt()));

		// Clearing history empties the same adapter already held in history.
		search.findViewById(R.id.btHisroty).performClick();
		assertEquals(0, history.getCount());
	}

	@Test
	public void searchResultsListTheMatchingItems() throws Exception {
		// Results for desc load into the pull-to-refresh grid, and all three items must contain
		// the word in their title.
		Intent intent = new Intent().putExtra("desc", "奶粉");
		SearchProductCategory results = Robolectric.buildActivity(SearchProductCategory.class, intent).setup().get();
		PullToRefreshGridView grid = (PullToRefreshGridView) results.findViewById(R.id.gridview);
		waitFor(() -> grid.getRefreshableView().getAdapter() != null);
		assertEquals("奶粉", ((TextView) results.findViewById(R.id.tv_head)).getText().toString());
		ListAdapter items = grid.getRefreshableView().getAdapter();
		assertEquals(3, items.getCount());
		for (int i = 0; i < 3; i++) assertTrue(((ProItems) items.getItem(i)).mTitle.contains("奶粉"));
	}
}
