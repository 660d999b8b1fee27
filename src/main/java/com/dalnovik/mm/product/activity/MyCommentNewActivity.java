/*
 * Shows a signed-in customer's products in two tabs inside one pull-to-refresh list: those still
 * waiting for a comment and those already commented. Each tab load builds a request URL from the
 * customer code and fixed paging values, then runs a background task that does an HTTP GET. The
 * task's onPostExecute parses the reply on the main thread and either installs a new adapter or
 * hides the list behind the empty placeholder. onClick, onRestart and both tasks all change the
 * tab strips, indicator views and list visibility, and the selected tab is the one whose strip is
 * disabled. The progress dialog opened in initData is closed by the pending-comments result or by
 * onStop.
 */
package com.dalnovik.mm.product.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalnovik.mm.R;
import com.dalnovik.mm.activity.MainActivity;
import com.dalnovik.mm.adapter.AlreadyReviewAdapter;
import com.dalnovik.mm.adapter.Comment_have_not_listadapter;
import com.dalnovik.mm.entity.BackGsons;
import com.dalnovik.mm.entity.Have_comment;
import com.dalnovik.mm.entity.PersonData;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.utils.Constant;
import com.dalnovik.mm.utils.Fromjson;
import com.dalnovik.mm.utils.MyUtils;
import com.dalnovik.mm.utils.PersonInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新评论页面，两个Tab
 */
public class MyCommentNewActivity extends Activity implements View.OnClickListener {
	Context context;
	ImageView iv_back;
	TextView tv_head;
	PullToRefreshListView lv_review;
	PersonData persondata;
	String cuscode;
	private LinearLayout rl_null;
	View foot;
	/**
	 * page and pagesize are never changed in the shown code, so every request asks for page 1 with
	 * up to 100 rows and the list has no paging.
	 */
	int page = 1;
	int pagesize = 100;
	private boolean loadfinish = true;
	/**
	 * ordercode "0" is passed as the last argument of every pending-comments URL.
	 */
	String ordercode = "0";
	private TextView tv_kankan;
	private LinearLayout mLayoutStayComment;
	private View mViewStay;

	// 已评论
	private LinearLayout mLayoutAlreadyComment;
	private View mViewAlready;
	private TextView textView;
	private String noCommentUrl;
	private String hadCommentUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_comment_new);
		// context must be set before initView, because initData passes it to the network check and
		// the inflater and the tasks build their adapters with it.
		context = this;
		initView();
	}

	/**
	 * Order matters: initFind looks up the views that initData and initEvent then use.
	 */
	private void initView() {
		initFind();
		initData();
		initEvent();
	}

	@Override
	protected void onRestart() {
		// Coming back to this activity reloads the pending tab and moves the strip to it,
		// whichever tab was shown before; the null check skips this when initData read no customer
		// code.
		if(cuscode != null){
			noCommentUrl = Constant.getMy_not_comment(page, pagesize, cuscode, ordercode);
			new GetNoCommentAsyncTask().execute(noCommentUrl);
			
			// 切换布局
			// An empty written tab may have hidden the list and shown the placeholder.
			rl_null.setVisibility(View.GONE);
			lv_review.setVisibility(View.VISIBLE);
			mViewStay.setVisibility(View.VISIBLE);
			mViewAlready.setVisibility(View.GONE);
			
			// This is the same strip state as after tapping the pending strip in onClick.
			mLayoutStayComment.setEnabled(false);
			mLayoutAlreadyComment.setEnabled(true);
		}
		super.onRestart();
	}

	protected void initFind() {
		tv_head = (TextView) findViewById(R.id.tv_head);
		iv_back = (ImageView) findViewById(R.id.imageBack);
		lv_review = (PullToRefreshListView) findViewById(R.id.lv_review);
		rl_null = (LinearLayout) findViewById(R.id.rl_null);
		textView = (TextView) findViewById(R.id.tv_null_data);
		tv_kankan = (TextView) findViewById(R.id.tv_kankan);
		
		// 待评论
		mLayoutStayComment = (LinearLayout) findViewById(R.id.layout_stay_comment);
		mViewStay = findViewById(R.id.stay_comment);
		// The pending strip starts disabled because initData loads that tab first. A disabled view
		// does not run its click listener, so tapping the current tab does not reload it.
		mLayoutStayComment.setEnabled(false);
		mLayoutStayComment.setOnClickListener(this);
		
		// 已评论
		mLayoutAlreadyComment = (LinearLayout) findViewById(R.id.layout_already_comment);
		mViewAlready = findViewById(R.id.already_comment);
		mLayoutAlreadyComment.setOnClickListener(this);
	}

	protected void initData() {
		MyUtils.ishaveNetwork(context);
		// This dialog is closed when the pending-comments result arrives or in onStop.
		if (!isFinishing())
			MyUtils.dialog(MyCommentNewActivity.this);
		tv_head.setText("我的评论");
		persondata = PersonInfo.getPersonInfo();
		cuscode = persondata.CusCode;
		foot = LayoutInflater.from(context).inflate(R.layout.listview_foot_loadview, null);
		// The first load is the pending tab, which matches the strip state set in initFind.
		noCommentUrl = Constant.getMy_not_comment(page, pagesize, cuscode, ordercode);
		new GetNoCommentAsyncTask().execute(noCommentUrl);
	}

	protected void initEvent() {
		iv_back.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for events other than ACTION_UP keeps this listener receiving the
				// gesture, since a view that refuses ACTION_DOWN gets no later events; finish runs
				// only when the finger lifts.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					return false;
				}
				return true;
			}
		});
		// 跳转到主页面
		tv_kankan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MainActivity.class);
		        // If MainActivity is already in the task, CLEAR_TOP brings it forward and closes
		        // the activities above it, this one included.
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_stay_comment:
			rl_null.setVisibility(View.GONE);
			
			// 待评论
			mViewStay.setVisibility(View.VISIBLE);
			mViewAlready.setVisibility(View.GONE);
			
			lv_review.setVisibility(View.VISIBLE);
			// The URL is rebuilt on each visit but with the same page, size and order code, so
			// every visit refetches the same first page.
			noCommentUrl = Constant.getMy_not_comment(page, pagesize, cuscode, ordercode);
			new GetNoCommentAsyncTask().execute(noCommentUrl);
			
			mLayoutStayComment.setEnabled(false);
			mLayoutAlreadyComment.setEnabled(true);
			break;

		case R.id.layout_already_comment:
			lv_review.setVisibility(View.VISIBLE);
			rl_null.setVisibility(View.GONE);
			
			// 已评论
			mViewStay.setVisibility(View.GONE);
			mViewAlready.setVisibility(View.VISIBLE);
			
			mLayoutStayComment.setEnabled(true);
			mLayoutAlreadyComment.setEnabled(false);
			
			// The already-commented URL takes the customer code first, then page and size, in a
			// different order from the pending one.
			hadCommentUrl = Constant.my_had_comment(cuscode, page, pagesize);
			new GetHadCommentAsyncTask().execute(hadCommentUrl);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		// Closes the progress dialog if a load is still running when the activity leaves the
		// screen.
		MyUtils.dismissDialog();
		super.onStop();
	}

	/** 已评论 */
	private class GetHadCommentAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			// Runs the GET on a worker thread; whatever HttpDao returns is handed to onPostExecute
			// on the main thread.
			return dao.httpGet(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("MyCommentNewActivity", hadCommentUrl + "*********2" + result);
			// A null or empty body leaves the list and placeholder as they were and shows no
			// message.
			if (!TextUtils.isEmpty(result)) {
				Fromjson json = new Fromjson();
				BackGsons gson = json.jsonstr(result);
				if (gson.success) {
					HashMap<String, Object> map;
					List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
					if (null != gson.data && gson.data.length() > 0) {
						for (int i = 0; i < gson.data.length(); i++) {
							map = new HashMap<String, Object>();
							JSONObject jsonobj;
							try {
								jsonobj = gson.data.getJSONObject(i);

								// getInt, getString and getDouble throw on a missing or wrongly
								// typed field, and because list.add comes last the catch drops
								// only that row; for example, if one of three rows lacks Price,
								// two rows are shown.
								int id = jsonobj.getInt("Id");
								int itemId = jsonobj.getInt("ItemId");
								int spuId = jsonobj.getInt("SpuId");
								int classId = jsonobj.getInt("ClassId");
								int cid = jsonobj.getInt("Cid");

								String title = jsonobj.getString("Title");
								String subTitle = jsonobj.getString("SubTitle");
								String picurl = jsonobj.getString("PicUrl");
								int qty = jsonobj.getInt("Qty");
								int isSale = jsonobj.getInt("IsSale");
								double price = jsonobj.getDouble("Price");

								map.put("id", id);
								map.put("itemId", itemId);
								map.put("spuId", spuId);
								map.put("classId", classId);
								map.put("cid", cid);
								map.put("title", title);
								map.put("subTitle", subTitle);
								map.put("picurl", picurl);
								map.put("qty", qty);
								map.put("isSale", isSale);
								map.put("price", price);
								list.add(map);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					// Each load installs a new adapter in place of the old one. If data was null
					// or empty, or every row failed to parse, the placeholder with "暂无评论" is shown
					// instead.
					if (list.size() > 0) {
						AlreadyReviewAdapter reviewAdapter = new AlreadyReviewAdapter(context, list, "查看评论");
						lv_review.setAdapter(reviewAdapter);
					}else{
						lv_review.setVisibility(View.GONE);
						rl_null.setVisibility(View.VISIBLE);
						textView.setText("暂无评论");
					}
				} else {
					// On a failed reply only the server's msg is shown, and only when it is
					// non-empty; the list keeps its previous adapter.
					if (!TextUtils.isEmpty(gson.msg))
						MyUtils.toast(gson.msg);
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 点击待评论任务
	 */
	private class GetNoCommentAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			String result = dao.httpGet(params[0]);
			Log.d("MyComment", "GetNoCommentAsyncTask" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("MyCommentNewActivity", noCommentUrl + "*********1" + result);
			if (!TextUtils.isEmpty(result)) {
				Fromjson json = new Fromjson();
				BackGsons gson = json.jsonstr(result);
				if (gson.success) {
					List<Have_comment> listdatas = json.getMyComment(gson.data);
					// size() is called directly, so getMyComment must return a list even when data
					// is null or empty.
					if (listdatas.size() > 0) {
						Comment_have_not_listadapter adapter = new Comment_have_not_listadapter(context, listdatas, "添加评论");
						lv_review.setAdapter(adapter);
					} else {
						lv_review.setVisibility(View.GONE);
						rl_null.setVisibility(View.VISIBLE);
						textView.setText("暂无待评论");
					}
				} else {
					if (!TextUtils.isEmpty(gson.msg))
						MyUtils.toast(gson.msg);
				}
			}
			super.onPostExecute(result);
			// Closes the dialog after every reply, empty, failed or successful.
			MyUtils.dismissDialog();
		}
	}
}
