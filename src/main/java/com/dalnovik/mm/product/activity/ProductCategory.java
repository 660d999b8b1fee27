/*
 * Lists the products of one category, filtered by the classId, shopid and brandcode extras, in a
 * pull-to-refresh grid loaded page by page. Each MyAsyncTask reply goes through fromJson, which
 * updates the page count and total and appends the page's items to proItemlist. The grid adapter
 * is then rebuilt over the whole list. Pulling from the bottom requests the next page until
 * totalpage is reached. A floating header button appears once the grid is scrolled and jumps back
 * to the top. Tapping a cell opens ProductDetail for that item.
 */
package com.dalnovik.mm.product.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dalnovik.mm.R;
import com.dalnovik.mm.adapter.ListItemGridBaseAdapter;
import com.dalnovik.mm.entity.BackGsons;
import com.dalnovik.mm.entity.ProItems;
import com.dalnovik.mm.entity.ProductData;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.utils.Constant;
import com.dalnovik.mm.utils.Fromjson;
import com.dalnovik.mm.utils.MyUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 选购商品分类列表
 */
public class ProductCategory extends Activity {

	private Context context;// 上下文
	private TextView tv_title, tv_totalNum;// 标题，总条数
	private ImageView iv_back;// 返回
	PullToRefreshGridView gridview;// 显示多个商品列表
	/**
	 * Created once in initData and only ever appended to, so grid positions match list indexes
	 * across all loaded pages.
	 */
	private List<ProItems> proItemlist;
	private String classId;// 分类ID
	
	/**
	 * Holds the URL of the most recent next-page request.
	 */
	private String Url;
	private String proUrl;// 商品列表url
	private String proTitle;// 商品商品标题
	private String shopid;
	private String brandcode;
	/**
	 * Pages are 1-based; totalpage and recordcount stay 0 until the first successful reply.
	 */
	private int page = 1;// 当前页
	private int pagesize = 10;// 一页数据条数
	private int totalpage;// 总页数
	private int recordcount;// 总记录数
	private ImageView header;// 返回头部按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_product_category);
		context = this;// 上下文
		Intent intent = getIntent();
		classId = intent.getStringExtra("classId");
		shopid = intent.getStringExtra("shopid");
		brandcode = intent.getStringExtra("brandcode");
	
		initFind();
		initData();
		initEvent();

	}
	
	private void initData() {
		MyUtils.ishaveNetwork(context);
		if(!isFinishing())
		MyUtils.dialog(this);
		proItemlist = new ArrayList<ProItems>();
		// Builds the first-page URL (page 1, 10 items) from the three intent extras.
		proUrl = pageUrl(page, pagesize);
		// Only this first request is kept in task; later page requests are started without being
		// stored.
		task = new MyAsyncTask();
		task.execute(proUrl);
	}

	/**
	 * 第page页商品列表的url
	 */
	protected String pageUrl(int page, int pagesize) {
		return Constant.itemsPage(classId, shopid, brandcode, page, pagesize);
	}

	@Override
	protected void onStop() {
		MyUtils.dismissDialog();
		System.gc();
		super.onStop();
	}


	/**
	 * 解析数据
	 * 
	 * @param gsonstr
	 */
	private void fromJson(String gsonstr) {
		// When success is false nothing is updated, so totalpage stays 0 on a first load and
		// onPostExecute then disables pulling.
		Fromjson json = new Fromjson();
		BackGsons backGson = json.jsonstr(gsonstr);
		boolean success = backGson.success;
		try {
			if (success) {
				JSONArray jsonarr = backGson.data;

				recordcount = backGson.recordcount;// 总记录数

				totalpage = backGson.pagecount;// 总页数

				// Shows the server's total record count, not the number of items loaded so far.
				tv_totalNum.setText(String.valueOf(recordcount));

				Log.d("ProductCategory", "backGson----"+totalpage+",recordcount"+recordcount);

				String title = backGson.other;// 获取页面标题
				if (!TextUtils.isEmpty(title))
					tv_title.setText(title);
				else
					tv_title.setText("商品列表");

				// A null or empty data array adds nothing, so the adapter is rebuilt over the same
				// list.
				if (jsonarr != null && jsonarr.length() > 0)
				{
					for (int i = 0; i < jsonarr.length(); i++) {
						ProItems items = json.proitemfromjson(jsonarr
								.getJSONObject(i));

						proItemlist.add(items);

					}

				}

			} 
		} catch (JSONException e) {
			// If a later element fails to parse, the items already added before it stay in the
			// list.
			e.printStackTrace();
		}

	}

	/**
	 * 事件监听
	 * 
	 */
	private void initEvent() {

		gridview.setOnScrollListener(new AbsListView.OnScrollListener() {


			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// Positions are 0-based, so the button appears once the seventh cell (index 6) is
				// on screen and hides again when scrolling back above it.
				if (view.getLastVisiblePosition() >= 6) {
					header.setVisibility(View.VISIBLE);
				} else
				{
					header.setVisibility(View.GONE);
				}
			}
		
		});
		
		header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gridview.getRefreshableView().setSelection(0);
				
				// Hidden at once; later scrolling runs the check above again.
				header.setVisibility(View.GONE);

			}
		});
		// Only a pull from the bottom triggers loading, so this works as "load more" and never
		// reloads page 1.
		gridview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// The arguments select the end (bottom) loading layout only, matching PULL_FROM_END.
		ILoadingLayout endLabels = gridview.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉可加载...");
		endLabels.setRefreshingLabel("正在加载...");
		endLabels.setReleaseLabel("释放可加载...");

		gridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				MyUtils.ishaveNetwork(context);
				// With totalpage 3, pulls at page 1 and 2 load pages 2 and 3; a pull at page 3
				// turns pulling off instead.
				if (page < totalpage) {
					page += 1;
					
					Url = pageUrl(page, pagesize);
					new MyAsyncTask().execute(Url);
				} else {
					gridview.setMode(PullToRefreshBase.Mode.DISABLED);
					// No task runs on this branch, so the refreshing state has to be ended here.
					gridview.onRefreshComplete();

				}
			}
		});

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
               // position indexes straight into proItemlist, which holds every loaded page in
               // order.
               int proid = proItemlist.get(position).mItemId;

                Log.d("Product","*****"+proid);
                Intent intent = new Intent(context,ProductDetail.class);
                intent.putExtra("itemId",proid+"");
                startActivity(intent);


            }
        });

	}

	/**
	 * 初始化界面控件
	 */
	private void initFind() {
		header = (ImageView) findViewById(R.id.header);
		tv_totalNum = (TextView) findViewById(R.id.tv_totalNum);
		tv_title = (TextView) findViewById(R.id.tv_head);
		iv_back = (ImageView) findViewById(R.id.imageBack);
		gridview = (PullToRefreshGridView) findViewById(R.id.gridview);

	}

	private MyAsyncTask task;
	private class MyAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			return dao.httpGet(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			MyUtils.dismissDialog();
			// Always ends the pull-refresh state first, even for an empty reply.
			gridview.onRefreshComplete();
			if (!TextUtils.isEmpty(result)) {
				fromJson(result);
				// page only passes totalpage when the reply reports fewer pages, e.g. pagecount 0
				// on the first load (1 > 0); pulling stops and the adapter is left unset.
				if (page > totalpage) {
					gridview.setMode(PullToRefreshBase.Mode.DISABLED);
					return;
				}
				
				// A new adapter over the whole accumulated list is set on every page, which resets
				// the grid's scroll position.
				ProductData productList = new ProductData();
				productList.mProItemsList = proItemlist;
				ListItemGridBaseAdapter adapter = new ListItemGridBaseAdapter(productList, context);
				gridview.setAdapter(adapter);
				// Scrolls to the first cell of the page just loaded, e.g. page 3 with pagesize 10
				// selects position 20.
				gridview.getRefreshableView().setSelection(
						(page - 1) * pagesize);
			}
			super.onPostExecute(result);
		}

	}
	
	@Override
	public void onDestroy() {
		MyUtils.dismissDialog();
		if (task != null) {
			// cancel(true) asks the first request to stop and interrupts its worker thread.
			task.cancel(true);
		}
		System.gc();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

}
