/*
 * Loads the ads of the slot named by the "id" extra by posting that value as adid on a background
 * task. The reply is parsed with Fromjson into DefaultImgad items and listed. Tapping a row that
 * has a URL opens it through HtmlUtil.
 */
package com.dalnovik.mm.product.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovik.mm.R;
import com.dalnovik.mm.adapter.DefaultNewListMoodsAdapter;
import com.dalnovik.mm.entity.BackGsons;
import com.dalnovik.mm.entity.DefaultImgad;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.utils.Fromjson;
import com.dalnovik.mm.utils.HtmlUtil;

import java.util.List;

/**
 * 专题页：显示该广告位（id）的广告，点击打开广告链接
 */
public class SubjectActivity extends BaseActivity {
	private TextView tv_head;
	private ImageView imageBack;
	private ListView lv_subject;
	/**
	 * Null until the reply is parsed. The click listener reads it, which works because rows only
	 * exist once the adapter has been set from this list.
	 */
	private List<DefaultImgad> adlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window features requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_subject);
		initView();
	}

	@Override
	protected void initFind() {
		tv_head = (TextView) findViewById(R.id.tv_head);
		imageBack = (ImageView) findViewById(R.id.imageBack);
		lv_subject = (ListView) findViewById(R.id.lv_subject);
	}

	@Override
	protected void initData() {
		tv_head.setText("专题");
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				return new HttpDao().httpPost("https://api.pharmacy.example/api/imgad/GetList",
						new String[] { "adid" }, new String[] { params[0] });
			}

			@Override
			protected void onPostExecute(String result) {
				// Runs on the main thread. A null or empty reply leaves the list without an
				// adapter.
				if (!TextUtils.isEmpty(result)) {
					Fromjson json = new Fromjson();
					BackGsons gson = json.jsonstr(result);
					adlist = json.headdatas(gson.data);
					lv_subject.setAdapter(new DefaultNewListMoodsAdapter(adlist, mContext));
				}
			}
		}.execute(getIntent().getStringExtra("id"));
	}

	@Override
	protected void initEvent() {
		imageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_subject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ads without an mUrl do nothing when tapped.
				if (!TextUtils.isEmpty(adlist.get(position).mUrl)) {
					new HtmlUtil(mContext).startWebActivity(adlist.get(position).mUrl);
				}
			}
		});
	}
}
