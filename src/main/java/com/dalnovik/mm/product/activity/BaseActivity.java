/*
 * Sets mContext in onCreate and fixes the setup order of find, then data, then events. Subclasses
 * call initView after setContentView, so initFind finds their views and initEvent sees loaded
 * fields.
 */
package com.dalnovik.mm.product.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * 页面基类：子类在onCreate里设置布局后调用initView，依次找控件、加载数据、设置监听
 */
public abstract class BaseActivity extends Activity {
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	protected void initView() {
		initFind();
		initData();
		initEvent();
	}

	protected abstract void initFind();

	protected abstract void initData();

	protected abstract void initEvent();
}
