/*
 * Shows one product's detail page. onCreate binds the views, reads the item id from the launching
 * intent and starts DetailTask, which posts that id and passes the response to setView on the main
 * thread. setView fills the title, prices, picture pager with its dots, the attribute lists and an
 * HTML description WebView, then starts CommentAsyncTask for the first comment. Add-to-cart and
 * favourite requests run on plain background threads and report back through the shared handler
 * with message codes 2 and 101. The sku id, spu id, name and picture URL that setView stores are
 * what the later cart, share and comment actions send.
 */
package com.dalnovik.mm.product.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovik.mm.R;
import com.dalnovik.mm.activity.LoginActivity;
import com.dalnovik.mm.activity.MainActivity;
import com.dalnovik.mm.adapter.CommentAdapter;
import com.dalnovik.mm.adapter.PicPagerAdapter;
import com.dalnovik.mm.adapter.ProductDetailDescAdapter;
import com.dalnovik.mm.entity.BackGson;
import com.dalnovik.mm.entity.BackGsons;
import com.dalnovik.mm.entity.Comment;
import com.dalnovik.mm.entity.PersonData;
import com.dalnovik.mm.entity.ProDesc;
import com.dalnovik.mm.entity.ProItems;
import com.dalnovik.mm.entity.ProductDetailEntity;
import com.dalnovik.mm.entity.ProductDetailHeadPic;
import com.dalnovik.mm.entity.Skulist;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.utils.Constant;
import com.dalnovik.mm.utils.Fromjson;
import com.dalnovik.mm.utils.MyUtils;
import com.dalnovik.mm.utils.PersonInfo;
import com.dalnovik.mm.utils.ShareToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetail extends Activity {
	private Context mContext;
	private LinearLayout include_detail;
	private ViewPager mPager;
	private LinearLayout mLayout;
	private TextView tv_title;
	private TextView tv_price;
	private TextView tv_marketprice;
	private LinearLayout lin_collect;
	private LinearLayout lin_share;
	private TextView tv_collect;
	private TextView tv_share;
	private ImageView iv_collect;
	private ImageView iv_share;
	private FrameLayout fram_detail_cart_num;
	private TextView tv_cart_num;
	private Button btn_addcart;

	private WebView web_desc;
	private ListView lv_comment;
	private GridView lv_desc1;
	private LinearLayout lin_comment_more;
	private TextView tv_have_no_comment;

	private ImageView ivBack;
	private ImageView ivHome;
	private String itemid = "";
	/**
	 * Comments start on page 1; the page size of 1 means the detail page asks for a single
	 * comment.
	 */
	private int commentPage = 1;
	private int commentPageSize = 1;// 进入页面,只加载一条评论
	LinearLayout mll;
	private String proName;
	private String picurl;
	String totalpage;
	private String carturl = "https://api.shop.example/api/cart/AddToCart";
	private float proPrice;
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	private String cusCode;
	private String desCusCode;
	/**
	 * Add-to-cart always sends a quantity of one.
	 */
	private String qty = "1";
	private int cartTotalNum = 0;
	private String spuid;
	/**
	 * Holds the most recent share download thread.
	 */
	private Thread shareThread;
	Map<String, String> resultunifiedorder;
	StringBuffer sb;
	TextView show;
	private List<ProDesc> desclist1;
	private List<ProDesc> desclist2;
	private ListView lv_desc2;
	private int skuid;

	FragmentManager frag_manger;
	private List<ProductDetailHeadPic> piclist;

	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

	/**
	 * Kept so onDestroy can cancel the item request if it is still running.
	 */
	private DetailTask task = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView adds content, or the
		// framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_product_detail);
		mContext = this;
		// Views must be bound first, because initData hands tv_cart_num to PersonInfo and
		// initEvent attaches listeners to the bound views.
		initFind();
		initData();
		initEvent();
	}

	@Override
	protected void onStop() {
		// Closes the loading dialog so it is not left showing once the page is no longer visible.
		MyUtils.dismissDialog();
		if (shareThread != null) {
			handler.removeCallbacks(shareThread);
		}
		super.onStop();
	}

	private void initEvent() {
		// Every event except ACTION_UP is consumed so the icon keeps receiving the gesture. On UP
		// the share popup opens and the event is passed on.
		iv_share.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isConsumed = true;
				if (event.getAction() == MotionEvent.ACTION_UP) {
					isConsumed = false;
					toshare();
				}
				return isConsumed;
			}
		});

		mPager.setOnPageChangeListener(new OnPageChangeListener() {
			public void onPageSelected(int position) {
				// Enables only the dot whose index matches the page, so selecting page 2 of 4
				// enables child 2 and disables the others.
				for (int i = 0; i < mLayout.getChildCount(); i++) {
					mLayout.getChildAt(i).setEnabled(i == position);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Keeps ancestor views from intercepting the touch while the pager is scrolling,
				// so horizontal swipes stay with the pager.
				mPager.getParent().requestDisallowInterceptTouchEvent(true);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// One listener serves five views and tells them apart by identity. It returns false, so
		// the event is never consumed.
		OnTouchListener onTouch = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v == ivBack) {
					finish();
				}
				if (v == ivHome) {
					MyUtils.activityCleanTop(mContext, MainActivity.class);
				}
				if (v == lin_collect) {
					// A logged-out user is sent to login. Otherwise the favourite request runs on
					// its own thread, and its result comes back as message 101.
					if (!MyUtils.isLogin(mContext)) {
						Intent intent = new Intent(mContext, LoginActivity.class);
						startActivity(intent);
					} else {
						MyCollectThread thread = new MyCollectThread();
						thread.start();
					}
				}
				if (v == lin_share) {
					toshare();
				}
				if (v == fram_detail_cart_num) {
					Intent intent = new Intent(mContext, MainActivity.class);
					// CLEAR_TOP brings back an existing MainActivity by removing the activities
					// above it, and passes the pager extra "2".
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("pager", "2");
					startActivity(intent);
				}
				return false;
			}
		};
		ivBack.setOnTouchListener(onTouch);
		ivHome.setOnTouchListener(onTouch);
		lin_collect.setOnTouchListener(onTouch);
		lin_share.setOnTouchListener(onTouch);
		fram_detail_cart_num.setOnTouchListener(onTouch);

		btn_addcart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!MyUtils.isLogin(mContext)) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);
				} else {
					// The login JSON is stored under "GsonData" in the "loginmsg" preferences. If
					// parsing fails, cusCode and desCusCode keep their earlier values, which are
					// null on the first try.
					String data = shared.getString("GsonData", "");
					try {
						JSONObject jsonobj = new JSONObject(data);
						cusCode = jsonobj.getString("CusCode");
						desCusCode = jsonobj.getString("DesCusCode");

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The dialog is shown before the request and closed by the worker thread once
					// the response arrives, whatever the response is.
					MyUtils.dialog(ProductDetail.this);
					new Thread(new Runnable() {

						@Override
						public void run() {
							// Names and values are parallel arrays. skuid is whatever setView
							// stored, and stays 0 if the item never loaded.
							String[] name = { "itemid", "skuid", "qty", "cuscode", "descuscode" };
							String[] values = { itemid, skuid + "", qty, cusCode, desCusCode };

							HttpDao dao = new HttpDao();

							String response = dao.httpPost(carturl, name, values);
							MyUtils.dismissDialog();

							// A null response posts nothing, so the badge is not updated and no
							// toast appears.
							if (response != null) {

								Message msg = Message.obtain();
								msg.what = 2;
								msg.obj = response;
								handler.sendMessage(msg);

							}

						}
					}).start();

				}
			}
		});
		lin_comment_more.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// spuid is set only by setView, so the full comment list opens only after item
				// data has loaded.
				if (spuid != null) {
					Intent intent = new Intent(mContext, AllComment.class);
					intent.putExtra("itemId", itemid);
					intent.putExtra("spuId", spuid);
					startActivity(intent);
				}
				return false;
			}
		});
	}

	// 分享到微信好友和微信朋友圈
	private void toshare() {

		// The popup fills the screen and is focusable, so it takes input until it is dismissed. It
		// is anchored to the share row's window at the bottom.
		View pop_view = LayoutInflater.from(mContext).inflate(R.layout.detail_share_popwindow, null, false);
		final PopupWindow pop = new PopupWindow(pop_view, ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, true);
		pop.setAnimationStyle(android.R.style.Animation_Dialog);
		pop.showAtLocation(lin_share, Gravity.BOTTOM, 0, 0);

		final Button btn_share1 = (Button) pop_view.findViewById(R.id.share1);
		final Button btn_share2 = (Button) pop_view.findViewById(R.id.share2);
		Button btn_share_cancel = (Button) pop_view.findViewById(R.id.share_cancel);

		OnTouchListener onTouch = new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On ACTION_UP the first button shares with flag 1 and the second with flag 2. Any
				// button, cancel included, then closes the popup. Other events are left
				// unconsumed.
				boolean isConsumed = true;
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (v == btn_share1) {
						toshare(1);
					}
					if (v == btn_share2) {
						toshare(2);

					}
					pop.dismiss();
				} else {
					isConsumed = false;
				}

				return isConsumed;
			}
		};

		btn_share1.setOnTouchListener(onTouch);
		btn_share2.setOnTouchListener(onTouch);
		btn_share_cancel.setOnTouchListener(onTouch);
	}

	private void showCustomToast() {

		// The toast uses a custom inflated layout shown at the screen centre instead of a plain
		// text toast.
		View toast_view = LayoutInflater.from(mContext).inflate(R.layout.toast_detail_add_pro_to_cart,
				(ViewGroup) findViewById(R.id.toast_layout_root));
		Toast toast = new Toast(getApplicationContext());
		toast.setDuration(300);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(toast_view);
		toast.show();
	}

	/**
	 * Downloads the product picture on a new thread and hands it to ShareToWX with the flag from
	 * the popup.
	 */
	private void toshare(final int flag) {
		shareThread = new Thread(new Runnable() {

			Bitmap bitmap;
			ShareToWX share = new ShareToWX(mContext);

			@Override
			public void run() {
				// The stream is closed by try-with-resources. If the download or decode fails,
				// bitmap stays null and nothing is shared.
				try (InputStream in = new URL(picurl).openStream()) {
					bitmap = BitmapFactory.decodeStream(in);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (bitmap != null) {

					String description = "环球好药：100万高品质健康人群的保健品精选指南，邀您乐享品质生活！";
					String title = proName;
					// The shared link is built from the item id, for example item 123 gives a path
					// ending in p-123.html.
					String weburl = "http://m.shop.example/p-" + itemid + ".html";
					share.shareToFriend(bitmap, flag, description, title, weburl);
					// The bitmap is recycled right after the share call and is not reused.
					bitmap.recycle();
				}

			}
		});

		shareThread.start();
	}

	private void initData() {

		// The network check's result is not used, so loading continues either way.
		MyUtils.ishaveNetwork(mContext);
		itemid = getIntent().getStringExtra("itemId");
		// With no item id nothing is loaded, and the preferences, lists and task stay unset.
		if (!TextUtils.isEmpty(itemid)) {

			shared = this.getSharedPreferences("loginmsg", Activity.MODE_PRIVATE);
			editor = shared.edit();
			desclist1 = new ArrayList<ProDesc>();
			desclist2 = new ArrayList<ProDesc>();

			piclist = new ArrayList<ProductDetailHeadPic>();

			task = new DetailTask();
			task.execute();

			PersonInfo info = new PersonInfo();
			// The cart badge count is fetched only for a logged-in user.
			if (MyUtils.isLogin(mContext)) {
				info.getCartNum(tv_cart_num);

			}

		}
	}

	// web view

	private void setWebView() {
		// The WebView is created in code and added to ll_web, which is why onDestroy removes it
		// from mll before destroying it.
		web_desc = new WebView(mContext);
		mll = (LinearLayout) findViewById(R.id.ll_web);
		mll.addView(web_desc);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		web_desc.setLayoutParams(params);
		WebSettings set = web_desc.getSettings();

		// With wide viewport, overview mode and zoom all off, the HTML is laid out at the view's
		// own width.
		set.setLayoutAlgorithm(LayoutAlgorithm.NORMAL);
		set.setUseWideViewPort(false);
		set.setSupportZoom(false);
		set.setLoadWithOverviewMode(false);

		// The database and app-cache paths both point to a Cache folder under the app's private
		// files directory.
		String cacheDirPath = getFilesDir().getAbsolutePath() + "/Cache";
		set.setCacheMode(WebSettings.LOAD_DEFAULT);
		set.setDatabasePath(cacheDirPath);
		set.setAppCachePath(cacheDirPath);
		set.setAppCacheEnabled(true);
		// webStr must already be set by setView. A null base URL means relative links in the HTML
		// have no host to resolve against.
		web_desc.loadDataWithBaseURL(null, webStr, "text/html", "utf-8", null);
	}

	private String webStr;

	private void initFind() {
		lv_comment = (ListView) findViewById(R.id.lv_comment);
		lv_desc1 = (GridView) findViewById(R.id.lv_desc);
		lin_comment_more = (LinearLayout) findViewById(R.id.comment_more);
		tv_have_no_comment = (TextView) findViewById(R.id.have_no_comment);
		ivBack = (ImageView) findViewById(R.id.imageBack);
		ivHome = (ImageView) findViewById(R.id.imageHome);
		mPager = (ViewPager) findViewById(R.id.detail_pager);
		mLayout = (LinearLayout) findViewById(R.id.dot_layout);
		tv_title = (TextView) findViewById(R.id.detail_title);
		tv_price = (TextView) findViewById(R.id.detail_price);
		tv_marketprice = (TextView) findViewById(R.id.detail_marketPrice);
		iv_collect = (ImageView) findViewById(R.id.iv_collect);
		iv_share = (ImageView) findViewById(R.id.image_share);
		tv_collect = (TextView) findViewById(R.id.tv_collect);
		tv_share = (TextView) findViewById(R.id.tv_share);
		lin_collect = (LinearLayout) findViewById(R.id.lin_collect);
		lin_share = (LinearLayout) findViewById(R.id.lin_share);
		tv_cart_num = (TextView) findViewById(R.id.tv_cart_num);
		fram_detail_cart_num = (FrameLayout) findViewById(R.id.fram_detail_cart_num);
		btn_addcart = (Button) findViewById(R.id.btn_addcart);
		include_detail = (LinearLayout) findViewById(R.id.include_detail);
		lv_desc2 = (ListView) findViewById(R.id.lv_desc2);

	}

	private void setView(String response) {
		// Ends the loading dialog started in DetailTask.onPreExecute, then shows the detail layout
		// even if the data turns out to be empty.
		MyUtils.dismissDialog();
		// web 数据
		include_detail.setVisibility(View.VISIBLE);
		Fromjson json = new Fromjson();
		BackGson gson = json.jsontostr(response);
		JSONObject jsonObj = gson.data;
		// Without a data object the layout stays visible but unfilled, and no comments are
		// requested.
		if (jsonObj != null) {
			ProductDetailEntity prodetail = json.detailFromJson(jsonObj);
			JSONArray jsonArr = prodetail.mSkupro;
			JSONArray skulist = prodetail.mSkulist;// 商品ID设置

			JSONObject jsonobj = prodetail.mDesc;
			if (jsonobj != null) {
				webStr = jsonobj.optString("AppDesc");
				// Appended CSS makes every image a full-width block, so description images fit the
				// WebView's width.
				webStr += "<style>img {" + "   display: block;" + "   width: 100%;" + "}</style>";
				setWebView();
			}
			// The sku chosen by getSku supplies the id that add-to-cart sends.
			Skulist sku = json.getSku(skulist);
			skuid = sku.mSkuId;
			// 商品属性：
			JSONObject jsonitem = prodetail.mItem;
			if (jsonitem != null) {
				ProItems items = json.proitemfromjson(jsonitem);
				proName = items.mTitle;
				proPrice = items.mPrice;
				// The 400x400 picture URL is kept as the share thumbnail source.
				picurl = Constant.BindImgurl(items.mPicUrl, "_400x400.jpg");

				spuid = String.valueOf(items.mSpuId);
				tv_title.setText(proName);
				tv_price.setText(MyUtils.formatnum(proPrice));
				tv_marketprice.setText("¥" + MyUtils.formatnum(items.mMarketPrice));
				JSONArray picarr = prodetail.mPicList;
				piclist = json.detailPicdata(picarr);

				PicPagerAdapter picAdapter = new PicPagerAdapter(piclist, mContext);
				// Keeps three pages on each side of the current one alive, so nearby swipes need
				// no rebuild.
				mPager.setOffscreenPageLimit(3);
				mPager.setAdapter(picAdapter);
				int width = Constant.getWidth(mContext);

				ViewGroup.LayoutParams lp = mPager.getLayoutParams();
				// The pager gets the screen width and a 4:3 height, so a width of 1080 gives a
				// height of 810.
				lp.width = width;
				lp.height = width * 3 / 4;
				mPager.setLayoutParams(lp);
				MyUtils util = new MyUtils();
				util.initDots(piclist, mContext, mLayout);

				// Starts with only the first dot enabled, to match the pager's initial page.
				for (int i = 0; i < mLayout.getChildCount(); i++) {
					if (i == 0) {
						mLayout.getChildAt(i).setEnabled(true);
					} else {
						mLayout.getChildAt(i).setEnabled(false);
					}
				}

				Log.d("Detail-Desc", "jsonArr:    " + jsonArr);
				List<ProDesc> desclist = json.prodescFromJson(jsonArr);
				String vidName;
				// Attributes with empty names are skipped. Show type 1 goes to the grid and type 2
				// to the list, and any other type is not shown.
				for (int i = 0; i < desclist.size(); i++) {
					vidName = desclist.get(i).mVid_Name;
					if (!TextUtils.isEmpty(vidName)) {
						if (desclist.get(i).mShowtype == 1) {
							desclist1.add(desclist.get(i));
						} else if (desclist.get(i).mShowtype == 2) {

							desclist2.add(desclist.get(i));
						}

					}
				}

				ProductDetailDescAdapter proadapter1 = new ProductDetailDescAdapter(desclist1, mContext);
				lv_desc1.setAdapter(proadapter1);

				ProductDetailDescAdapter proadapter2 = new ProductDetailDescAdapter(desclist2, mContext);
				lv_desc2.setAdapter(proadapter2);

				// Comments are requested only after item data has given a spu id.
				new CommentAsyncTask()
						.execute(Constant.getComment(itemid, spuid, commentPage, commentPageSize, ""));
			}

		}

	}

	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there. This is why background threads post results here instead of
	 * touching views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Code 2 is the add-to-cart result. Both "msg" and "success" must be present, or the
			// JSONException skips all handling.
			if (msg.what == 2) {
				String backdata = msg.obj.toString();
				JSONObject obj;
				try {
					obj = new JSONObject(backdata);
					String backmsg = obj.getString("msg");
					boolean success = obj.getBoolean("success");
					if (success) {
						PersonInfo info = new PersonInfo();
						// The stored count is raised by one locally, for example 3 becomes 4,
						// without asking the server again.
						cartTotalNum = info.cartNum() + 1;
						info.setCartNum(cartTotalNum);
						if (cartTotalNum > 0) {
							tv_cart_num.setVisibility(View.VISIBLE);
						}
						tv_cart_num.setText(String.valueOf(cartTotalNum));
						showCustomToast();

					} else {
						// On failure the server's message is shown only when it is not empty.
						if (!TextUtils.isEmpty(backmsg)) {
							MyUtils.toast(backmsg);
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// Code 101 is the favourite result. Only success "true" disables the collect row and
			// switches its icon, colour and label.
			if (msg.what == 101) {
				String msgstr = msg.obj.toString();
				try {
					JSONObject jsonobj = new JSONObject(msgstr);
					String success = jsonobj.getString("success");
					if (success.equals("true")) {
						MyUtils.toast("已收藏");
						lin_collect.setEnabled(false);
						iv_collect.setImageResource(R.drawable.ic_love_blue);
						tv_collect.setTextColor(Color.parseColor("#90cbf1"));
						tv_collect.setText("已收藏");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}
	};

	/**
	 * Loads the item: onPreExecute shows the dialog unless the activity is finishing,
	 * doInBackground posts the item id, and onPostExecute hands the raw response to setView on the
	 * main thread.
	 */
	private class DetailTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			if (!isFinishing()) {
				MyUtils.dialog(ProductDetail.this);
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			return dao.httpPost("https://api.shop.example/api/item/getitem", new String[] { "itemid" },
					new String[] { itemid });
		}

		@Override
		protected void onPostExecute(String result) {
			setView(result);
			super.onPostExecute(result);
		}
	}

	/**
	 * Fetches one page of comments from the URL passed as the first parameter and sets the comment
	 * list and the "more" row.
	 */
	private class CommentAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			return dao.httpGet(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				Fromjson json = new Fromjson();
				BackGsons gson = json.jsonstr(result);
				// An unsuccessful reply leaves the comment area as it is, with no message.
				if (!gson.success) {
					return;
				}
				String totalpage = gson.other;
				Log.d("ProductDetail", "comment;;other-" + totalpage);
				List<Comment> listdatas = json.getCommentListDatas(gson.data);

				// totalpage must be numeric text. A value of 0 shows a disabled no-comments row. A
				// value above 1 enables the link to the full list. A value of 1 hides the row,
				// since one comment was requested.
				if (!TextUtils.isEmpty(totalpage)) {
					if (Integer.parseInt(totalpage) == 0) {
						lin_comment_more.setVisibility(View.VISIBLE);
						lin_comment_more.setEnabled(false);
						tv_have_no_comment.setText("暂无评论");
					} // 商品评论
					if (Integer.parseInt(totalpage) > 1) {
						lin_comment_more.setVisibility(View.VISIBLE);
						tv_have_no_comment.setText("查看更多>>");
						lin_comment_more.setEnabled(true);
					}
					if (Integer.parseInt(totalpage) == 1) {
						lin_comment_more.setVisibility(View.GONE);
					}

				}
				// The adapter is set only when at least one comment came back.
				if (listdatas != null && listdatas.size() > 0) {

					CommentAdapter adapter = new CommentAdapter(mContext, listdatas);
					lv_comment.setAdapter(adapter);

				}
			}
			super.onPostExecute(result);
		}

	}

	@Override
	protected void onDestroy() {
		// The WebView is detached from its parent before destroy so it is not left in the
		// hierarchy.
		if (web_desc != null) {
			mll.removeView(web_desc);
			web_desc.removeAllViews();
			web_desc.destroy();
		}
		if (task != null) {
			// Cancelling with true also interrupts the request thread if it is still running.
			task.cancel(true);
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// The analytics resume and pause calls are paired in onResume and onPause to track time on
		// this page.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MyUtils.dismissDialog();
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * Favourites the item with a GET that carries the item id and the customer codes from
	 * PersonInfo. A non-null reply is posted to the handler as message 101.
	 */
	class MyCollectThread extends Thread {

		@Override
		public void run() {

			PersonData persondata = PersonInfo.getPersonInfo();
			String url = "https://api.shop.example/api/fav/favitem?itemid=" + itemid + "&cuscode=" + persondata.CusCode
					+ "&descuscode=" + persondata.DesCusCode;
			HttpDao dao = new HttpDao();
			String response = dao.httpGet(url);
			if (response != null) {

				Message msg = Message.obtain();
				msg.what = 101;
				msg.obj = response;
				handler.sendMessage(msg);
			}
			super.run();
		}
	}
}
