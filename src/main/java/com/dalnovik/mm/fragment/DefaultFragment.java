/*
 * Builds the home screen as a pull-to-refresh scroll view. It holds a looping banner pager, a
 * business grid, a global grid, four mood tabs over a product list, a category list and a flipping
 * poster strip. Each section is filled from an in-memory list, then from a cached JSON string in
 * DBDao, and only then from an AsyncTask that posts or gets the JSON on a three-thread pool. A
 * successful reply is both shown and written back to the cache. The handler `hand` serialises work
 * from timers and runnables onto the main thread: ending the refresh indicator and advancing the
 * banner every 4000 ms.
 */
package com.dalnovik.mm.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dalnovik.mm.R;
import com.dalnovik.mm.adapter.DefaultNewListMoodsAdapter;
import com.dalnovik.mm.adapter.HomeListViewAdapter;
import com.dalnovik.mm.db.DBDao;
import com.dalnovik.mm.db.MyProductDatabase;
import com.dalnovik.mm.entity.BackGson;
import com.dalnovik.mm.entity.BackGsons;
import com.dalnovik.mm.entity.DefaultImgad;
import com.dalnovik.mm.entity.ProductData;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.product.activity.ProductCategory;
import com.dalnovik.mm.product.activity.SearchActivity;
import com.dalnovik.mm.product.activity.SubjectActivity;
import com.dalnovik.mm.utils.Constant;
import com.dalnovik.mm.utils.Fromjson;
import com.dalnovik.mm.utils.HtmlUtil;
import com.dalnovik.mm.utils.MyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultFragment extends Fragment {

	private View view;
	private ViewPager top_view_pager;
	private ImageView iv_next, iv_last, iv_header;
	private TextView top_tv_1, top_tv_2, top_tv_3, top_tv_4,header;
	private TextView moods_tv_1, moods_tv_2, moods_tv_3, moods_tv_4,
			tv_num1, tv_num2;

	public String TAG = "DefaultFragment";
	private List<DefaultImgad> headlist; // 头布局广告
	private List<DefaultImgad> businesslist; // 商家推荐
	private List<DefaultImgad> globallist; // 全球精选
	private List<DefaultImgad> promoodsitemlist; // 主打产品
	private List<ProductData> prolist; // 更多产品
	private List<ProductData> proitemlist; // 产品下面的子类目
	private ListView lv_moods, lv_more;
	/**
	 * Adapter position of the banner, counting the padded copy at index 0, so real pages run
	 * 1..headlist.size(); onPageSelected and the arrow buttons keep it in step with the pager.
	 */
	private int currentpage = 0;
	private int totalpage = 0;
	private List<DefaultImgad> posterlist; // 滚动广告
	private ImageView iv_search;
	private DefaultNewListMoodsAdapter lvMoodsAdapter;
	private Fromjson json = new Fromjson();
	private GridView business_grid, global_grid;
	private GetHeaderTask headertask;
	private GetBusinessTask businesstask;
	private GetGlobalTask globaltask;
	private MoreProductTask producttask;
	private MoodsTask moodtask;
	public LinearLayout layoutDeGuoWeb;
	private ImageView defaultBottomWeb,default_bottom1;
	/**
	 * Ad slot sent by mood requests; the tab listener sets it to 6, 7, 8 or 9, and pull-to-refresh
	 * resets it to 6 so it matches the first tab, which is highlighted again.
	 */
	private int adid = 6;
	private PosterTask posterTask;
	/**
	 * All section requests share these three threads, so startAllTasks' six tasks run at most
	 * three at a time and the rest wait in the pool's queue.
	 */
	public ExecutorService fixedThread = Executors.newFixedThreadPool(3);
	private SQLiteDatabase db;
	private MyProductDatabase mydatabase;
	private ViewFlipper vf_poster;
	private DBDao dbdao;
	private PullToRefreshScrollView scroll;
	private ImageView button;
	/**
	 * Only posts message 2 to hand; the handler does the page change and re-posts this runnable,
	 * which forms the 4000 ms auto-scroll loop.
	 */
	private Runnable autoScroll;

	/**
	 * Runs on the main thread, so a Timer or runnable that must touch views sends a message here
	 * instead of calling the views directly.
	 */
	Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Sent by the 3000 ms refresh timer; the check skips the call when a task already
			// ended the refresh.
			if (msg.what == 1) {
				if (scroll.isRefreshing()) {
					scroll.onRefreshComplete();
				}
			}

			// Advancing past the last real page lands on the padded copy of the first page, and
			// onPageSelected then snaps back to position 1 without animation.
			if (msg.what == 2) {
				// 自动翻到下一页
				top_view_pager.setCurrentItem(++currentpage);

				if (autoScroll != null) {
					hand.removeCallbacks(autoScroll);
				}

				hand.postDelayed(autoScroll, 4000);
			}

			// Sent when a pull happens with no network, so the indicator stops without any request
			// being made.
			if (msg.what == 3) {
				scroll.onRefreshComplete();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent; the fragment manager attaches the returned view itself.
		view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_default, null);

		MyUtils.ishaveNetwork(getActivity());
		initView();
		return view;
	}

	/**
	 * Views must be looked up before initData fills them from cache, and listeners are set last
	 * because they read the lists and fields that initData sets up.
	 */
	private void initView() {
		initFindView();
		initData();
		initEvent();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Banner auto-scroll, stopped in onStop, goes on when the screen shows again.
		if (top_view_pager.getAdapter() != null) {
			// Removing first keeps a single pending auto-scroll chain, since setPagerAdapter may
			// already have posted one during onCreateView.
			hand.removeCallbacks(autoScroll);
			hand.postDelayed(autoScroll, 4000);
		}
	}

	@Override
	public void onStop() {
		MyUtils.dismissDialog();
		// Stops the banner loop; cancel(true) below keeps the cancelled tasks' onPostExecute from
		// running against a stopped screen, because AsyncTask calls onCancelled instead.
		hand.removeCallbacks(autoScroll);
		if (headertask != null) {
			headertask.cancel(true);
		}
		if (businesstask != null) {
			businesstask.cancel(true);
		}
		if (globaltask != null) {
			globaltask.cancel(true);
		}
		if (producttask != null) {
			producttask.cancel(true);
		}
		if (moodtask != null) {
			moodtask.cancel(true);
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// The poster is left to finish across a stop, and dropped with the screen.
		if (posterTask != null) {
			posterTask.cancel(true);
		}
		// Accepts no new tasks; any later executeOnExecutor on this pool would throw, so nothing
		// may start a task after this point.
		fixedThread.shutdown();
		super.onDestroy();
	}

	private void initEvent() {

		initMoodTabs();

		// The pager sits inside a vertical scroll view. Asking the parent not to intercept keeps
		// horizontal swipes on the pager, and returning false lets the pager still handle the
		// event.
		top_view_pager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		top_view_pager.setOnPageChangeListener(new OnPageChangeListener() {

			// Position 0 is the padded copy of the last banner and position size+1 is the padded
			// copy of the first. With three banners (adapter list C,A,B,C,A), landing on 0 jumps
			// to 3, and landing on 4 jumps to 1.
			@Override
			public void onPageSelected(int position) {
				// The indicator text tv_num1 shows the adjusted position, which is already the
				// 1-based index of the real banner.
				if (position < 1) {// 第一页时显示最后一张
					position = headlist.size();
					top_view_pager.setCurrentItem(position, false);
				} else if (position > headlist.size()) {
					position = 1;
					top_view_pager.setCurrentItem(position, false);
				} else {
					top_view_pager.setCurrentItem(position);
				}
				currentpage = position;
				tv_num1.setText(String.valueOf(position));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				top_view_pager.getParent().requestDisallowInterceptTouchEvent(
						true);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				hand.postDelayed(autoScroll, 4000);
			}
		});

		OnTouchListener onTouch = new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP acts. Returning true for other actions, ACTION_DOWN included,
				// consumes them, which is what makes the view receive the later ACTION_UP.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (v == iv_last) {
						// At position 0 no move is made; onPageSelected's wrap handles moves onto
						// the padded ends.
						if (currentpage > 0) {
							top_view_pager.setCurrentItem(currentpage - 1);
						}
						return false;
					}
					if (v == iv_next) {
						top_view_pager.setCurrentItem(currentpage + 1);
						return false;
					}
				}
				return true;
			}
		};

		iv_last.setOnTouchListener(onTouch);
		iv_next.setOnTouchListener(onTouch);

		// Each top entry opens a screen with a fixed id: the first opens SubjectActivity with id
		// "10", the others open ProductCategory with classId "7", "8" or "9".
		OnClickListener onClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				switch (v.getId()) {

				case R.id.top_tv_1:
					intent.setClass(getActivity(), SubjectActivity.class);
					intent.putExtra("id", "10");
					break;
				case R.id.top_tv_2:
					intent.setClass(getActivity(), ProductCategory.class);
					intent.putExtra("classId", "7");
					break;
				case R.id.top_tv_3:
					intent.setClass(getActivity(), ProductCategory.class);
					intent.putExtra("classId", "8");
					break;
				case R.id.top_tv_4:
					intent.setClass(getActivity(), ProductCategory.class);
					intent.putExtra("classId", "9");
					break;

				default:
					break;
				}
				startActivity(intent);
			}
		};

		top_tv_1.setOnClickListener(onClick);
		top_tv_2.setOnClickListener(onClick);
		top_tv_3.setOnClickListener(onClick);
		top_tv_4.setOnClickListener(onClick);

		// 搜索
		iv_search.setOnTouchListener(new OnTouchListener() {

			// Same touch pattern as the arrows: consume down, open search on up.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent(getActivity(),
							SearchActivity.class);
					startActivity(intent);
					return false;
				}
				return true;
			}
		});

		// Positions index promoodsitemlist directly, so the list must be the one the current
		// lv_moods adapter was built from; setMoodData replaces both together.
		lv_moods.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Items with no URL are ignored rather than opening an empty page.
				if (!TextUtils.isEmpty(promoodsitemlist.get(position).mUrl)) {

					HtmlUtil tab = new HtmlUtil(getActivity());
					tab.startWebActivity(promoodsitemlist.get(position).mUrl);

				}

			}
		});

		// Positions map one to one onto businesslist, the list BusinessPagerAdapter.getCount
		// reads.
		business_grid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				HtmlUtil tab = new HtmlUtil(getActivity());
				if (!TextUtils.isEmpty(businesslist.get(position).mUrl)) {
					tab.startWebActivity(businesslist.get(position).mUrl);
				}
			}
		});

		global_grid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Unlike the business grid, only null is checked here, so an empty string URL is
				// still passed on.
				if (globallist.get(position).mUrl != null) {
					HtmlUtil tab = new HtmlUtil(getActivity());
					tab.startWebActivity(globallist.get(position).mUrl);
				}
			}
		});


	}

	private void initData() {

		autoScroll = new Runnable() {

			@Override
			public void run() {
				hand.sendMessage(Message.obtain(hand, 2));
			}
		};

		 // Local data is shown before any refresh listener exists, so the first screen comes from
		 // memory or the cache, and the network is used only for sections with nothing valid
		 // stored.
		 mydatabase = new MyProductDatabase(getActivity());
		 db = mydatabase.getReadableDatabase();
		 dbdao = new DBDao(getActivity());
		 showLocalData(); 


		// Only pull from start is enabled in initFindView, so the pull-up callback stays empty.
		scroll.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {

				MyUtils.ishaveNetwork(getActivity());
				if (MyUtils.isAccessNetwork(getActivity())) {

					// The banner counter is reset to match position 1, where setPagerAdapter
					// places the new adapter.
					tv_num1.setText("1");

					// Clearing the cache first means a section whose request fails stays uncached,
					// so the next start fetches it again instead of showing the old data.
					dbdao.deleteall();

					// Both image caches are emptied so the images under the new URLs load from the
					// network.
					ImageLoader.getInstance().clearMemoryCache();
					ImageLoader.getInstance().clearDiskCache();

					startAllTasks();

					// The indicator closes after 3000 ms whatever the tasks do. The timer thread
					// cannot touch views, so it sends message 1 to hand and cancels its own Timer.
					Timer tim = new Timer();
					tim.schedule(new TimerTask() {

						@Override
						public void run() {
							hand.sendMessage(Message.obtain(hand, 1));
							tim.cancel();
						}
					}, 3000);

					// The first color marks the selected tab and the second the others, here
					// reselecting the first tab.
					moods_tv_1.setBackgroundColor(Color
							.parseColor("#3B5377"));
					moods_tv_2.setBackgroundColor(Color
							.parseColor("#90CCF1"));
					moods_tv_3.setBackgroundColor(Color
							.parseColor("#90CCF1"));
					moods_tv_4.setBackgroundColor(Color
							.parseColor("#90CCF1"));
					// startAllTasks queued its mood request with the previous adid, which may be 7
					// to 9. Resetting to 6 and calling moodTask cancels that request and queues
					// one for the first tab.
					adid = 6;
					moodTask();

				} else {
					// No network: nothing is deleted and no task starts; message 3 just closes the
					// indicator.
					hand.sendMessage(Message.obtain(hand, 3));
				}
			}

			@SuppressLint("HandlerLeak")
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {

			}
		});

	}

	/**
	 * Fetches every section at once. The banner task ends the refresh indicator itself, and each
	 * task caches its own successful reply.
	 */
	private void startAllTasks() {
		headertask = new GetHeaderTask();
		// All five /imgad/GetList tasks share this URL and differ only in the adid each posts:
		// banner 1, business 2, global 3, poster 5, moods 6 to 9.
		headertask.executeOnExecutor(fixedThread, "https://api.pharmacy.example/api/imgad/GetList");
		businesstask = new GetBusinessTask();
		businesstask.executeOnExecutor(fixedThread, "https://api.pharmacy.example/api/imgad/GetList");
		globaltask = new GetGlobalTask();
		globaltask.executeOnExecutor(fixedThread, "https://api.pharmacy.example/api/imgad/GetList");
		// Uses the current adid, so the mood list fetched is the one for the tab selected now.
		moodtask = new MoodsTask(adid);
		moodtask.executeOnExecutor(fixedThread, "https://api.pharmacy.example/api/imgad/GetList");
		producttask = new MoreProductTask();
		producttask.executeOnExecutor(fixedThread, "https://api.pharmacy.example/api/ItemClass/GetItemClassBYCatFlag");

		// The poster task is stored apart from the others so that onStop leaves it alone.
		posterTask = new PosterTask();
		posterTask.executeOnExecutor(fixedThread, "https://api.pharmacy.example/api/imgad/GetList");

	}

	/**
	 * For each section the order is the same. A list kept in memory from an earlier view is
	 * reused. Otherwise a cached string that isSuccess accepts is parsed and shown. Otherwise a
	 * task fetches the section.
	 */
	private void showLocalData() {
		if (headlist != null) {
			setPagerAdapter(headlist);
		} else {
			// The query runs twice, once to test and once to read. The other sections query up to
			// three times, so dbdao must return the same string each time.
			if (!TextUtils.isEmpty(dbdao.queryheader())) {
				String dbresult = dbdao.queryheader();
				// A cached reply that fails isSuccess is treated like an empty cache and fetched
				// again.
				if (isSuccess(dbresult)) {
					setpagerData(dbresult);
				} else {
					headertask = new GetHeaderTask();
					headertask.executeOnExecutor(fixedThread, "https://api.pharmacy.example/api/imgad/GetList");
				}
			} else {
				headertask = new GetHeaderTask();
				headertask.executeOnExecutor(fixedThread, "https://api.pharmacy.example/api/imgad/GetList");
			}
		}

		if (businesslist != null) {
			business_grid.setAdapter(new BusinessPagerAdapter());
		} else {
			if (!TextUtils.isEmpty(dbdao.querybusiness())) {
				if (isSuccess(dbdao.querybusiness())) {
					setBusinessData(dbdao.querybusiness());
				} else {
					businesstask = new GetBusinessTask();
					businesstask.executeOnExecutor(fixedThread, "https://api.pharmacy.example/api/imgad/GetList");
				}
			} else {
				businesstask = new GetBusinessTask();
				businesstask.executeOnExecutor(fixedThread, "https://api.pharmacy.example/api/imgad/GetList");
			}
		}

		if (globallist != null) {
			global_grid.setAdapter(new GlobalPagerAdapter());
		} else {
			if (!TextUtils.isEmpty(dbdao.queryglobal())) {
				if (isSuccess(dbdao.queryglobal())) {
					setGlobalData(dbdao.queryglobal());
				} else {
					globaltask = new GetGlobalTask();
					globaltask.executeOnExecutor(fixedThread, "https://api.pharmacy.example/api/imgad/GetList");
				}
			} else {
				globaltask = new GetGlobalTask();
				globaltask.executeOnExecutor(fixedThread, "https://api.pharmacy.example/api/imgad/GetList");
			}
		}

		if (promoodsitemlist != null) {
			DefaultNewListMoodsAdapter lvAdapter = new DefaultNewListMoodsAdapter(
					promoodsitemlist, getActivity());
			lv_moods.setAdapter(lvAdapter);
		} else {
			// The startup cache check reads only the first tab's slot, since the list opens on tab
			// 1 with adid 6.
			if (!TextUtils.isEmpty(dbdao.querymoods_1())) {
				if (isSuccess(dbdao.querymoods_1())) {
					setMoodData(dbdao.querymoods_1());
				} else {
					adid = 6;
					moodtask = new MoodsTask(adid);
					moodtask.executeOnExecutor(fixedThread, "https://api.pharmacy.example/api/imgad/GetList");
				}
			} else {
				adid = 6;
				moodtask = new MoodsTask(adid);
				moodtask.executeOnExecutor(fixedThread, "https://api.pharmacy.example/api/imgad/GetList");
			}
		}

		// Reusing prolist skips setData, so the bottom images are shown here the same way setData
		// shows them.
		if (prolist != null) {
			HomeListViewAdapter adapter = new HomeListViewAdapter(prolist,
					getActivity());
			lv_more.setAdapter(adapter);
			defaultBottomWeb.setVisibility(View.VISIBLE);
			default_bottom1.setVisibility(View.VISIBLE);
			MyUtils.dismissDialog();

		} else {
			if (!TextUtils.isEmpty(dbdao.querymore())) {
				if (isSuccess(dbdao.querymore())) {
					try {
						setData(dbdao.querymore());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					producttask = new MoreProductTask();
					producttask.executeOnExecutor(fixedThread,
							"https://api.pharmacy.example/api/ItemClass/GetItemClassBYCatFlag");
				}
			} else {
				producttask = new MoreProductTask();
				producttask.executeOnExecutor(fixedThread, "https://api.pharmacy.example/api/ItemClass/GetItemClassBYCatFlag");
			}
		}

		// animPoster rebuilds the flipper from posterlist, needed because the new view's
		// ViewFlipper starts empty.
		if (posterlist != null) {
			animPoster();
		} else {
			if (!TextUtils.isEmpty(dbdao.queryposter())) {
				if (isSuccess(dbdao.queryposter())) {
					setPoster(dbdao.queryposter());
				} else {
					posterTask = new PosterTask();
					posterTask.executeOnExecutor(fixedThread, "https://api.pharmacy.example/api/imgad/GetList");
				}
			} else {
				posterTask = new PosterTask();
				posterTask.executeOnExecutor(fixedThread, "https://api.pharmacy.example/api/imgad/GetList");
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Closes the readable database opened in initData; a new one is opened when the view is
		// created again.
		close();
		System.gc();
		super.onDestroyView();
	}

	public void close() {
		if (db != null) {
			db.close();
		}
	}

	/**
	 * Besides lookups this sets the pull-to-refresh labels and mode, the back-to-top button, and
	 * the four links that open SubjectActivity with id "12".
	 */
	private void initFindView() {
		header = (TextView) view.findViewById(R.id.tv_header);
		iv_header = (ImageView) view.findViewById(R.id.iv_header);
		layoutDeGuoWeb = (LinearLayout) view.findViewById(R.id.layout_web);
		defaultBottomWeb = (ImageView) view
				.findViewById(R.id.default_bottom);
		default_bottom1 = (ImageView) view.findViewById(R.id.default_bottom1);
		iv_search = (ImageView) view.findViewById(R.id.iv_search);
		top_tv_1 = (TextView) view.findViewById(R.id.top_tv_1);
		top_tv_2 = (TextView) view.findViewById(R.id.top_tv_2);
		top_tv_3 = (TextView) view.findViewById(R.id.top_tv_3);
		top_tv_4 = (TextView) view.findViewById(R.id.top_tv_4);

		top_view_pager = (ViewPager) view.findViewById(R.id.top_view_pager);
		vf_poster = (ViewFlipper) view.findViewById(R.id.vf_poster);

		iv_last = (ImageView) view.findViewById(R.id.iv_last);
		iv_next = (ImageView) view.findViewById(R.id.iv_next);
		tv_num1 = (TextView) view.findViewById(R.id.tv_num1);
		tv_num2 = (TextView) view.findViewById(R.id.tv_num2);

		business_grid = (GridView) view.findViewById(R.id.business_grid);
		moods_tv_1 = (TextView) view.findViewById(R.id.moods_tv_1);
		moods_tv_2 = (TextView) view.findViewById(R.id.moods_tv_2);
		moods_tv_3 = (TextView) view.findViewById(R.id.moods_tv_3);
		moods_tv_4 = (TextView) view.findViewById(R.id.moods_tv_4);
		lv_moods = (ListView) view.findViewById(R.id.lv_moods);
		global_grid = (GridView) view.findViewById(R.id.global_grid);
		lv_more = (ListView) view.findViewById(R.id.lv_more);
		
		// Without network the bottom images start hidden; setData shows them again once the
		// product list is filled.
		if (!MyUtils.isAccessNetwork(getActivity())) {
			defaultBottomWeb.setVisibility(View.GONE);
			default_bottom1.setVisibility(View.GONE);
		}

		scroll = (PullToRefreshScrollView) view.findViewById(R.id.sv_refresh);

		scroll.getLoadingLayoutProxy().setPullLabel("下拉可刷新");
		scroll.getLoadingLayoutProxy().setRefreshingLabel("正在刷新...");
		scroll.getLoadingLayoutProxy().setReleaseLabel("释放可刷新");
		// Only pull down is allowed, which matches the empty pull-up handler in initData.
		scroll.setMode(Mode.PULL_FROM_START);

		button = (ImageView) view.findViewById(R.id.header);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Scrolls the inner ScrollView to the top through queued runnables and then hides
				// the button.
				scroll.post(new Runnable() {

					@Override
					public void run() {
						scroll.post(new Runnable() {

							@Override
							public void run() {
								scroll.getRefreshableView()
										.fullScroll(ScrollView.FOCUS_UP);
								button.setVisibility(View.GONE);
							}
						});
					}
				});
			}
		});

		scroll.getRefreshableView().setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Checked on every touch of the inner scroll view, so the button only
						// updates when the user touches, not during a fling that ends without a
						// touch.
						if (scroll.getRefreshableView().getScrollY() > 1000) {// 滚动超过1000时显示返回顶部按钮
							button.setVisibility(View.VISIBLE);
						} else {
							button.setVisibility(View.GONE);
						}
						return false;
					}
				});

		// The header text, header image, bottom image and web layout all open the same
		// SubjectActivity with id "12".
		header.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SubjectActivity.class);
				intent.putExtra("id", "12");
				startActivity(intent);
			}
		});

		iv_header.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SubjectActivity.class);
				intent.putExtra("id", "12");
				startActivity(intent);
			}
		});

		defaultBottomWeb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SubjectActivity.class);
				intent.putExtra("id", "12");
				startActivity(intent);
			}
		});

		layoutDeGuoWeb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SubjectActivity.class);
				intent.putExtra("id", "12");
				startActivity(intent);
			}
		});
	}

	/**
	 * Needs a non-empty list: MyPagerAdapter reads the first and last items to pad the ends, which
	 * would throw on an empty list.
	 */
	private void setPagerAdapter(List<DefaultImgad> headlist) {
		if (headlist.isEmpty()) {
			return;// no banner to show
		}
		// Three pages either side are kept alive, which with a small banner set covers the padded
		// copies used by the wrap jump.
		top_view_pager.setOffscreenPageLimit(3);
		top_view_pager.setAdapter(new MyPagerAdapter(headlist));
		// Position 1 is the first real banner; position 0 is the padded copy of the last.
		top_view_pager.setCurrentItem(1);
		// Starts the auto-scroll chain; onStart later removes and re-posts it so only one chain is
		// pending.
		hand.postDelayed(autoScroll, 4000);

		int width = Constant.getWidth(getActivity());

		ViewGroup.LayoutParams lp = top_view_pager.getLayoutParams();
		lp.width = width;
		// The banner keeps a 2:1 ratio of screen width: a 1080 px screen gives a 1080 × 540 pager.
		lp.height = width / 2;
		top_view_pager.setLayoutParams(lp);

		// totalpage and tv_num2 hold the real banner count, without the two padded copies.
		totalpage = headlist.size();
		tv_num2.setText(String.valueOf(headlist.size()));
	}

	/**
	 * Sets tab labels and selection colors, and wires one listener that highlights the tapped tab,
	 * stores its adid, and shows that tab's cached list or fetches it.
	 */
	private void initMoodTabs() {

		moods_tv_1.setBackgroundColor(Color.parseColor("#3B5377"));
		moods_tv_2.setBackgroundColor(Color.parseColor("#90CCF1"));
		moods_tv_3.setBackgroundColor(Color.parseColor("#90CCF1"));
		moods_tv_4.setBackgroundColor(Color.parseColor("#90CCF1"));
		moods_tv_1.setText("Apo-discounter");
		moods_tv_2.setText("Aponeo");
		moods_tv_3.setText("Bodyguard");
		moods_tv_4.setText("juvalis");

		OnClickListener click = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each case follows the same pattern with its own slot: tab 1 uses 6, tab 2 uses
				// 7, tab 3 uses 8 and tab 4 uses 9, along with the querymoods_ call of the same
				// number.
				switch (v.getId()) {
				case R.id.moods_tv_1:
					moods_tv_1.setBackgroundColor(Color.parseColor("#3B5377"));
					moods_tv_2.setBackgroundColor(Color.parseColor("#90CCF1"));
					moods_tv_3.setBackgroundColor(Color.parseColor("#90CCF1"));
					moods_tv_4.setBackgroundColor(Color.parseColor("#90CCF1"));
					adid = 6;
					// A cached string that fails isSuccess leaves the current list as is; only an
					// empty cache triggers a fetch.
					if (!TextUtils.isEmpty(dbdao.querymoods_1())) {
						if (isSuccess(dbdao.querymoods_1())) {
							setMoodData(dbdao.querymoods_1());
						}
					} else {
						moodTask();
					}
					break;
				case R.id.moods_tv_2:
					moods_tv_1.setBackgroundColor(Color.parseColor("#90CCF1"));
					moods_tv_2.setBackgroundColor(Color.parseColor("#3B5377"));
					moods_tv_3.setBackgroundColor(Color.parseColor("#90CCF1"));
					moods_tv_4.setBackgroundColor(Color.parseColor("#90CCF1"));
					adid = 7;
					if (!TextUtils.isEmpty(dbdao.querymoods_2())) {
						if (isSuccess(dbdao.querymoods_2())) {
							setMoodData(dbdao.querymoods_2());
						}
					} else {
						moodTask();
					}
					break;
				case R.id.moods_tv_3:
					moods_tv_1.setBackgroundColor(Color.parseColor("#90CCF1"));
					moods_tv_2.setBackgroundColor(Color.parseColor("#90CCF1"));
					moods_tv_3.setBackgroundColor(Color.parseColor("#3B5377"));
					moods_tv_4.setBackgroundColor(Color.parseColor("#90CCF1"));
					adid = 8;
					if (!TextUtils.isEmpty(dbdao.querymoods_3())) {
						if (isSuccess(dbdao.querymoods_3())) {
							setMoodData(dbdao.querymoods_3());
						}
					} else {
						moodTask();
					}
					break;
				case R.id.moods_tv_4:
					moods_tv_1.setBackgroundColor(Color.parseColor("#90CCF1"));
					moods_tv_2.setBackgroundColor(Color.parseColor("#90CCF1"));
					moods_tv_3.setBackgroundColor(Color.parseColor("#90CCF1"));
					moods_tv_4.setBackgroundColor(Color.parseColor("#3B5377"));
					adid = 9;
					if (!TextUtils.isEmpty(dbdao.querymoods_4())) {
						if (isSuccess(dbdao.querymoods_4())) {
							setMoodData(dbdao.querymoods_4());
						}
					} else {
						moodTask();
					}

					break;
				default:
					break;
				}
			}
		};

		moods_tv_1.setOnClickListener(click);
		moods_tv_2.setOnClickListener(click);
		moods_tv_3.setOnClickListener(click);
		moods_tv_4.setOnClickListener(click);

	}

	/**
	 * Cancels any mood request in flight before starting a new one. A cancelled AsyncTask skips
	 * onPostExecute, so a slow reply for an earlier tab cannot overwrite the list of the tab now
	 * selected.
	 */
	private void moodTask() {

		if (moodtask != null) {
			moodtask.cancel(true);
		}
		moodtask = new MoodsTask(adid);
		moodtask.executeOnExecutor(fixedThread,
				"https://api.pharmacy.example/api/imgad/GetList");

	}

	// 按广告位加载主打产品
	public class MoodsTask extends AsyncTask<String, String, String> {

		/**
		 * Captured at construction, so the reply is cached under the slot it was asked for even if
		 * adid changes while the request runs.
		 */
		private int moodAdid;

		public MoodsTask(int moodAdid) {
			this.moodAdid = moodAdid;
		}

		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			// Posts a single form field, adid, with the slot number as text.
			return dao.httpPost(params[0], new String[] { "adid" },
					new String[] { String.valueOf(moodAdid) });
		}

		@Override
		protected void onPostExecute(String result) {

			// The list is updated before the success check; setMoodData does its own check, so a
			// failed reply changes nothing on screen and is not cached.
			if (!TextUtils.isEmpty(result)) {

				setMoodData(result);

				BackGson gson = json.jsontostr(result);
				// Only successful replies are cached, each slot in its own store: 6 to moods_1
				// through 9 to moods_4.
				if (gson.success) {
					switch (moodAdid) {
					case 6:
						dbdao.insertmoods_1(result);
						break;
					case 7:
						dbdao.insertmoods_2(result);
						break;

					case 8:
						dbdao.insertmoods_3(result);
						break;
					case 9:
						dbdao.insertmoods_4(result);
						break;

					default:
						break;
					}
				}
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Shared by cached and fetched data: parses the reply and replaces both promoodsitemlist and
	 * the lv_moods adapter, so item clicks always match what is shown.
	 */
	private void setMoodData(String str) {
		BackGsons gson = json.jsonstr(str);

		// A failed reply or missing data array leaves the old list and adapter in place.
		if (gson.success && gson.data != null) {
			if (promoodsitemlist != null) {
				promoodsitemlist.clear();
			}
			promoodsitemlist = json.headdatas(gson.data);

			DefaultNewListMoodsAdapter lvAdapter = new DefaultNewListMoodsAdapter(
					promoodsitemlist, getActivity());
			lv_moods.setAdapter(lvAdapter);
		}
	}

	/**
	 * Parses a banner reply and rebuilds the pager. On failure it shows the reply's msg as a
	 * toast.
	 */
	private void setpagerData(String result) {

		// The old list is emptied even when the new reply then fails, while the pager keeps
		// showing its own padded copy held by MyPagerAdapter.
		if (headlist != null && headlist.size() > 0) {
			headlist.clear();
		}

		Fromjson json = new Fromjson();

		BackGsons backGson = json.jsonstr(result);

		// setPagerAdapter returns early on an empty data list, so an empty success leaves the
		// pager without an adapter.
		if (backGson.success && backGson.data != null) {

			headlist = json.headdatas(backGson.data);
			setPagerAdapter(headlist);

		} else {
			MyUtils.toast(backGson.msg);
		}

	}

	/**
	 * Parses a business reply and gives the grid a fresh adapter over the new businesslist. On
	 * failure it shows the reply's msg as a toast.
	 */
	private void setBusinessData(String result) {
		if (businesslist != null && businesslist.size() > 0) {
			businesslist.clear();
		}

		Fromjson json = new Fromjson();

		BackGsons backGson = json.jsonstr(result);

		if (backGson.success) {

			businesslist = json.headdatas(backGson.data);
			Log.d(TAG, "精选商家" + backGson.data);
			business_grid.setAdapter(new BusinessPagerAdapter());
		} else {
			MyUtils.toast(backGson.msg);
		}

	}

	/**
	 * Like setBusinessData, but a failed reply is silent, and a success also dismisses the loading
	 * dialog.
	 */
	private void setGlobalData(String result) {
		if (globallist != null && globallist.size() > 0) {
			globallist.clear();
		}

		Fromjson json = new Fromjson();
		BackGsons backGson = json.jsonstr(result);

		if (backGson.success) {

			globallist = json.headdatas(backGson.data);
			Log.d(TAG, "全球精选" + backGson.data);
			global_grid.setAdapter(new GlobalPagerAdapter());
			MyUtils.dismissDialog();
		}

	}

	/**
	 * Rebuilds prolist from the reply's "data" array, attaching each entry's child classes. It
	 * throws JSONException when the reply or any entry is malformed, and in that case the list
	 * adapter is not replaced.
	 */
	private void setData(String result) throws JSONException {
		prolist = new ArrayList<ProductData>();
		JSONObject jobj = new JSONObject(result);
		Log.d("DefaultFragment", "DefaultFragment**********" + result);
		Fromjson json = new Fromjson();
		// Throws when "data" is missing, and by then prolist has already been replaced with an
		// empty list.
		JSONArray jsonArray = jobj.getJSONArray("data");
		if (prolist != null && prolist.size() > 0) {
			prolist.clear();
		}

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject json1 = jsonArray.getJSONObject(i);
			ProductData prodata = json.profromjson(json1);
			prolist.add(prodata);
		}

		// A second pass turns each entry's raw child JSON array into ProductData items in
		// SubProductData, skipping entries with no children and entries whose class id is -99.
		for (int i = 0; i < prolist.size(); i++) {
			if (prolist.get(i).mChildItemsClassList != null) {
				if (prolist.get(i).mClassId != -99) {
					JSONArray jsonarray = prolist.get(i).mChildItemsClassList;
					proitemlist = new ArrayList<ProductData>();
					for (int k = 0; k < jsonarray.length(); k++) {
						JSONObject jsonobj = jsonarray.getJSONObject(k);
						ProductData items = json.profromjson(jsonobj);
						proitemlist.add(items);
					}

					// A fresh list is built per entry, so entries never share a child list; an
					// empty child array leaves SubProductData unset.
					if (proitemlist != null && proitemlist.size() > 0) {
						prolist.get(i).SubProductData = proitemlist;
					}
				}
			}
		}

		HomeListViewAdapter adapter = new HomeListViewAdapter(prolist,
				getActivity());
		lv_more.setAdapter(adapter);
		// The bottom images hidden without network in initFindView are shown once a product list
		// is present.
		defaultBottomWeb.setVisibility(View.VISIBLE);
		default_bottom1.setVisibility(View.VISIBLE);
		MyUtils.dismissDialog();

	}

	/**
	 * Wraps the banners with a copy of the last at the front and of the first at the end, so a
	 * swipe past either end lands on a look-alike page that onPageSelected swaps for the real one.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		List<DefaultImgad> list = new ArrayList<DefaultImgad>();

		/**
		 * Copies into its own list, so later changes to headlist do not change what this adapter
		 * shows; headlist must not be empty.
		 */
		public MyPagerAdapter(List<DefaultImgad> headlist) {
			list.add(headlist.get(headlist.size() - 1));
			list.addAll(headlist);
			list.add(headlist.get(0));
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * Pages are inflated fresh and never reused; destroyItem removes them from the container
		 * once they leave the offscreen limit.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = View.inflate(getActivity(), R.layout.home_head_item,
					null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.imageView1);
			// An empty image URL leaves the ImageView blank; other URLs go through
			// Constant.BindImgurl before loading.
			String imgurl = list.get(position).mImg;
			if (!TextUtils.isEmpty(imgurl)) {
				imgurl = Constant.BindImgurl(imgurl, null);
				ImageLoader.getInstance().displayImage(imgurl, imageView,
						MyUtils.options(1, true, true));
			}
			imageView.setScaleType(ScaleType.CENTER_CROP);
			container.addView(view);
			// The padded copies carry the same URLs as the banners they copy, so a tap on them
			// opens the same page.
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					HtmlUtil tab = new HtmlUtil(getActivity());
					tab.startWebActivity(list.get(position).mUrl);

				}
			});

			return view;
		}
	}

	// 提交 广告view
	private class GetHeaderTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			// Posts adid "1", the banner slot.
			return dao.httpPost(params[0], new String[] { "adid" },
					new String[] { "1" });
		}

		@Override
		protected void onPostExecute(String result) {
			// Ends the pull-to-refresh indicator as soon as the banner reply arrives, before the
			// 3000 ms timer's message 1 would.
			scroll.onRefreshComplete();
			if (!TextUtils.isEmpty(result)) {
				setpagerData(result);
				BackGson gson = json.jsontostr(result);
				// setpagerData has already shown the reply; only success is written to the cache,
				// so a failed reply is fetched again on the next start.
				if (gson.success) {
					dbdao.insertheader(result);
				}
			}
			super.onPostExecute(result);
		}
	}

	// 提交(精选商家) view 2
	private class GetBusinessTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			// Posts adid "2" for the business grid; the reply is shown and, on success, cached by
			// insertbusiness.
			return dao.httpPost(params[0], new String[] { "adid" },
					new String[] { "2" });
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {

				setBusinessData(result);
				BackGson gson = json.jsontostr(result);
				if (gson.success) {
					dbdao.insertbusiness(result);
				}
			}

			super.onPostExecute(result);
		}
	}

	// 提交(全球精选) view 3
	private class GetGlobalTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			// Posts adid "3" for the global grid; the reply is shown and, on success, cached by
			// insertglobal.
			return dao.httpPost(params[0], new String[] { "adid" },
					new String[] { "3" });
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {

				setGlobalData(result);
				BackGson gson = json.jsontostr(result);
				if (gson.success) {
					dbdao.insertglobal(result);
				}
			}

			super.onPostExecute(result);
		}
	}

	// 提交(更多选择) view
	private class MoreProductTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			// Fetched with a plain GET and no parameters, unlike the ad sections.
			return dao.httpGet(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				MyUtils.dismissDialog();
				BackGson gson = json.jsontostr(result);
				// Here the cache is written before parsing, so a successful reply that setData
				// cannot parse is still stored and hits the same exception when read from cache.
				if (gson.success) {
					dbdao.insertmore(result);
					try {
						setData(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Serves the business grid from businesslist, which must be non-null whenever this adapter is
	 * set.
	 */
	private class BusinessPagerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return businesslist.size();
		}

		@Override
		public Object getItem(int position) {
			return businesslist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Each cell is inflated anew on every call, with convertView ignored.
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.imageview, null);
			ImageView iv = (ImageView) view.findViewById(R.id.image);

			String imgurl = businesslist.get(position).mImg;
			if (!TextUtils.isEmpty(imgurl)) {
				imgurl = Constant.BindImgurl(imgurl, null);
				ImageLoader.getInstance().displayImage(imgurl, iv,
						MyUtils.options(2, true, true));
			}

			int width = Constant.getWidth(getActivity());

			ViewGroup.LayoutParams lp = iv.getLayoutParams();
			lp.width = width / 2;
			// Integer math, so truncation happens at each step: a 1080 px screen gives width 540
			// and height 540 / 24 = 22, times 11 = 242, not the exact 247.5.
			lp.height = width / 2 / 24 * 11;
			iv.setLayoutParams(lp);

			iv.setScaleType(ScaleType.CENTER_CROP);

			return view;
		}
	}

	/**
	 * Same cell layout and sizing as BusinessPagerAdapter, read from globallist.
	 */
	private class GlobalPagerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return globallist.size();
		}

		@Override
		public Object getItem(int position) {
			return globallist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.imageview, null);
			ImageView iv = (ImageView) view.findViewById(R.id.image);

			String imgurl = globallist.get(position).mImg;
			if (!TextUtils.isEmpty(imgurl)) {
				imgurl = Constant.BindImgurl(imgurl, null);
				ImageLoader.getInstance().displayImage(imgurl, iv,
						MyUtils.options(2, true, true));
			}

			int width = Constant.getWidth(getActivity());

			ViewGroup.LayoutParams lp = iv.getLayoutParams();
			lp.width = width / 2;
			lp.height = width / 2 / 24 * 11;
			iv.setLayoutParams(lp);

			iv.setScaleType(ScaleType.CENTER_CROP);

			return view;
		}
	}

	// 中间广告动画
	private class PosterTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			// Posts adid "5" for the poster strip; the raw reply is logged before returning.
			String str = dao.httpPost(params[0], new String[] { "adid" },
					new String[] { "5" });
			Log.d("Defaultfrag", "poster--" + str);
			return str;
		}

		@Override
		protected void onPostExecute(String result) {

			// Empty or null replies leave the current poster strip running; setPoster checks
			// success itself.
			if (!TextUtils.isEmpty(result)) {
				setPoster(result);
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Caches and shows a poster reply. When called from showLocalData it writes the cached string
	 * back into the cache again.
	 */
	private void setPoster(String result) {
		Fromjson json = new Fromjson();

		BackGsons gson = json.jsonstr(result);

		// Unlike the other sections, the poster caches here rather than in its task, so both paths
		// store only successful replies with data.
		if (gson.success && gson.data != null) {
			dbdao.insertposter(result);
			posterlist = json.headdatas(gson.data);
			animPoster();
		}

	}

	/**
	 * Rebuilds the flipper from posterlist: one TextView per poster, each opening its own URL,
	 * then starts flipping.
	 */
	private void animPoster() {
		final int size = posterlist.size();
		View view;
		// Removing old views first keeps a refresh from appending a second set of titles.
		vf_poster.removeAllViews();
		for (int i = 0; i < size; i++) {
			// A final copy of the loop index is taken so each click handler opens its own poster's
			// URL.
			final int index = i;
			view = LayoutInflater.from(getActivity()).inflate(R.layout.tv,
					null);
			TextView tv = (TextView) view;

			tv.setText(posterlist.get(i).mTitle);
			vf_poster.addView(view);

			OnClickListener click = new OnClickListener() {

				@Override
				public void onClick(View v) {

					HtmlUtil tab = new HtmlUtil(getActivity());
					tab.startWebActivity(posterlist.get(index).mUrl);

				}
			};
			tv.setOnClickListener(click);
		}

		vf_poster.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.poster_animation_out));
		vf_poster.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.poster_animation_in));
		// Each title stays 3000 ms before the in and out animations switch to the next.
		vf_poster.setFlipInterval(3000);
		vf_poster.startFlipping();
	}

	/**
	 * Returns the reply's success flag, or false without parsing when the string is null or empty;
	 * the cache checks use it to decide whether a stored reply can be shown.
	 */
	private boolean isSuccess(String jsonstr) {

		boolean success = false;

		if (!TextUtils.isEmpty(jsonstr)) {
			Fromjson json = new Fromjson();

			BackGson gson = json.jsontostr(jsonstr);
			success = gson.success;
		}

		return success;
	}

}
