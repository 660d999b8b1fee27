/*
 * Shows a web page in a WebView that the activity creates in code and adds to the ll_web
 * container. The current user's CusCode is appended to the page address as a query value.
 * JavaScript is on, and an HtmlUtil instance is exposed to the page under the name "phone". A
 * MyUtils progress dialog shows while each page loads and is dismissed when loading finishes or
 * the activity stops. onDestroy detaches the WebView and destroys it.
 */
package com.dalnovik.mm.product.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnovik.mm.R;
import com.dalnovik.mm.utils.HtmlUtil;
import com.dalnovik.mm.utils.MyUtils;
import com.dalnovik.mm.utils.PersonInfo;
import com.umeng.analytics.MobclickAgent;

/**
 * 首页推荐有奖Ac
 */
@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class RecommendActivity extends Activity {
	Context mContext;

	private ImageView mImageBack;

	private TextView tv_head;

	WebView web_recommend;

	LinearLayout lin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recommend);
		mContext = RecommendActivity.this;
		initView();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * 初始化控件和WebView的基本设置
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		MyUtils.ishaveNetwork(mContext);
		// The WebView is created with the activity context and attached to lin here, so onDestroy
		// has to remove it from lin before destroying it.
		web_recommend = new WebView(mContext);
		lin = (LinearLayout) findViewById(R.id.ll_web);
		lin.addView(web_recommend);
		mImageBack = (ImageView) findViewById(R.id.imageBack);
		tv_head = (TextView) findViewById(R.id.tv_head);
		tv_head.setText("推荐有奖");
		mImageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 动态传值进去，并识别用户id
		String url = "https://m.shop.example/app/recommend?cuscode="
				+ PersonInfo.getPersonInfo().CusCode;
		WebSettings webSettings = web_recommend.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Page scripts reach HtmlUtil methods through the global object "phone"; this needs
		// JavaScript enabled on the line above.
		web_recommend.addJavascriptInterface(new HtmlUtil(mContext), "phone");
		web_recommend.loadUrl(url);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		web_recommend.setLayoutParams(params);
		WebSettings set = web_recommend.getSettings();
		set.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		set.setUseWideViewPort(true);
		set.setSupportZoom(false);
		set.setLoadWithOverviewMode(false);
		web_recommend.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Checking the shared MyUtils.progressDialog keeps repeated page starts, such as a
				// redirect, from stacking a second dialog. isFinishing() keeps a dialog from
				// opening over an activity that is closing.
				if (!(MyUtils.progressDialog != null && MyUtils.progressDialog
						.isShowing()) && !isFinishing())
					MyUtils.dialog(RecommendActivity.this);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				MyUtils.dismissDialog();
				super.onPageFinished(view, url);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The WebView is detached from lin first, then its children are cleared and it is
		// destroyed, so it releases its resources before the activity goes.
		if (web_recommend != null) {
			lin.removeView(web_recommend);
			web_recommend.removeAllViews();
			web_recommend.destroy();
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
	protected void onStop() {
		// Dismissing here covers leaving the screen while a page is still loading, when
		// onPageFinished may not have run.
		MyUtils.dismissDialog();
		super.onStop();
	}
}
