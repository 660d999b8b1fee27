/*
 * Behaves exactly like ViewPager; only the XML-inflation constructor exists, so layouts can
 * declare it.
 */
package com.dalnovik.mm.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 主页面四个标签页的ViewPager
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
