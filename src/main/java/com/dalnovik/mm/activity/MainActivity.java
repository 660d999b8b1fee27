/*
 * Hosts the main screen, a four-page ViewPager under a custom bottom tab bar; tab clicks and page
 * swipes both go through changeImage, so icons and text colors follow the visible page. When the
 * network is reachable, CacheTask fetches the server cache version off the main thread, and
 * theCache may wipe local caches before initData builds the pages; offline, initData runs at once.
 * initData reads a start page and a version flag from the launching intent. The flag starts a
 * background check that hands its JSON to updateApk through the shared data field and hand.
 */
package com.dalnovik.mm.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovik.mm.R;
import com.dalnovik.mm.db.DBDao;
import com.dalnovik.mm.entity.BackGson;
import com.dalnovik.mm.entity.Version;
import com.dalnovik.mm.fragment.DefaultFragment;
import com.dalnovik.mm.fragment.MeFragment;
import com.dalnovik.mm.fragment.SecondFragment;
import com.dalnovik.mm.fragment.ThirdFragment;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.utils.Constant;
import com.dalnovik.mm.utils.Fromjson;
import com.dalnovik.mm.utils.MyUtils;
import com.dalnovik.mm.utils.PersonInfo;
import com.dalnovik.mm.utils.UpdateApk;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
	private CustomViewPager viewPager;
	private LinearLayout tab_linear1, tab_linear2, tab_linear4;
	private FrameLayout tab_frame3;
	private ImageView tabImage1, tabImage2, tabImage3, tabImage4;
	private TextView tv_cart_num, tabText1, tabText2, tabText3, tabText4;
	private Context context;
	private List<Fragment> tablist;
	/**
	 * Copied from the intent's "version" extra in initData; only when true does isNewVersion start
	 * a network check.
	 */
	private boolean version;
	/**
	 * Written by the version-check thread before it posts message 1, then read by updateApk on the
	 * main thread, so it must be set before the message is sent.
	 */
	private JSONObject data;
	/**
	 * Created during construction on the main thread, so handleMessage runs there and can show
	 * dialogs; only what == 1 does anything, and other codes are ignored.
	 */
	public Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				updateApk();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Held in a field because the dialog's positive-button listener reads it after updateApk has
	 * returned.
	 */
	private String appurl;
	private LinearLayout lin_mainBottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		context = this;
		initFind();
		// Online path: the bottom bar stays hidden and the pages are not built until CacheTask's
		// onPostExecute runs, so any cache wipe happens before the fragments load.
		if (MyUtils.isAccessNetwork(context)) {
			if (!isFinishing()) {
				MyUtils.dialog(this);
			}
			task = new CacheTask();
			task.execute();
		} else {
			initData();
			lin_mainBottom.setVisibility(View.VISIBLE);
		}

		initEvent();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	private boolean isExit = false;

	/**
	 * Worked example: a first press at 0 ms sets isExit and shows the toast, and the timer clears
	 * the flag at 2000 ms. A second press at 1500 ms takes the else branch and exits. A second
	 * press at 2500 ms starts the cycle again.
	 */
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own thread, not the main thread.
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
		} else {
			// The analytics agent is told before System.exit ends the process.
			MobclickAgent.onKillProcess(context);
			finish();
			System.exit(0);
		}
	}

	private void initEvent() {
		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Maps the four tab views to page indexes 0 to 3; the third tab is a FrameLayout
				// whose id is tab_linear3.
				switch (v.getId()) {
				case R.id.tab_linear1:
					settab(0);
					break;
				case R.id.tab_linear2:
					settab(1);
					break;
				case R.id.tab_linear3:
					settab(2);
					break;
				case R.id.tab_linear4:
					settab(3);
					break;
				}
			}
		};
		tab_linear1.setOnClickListener(onClick);
		tab_linear2.setOnClickListener(onClick);
		tab_frame3.setOnClickListener(onClick);
		tab_linear4.setOnClickListener(onClick);

		pagerChangeListen();

	}

	public void pagerChangeListen() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				int item = viewPager.getCurrentItem();
				changeImage(item);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	public void settab(int index) {
		// Passing false jumps to the page without the scroll animation; changeImage is called
		// directly because the tabs must update in the same step.
		viewPager.setCurrentItem(index, false);
		changeImage(index);
	}

	private void changeImage(int index) {
		// setTabImg leaves tab 1 highlighted, so the next two lines gray it first and the switch
		// then highlights only the chosen tab. For example, index 2 leaves tab 1 gray and tab 3
		// yellow; an index outside 0 to 3 leaves all four gray.
		setTabImg();
		tabImage1.setImageResource(R.drawable.home_gray);
		tabText1.setTextColor(Color.parseColor("#555555"));
		switch (index) {
		case 0:
			tabImage1.setImageResource(R.drawable.home_yellow);
			tabText1.setTextColor(Color.parseColor("#90cbf1"));
			break;
		case 1:
			tabImage2.setImageResource(R.drawable.category_yellow);
			tabText2.setTextColor(Color.parseColor("#90cbf1"));
			break;
		case 2:
			tabImage3.setImageResource(R.drawable.cart_yellow);
			tabText3.setTextColor(Color.parseColor("#90cbf1"));
			break;
		case 3:
			tabImage4.setImageResource(R.drawable.me_yellow);
			tabText4.setTextColor(Color.parseColor("#90cbf1"));
			break;
		}
	}

	/**
	 * Sets the default look with only the first tab highlighted; initData uses it alone for the
	 * first screen.
	 */
	private void setTabImg() {
		tabText1.setTextColor(Color.parseColor("#90cbf1"));
		tabText2.setTextColor(Color.parseColor("#555555"));
		tabText3.setTextColor(Color.parseColor("#555555"));
		tabText4.setTextColor(Color.parseColor("#555555"));
		tabImage1.setImageResource(R.drawable.home_yellow);
		tabImage2.setImageResource(R.drawable.category_gray);
		tabImage3.setImageResource(R.drawable.cart_gray);
		tabImage4.setImageResource(R.drawable.me_gray);
	}

	/**
	 * Kept so onDestroy can cancel the request if the activity goes away first.
	 */
	CacheTask task = null;

	private class CacheTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String url = "https://api.shop.example/api/CacheVersion/Get?platform=android";
			HttpDao httpdao = new HttpDao();
			return httpdao.httpGet(url);
		}

		@Override
		protected void onPostExecute(String result) {
			// 拿到缓存的json数据处理

			if (!TextUtils.isEmpty(result)) {
				theCache(result);
			}
			lin_mainBottom.setVisibility(View.VISIBLE);
			initData();
			super.onPostExecute(result);
		}

	}

	private void theCache(String cacheJson) {

		Fromjson json = new Fromjson();

		BackGson jsontostr = json.jsontostr(cacheJson);

		// When the server reports failure, caches and the stored time are left untouched.
		if (jsontostr.success) {
			Log.d("MainActivity", "缓存数据" + cacheJson);
			long time = 0;
			if (jsontostr.data != null) {

				String cacheTime = jsontostr.data.optString("CacheTime");

				time = MyUtils
						.parseTime(cacheTime == null ? "0" : MyUtils
								.formatDateTime(cacheTime));

				Log.i("cacheTime--", "服务器时间---"
						+ MyUtils.formatDateTime(cacheTime));
			}

			// The stored cache time is kept as a string of milliseconds; if none is stored it
			// counts as 0.
			long localTime = Long.parseLong(Constant.getCacheTime() == null ? "0"
					: Constant.getCacheTime());// 得到的本地时间
			long oneDay = 24 * 60 * 60 * 1000;// 一天毫秒

			Log.i("cacheTime--", "default---" + time);
			Log.i("currentTimeMillis", System.currentTimeMillis() + "");
			Log.i("localTime", localTime + "");

			// Clears when the server time is newer than the stored time, or when the stored time
			// is over a day old. Example: stored 1,000,000 and server 2,000,000 clears at once.
			// With equal times it clears only after 86,400,000 ms have passed. With nothing stored
			// (0), the second test is true, so the first run always clears.
			if ((time - localTime) > 0
					|| (System.currentTimeMillis() - localTime) > oneDay) {
				DBDao dbdao = new DBDao(context);
				dbdao.deleteall();
				ImageLoader.getInstance().clearMemoryCache();// 清空内存缓存
				ImageLoader.getInstance().clearDiskCache();// 清除硬盘缓存
				// Stores the later of the server time and the current time, so the next run
				// compares against a time at least as new as this wipe.
				Constant.setCacheTime(String.valueOf(Math.max(time, System.currentTimeMillis())));
			}

		}

	}

	private void initData() {
		setTabImg();
		tablist = new ArrayList<Fragment>();
		DefaultFragment defaulttab = new DefaultFragment();
		SecondFragment secondtab = new SecondFragment();
		ThirdFragment thirdtab = new ThirdFragment();
		MeFragment metab = new MeFragment();
		viewPager.setOffscreenPageLimit(0);
		tablist.add(defaulttab);
		tablist.add(secondtab);
		tablist.add(thirdtab);
		tablist.add(metab);
		// The adapter hands back the prebuilt instances from tablist; getCount follows that list's
		// size of four.
		FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return tablist.size();
			}

			@Override
			public Fragment getItem(int position) {
				return tablist.get(position);
			}
		};
		viewPager.setAdapter(pagerAdapter);
		Intent intent = getIntent();
		// pager is a string page index; it is parsed as an int, so it must be numeric and within 0
		// to 3.
		String pager = intent.getStringExtra("pager");
		version = intent.getBooleanExtra("version", false);
		if (!TextUtils.isEmpty(pager)) {
			viewPager.setCurrentItem(Integer.parseInt(pager), false);
			changeImage(Integer.parseInt(pager));
		}
		// Called after the adapter is set, so any update dialog appears over the built pages.
		isNewVersion();
		if (MyUtils.isLogin(context)) {
			PersonInfo info = new PersonInfo();
			info.getCartNum(tv_cart_num);
		}
	}

	private void initFind() {
		viewPager = (CustomViewPager) findViewById(R.id.viewpager);
		tab_linear1 = (LinearLayout) findViewById(R.id.tab_linear1);
		tab_linear2 = (LinearLayout) findViewById(R.id.tab_linear2);
		tab_frame3 = (FrameLayout) findViewById(R.id.tab_linear3);
		tab_linear4 = (LinearLayout) findViewById(R.id.tab_linear4);
		tabImage1 = (ImageView) findViewById(R.id.tab_image1);
		tabImage2 = (ImageView) findViewById(R.id.tab_image2);
		tabImage3 = (ImageView) findViewById(R.id.tab_image3);
		tabImage4 = (ImageView) findViewById(R.id.tab_image4);
		tabText1 = (TextView) findViewById(R.id.tabtext1);
		tabText2 = (TextView) findViewById(R.id.tabtext2);
		tabText3 = (TextView) findViewById(R.id.tabtext3);
		tabText4 = (TextView) findViewById(R.id.tabtext4);
		tv_cart_num = (TextView) findViewById(R.id.tv_cart_num);
		lin_mainBottom = (LinearLayout)findViewById(R.id.MainBottom);
	}

	/**
	 * 检测新版本版本
	 */
	public void isNewVersion() {
		if (version) {
			// The request runs on a plain thread; its result reaches the UI only through data and
			// a message to hand.
			new Thread(new Runnable() {

				@Override
				public void run() {
					String url = "https://api.shop.example/api/Version/GetLastVersion?platform=android";
					HttpDao http = new HttpDao();
					String result = http.httpGet(url);
					// 获取最新版本数据并提示更新
					if (!TextUtils.isEmpty(result)) {
						Fromjson json = new Fromjson();
						BackGson jsontostr = json.jsontostr(result);
						if (jsontostr.success && jsontostr.data != null) {
							data = jsontostr.data;
							hand.sendMessage(Message.obtain(hand, 1));
						}
					}
				}
			}).start();
		}
	}

	private void updateApk() {
		Fromjson json = new Fromjson();
		Version ver = null;
		String version_local = null;
		try {
			ver = json.getVersionData(data);
			version_local = MyUtils.getVersionName(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		appurl = ver.mAppUrl;
		// The dialog appears only when MyUtils.compare returns true for the local and remote
		// version names; otherwise nothing is shown.
		if (MyUtils.compare(version_local, ver.mVersion)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("发现新版本！");
			builder.setMessage("当前版本：" + version_local + "\n新版本：" + ver.mVersion);
			builder.setNegativeButton("取消", null);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The download starts only when external storage is mounted; otherwise
							// the click does nothing.
							if (Environment.getExternalStorageState().equals(
									android.os.Environment.MEDIA_MOUNTED)) {
								UpdateApk up = new UpdateApk(context, appurl);
								up.downapk();
							}
						}
					});
			builder.show();
		}
	}

	@Override
	protected void onStop() {
		// Closes the loading dialog opened in onCreate when the activity stops, even if CacheTask
		// has not finished.
		MyUtils.dismissDialog();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (task != null) {
			// Cancelling an AsyncTask stops onPostExecute from running, so initData is not called
			// on a destroyed activity.
			task.cancel(true);
		}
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
	@Override
	protected void onRestart() {
		// Refreshes the cart count each time the user comes back to this screen; unlike initData,
		// this path does not check the login state first.
		if (tv_cart_num != null) {
			PersonInfo info = new PersonInfo();
			info.getCartNum(tv_cart_num);
		}
		super.onRestart();
	}
}
