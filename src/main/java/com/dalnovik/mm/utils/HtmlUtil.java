/*
 * Opens a URL with ACTION_VIEW in whatever app handles it. @JavascriptInterface lets pages it is
 * attached to call startWebActivity, and NEW_TASK allows a non-activity context.
 */
package com.dalnovik.mm.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

/**
 * 打开网页，也作为网页里的JavaScript对象使用
 */
public class HtmlUtil {
	Context mContext;

	public HtmlUtil(Context context) {
		mContext = context;
	}

	@JavascriptInterface
	public void startWebActivity(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
