/*
 * Shows the shopping-points screen. initFind inflates a header holding the rule, convert and
 * points views, attaches it to the list and fills the list with three fixed strings. Clicks on the
 * back image and the convert view go through onClick: back finishes and convert opens
 * ToExchangeActivity. onResume and onPause report the session to the Umeng analytics agent.
 */
package com.dalnovik.mm.product.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovik.mm.R;
import com.umeng.analytics.MobclickAgent;

public class MyScoreActivity extends Activity implements View.OnClickListener {
	private ImageView mIvBack;
	private TextView tv_head, mRule, mConvert, mIntegral, tv_title, tv_line;
	private ListView listView;
	private Context context;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_score);
		// context must be set before initView, because initFind inflates the header and builds the
		// adapter with it.
		context = this;
		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		initFind();
	}

	/**
	 * find id
	 */
	private void initFind() {
		mIvBack = (ImageView) findViewById(R.id.imageBack);
		tv_head = (TextView) findViewById(R.id.tv_head);
		listView = (ListView) findViewById(R.id.listView1);
		tv_head.setText("购物积分");
		View v = LayoutInflater.from(context).inflate(
				R.layout.exchange_lv_head, null);
		mRule = (TextView) v.findViewById(R.id.tv_rule);
		mConvert = (TextView) v.findViewById(R.id.convert);
		mIntegral = (TextView) v.findViewById(R.id.integral);
		tv_title = (TextView) v.findViewById(R.id.tv_title);
		tv_line = (TextView) v.findViewById(R.id.tv_line);

		tv_title.setText("积分");
		tv_line.setText("兑换记录");
		// The header is added before setAdapter and marked not selectable, so tapping it raises no
		// item click.
		listView.addHeaderView(v, null, false);

		ArrayAdapter adapter = new ArrayAdapter<>(context,
				android.R.layout.simple_list_item_1, new String[] { "123",
						"456", "789" });
		listView.setAdapter(adapter);
		mIvBack.setOnClickListener(this);
		mRule.setOnClickListener(this);
		mConvert.setOnClickListener(this);
	}

	/**
	 * OnClick
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// mRule is registered as well but has no case here, so its clicks do nothing.
		switch (v.getId()) {

		case R.id.imageBack:
			finish();
			break;
		case R.id.convert:
			intent.setClass(context, ToExchangeActivity.class);
			startActivity(intent);
			break;

		}

	}

	@Override
	protected void onResume() {
		// MobclickAgent needs onResume and onPause in pairs to measure time on this screen.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

}
