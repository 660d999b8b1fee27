/*
 * Loads a list of products with a GET to the URL built by Constant.getMyCollect and shows it
 * through MyCollectAdapter while a progress dialog covers the wait. When the response succeeds
 * with an empty data array, an empty-state panel with a message appears instead of the list.
 * Tapping a row opens ProductDetail with that product's item id, and the tv_kankan link returns to
 * MainActivity. The dialog is closed when the response arrives and again when the activity stops.
 */
package com.dalnovik.mm.product.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovik.mm.R;
import com.dalnovik.mm.activity.MainActivity;
import com.dalnovik.mm.adapter.MyCollectAdapter;
import com.dalnovik.mm.entity.BackGsons;
import com.dalnovik.mm.entity.ProItems;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.utils.Constant;
import com.dalnovik.mm.utils.Fromjson;
import com.dalnovik.mm.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MyCollectActivity extends BaseActivity {
	List<ProItems> proItemlist;
	private ImageView iv_back;
	private ListView lv_collect;
	private TextView tv_head;
	private LinearLayout rl_null;
	private TextView textView;
	private TextView tv_kankan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_collect);
		initView();
	}
	@Override
	protected void initFind() {
		tv_head = (TextView) findViewById(R.id.tv_head);
		iv_back = (ImageView) findViewById(R.id.imageBack);
		lv_collect = (ListView) findViewById(R.id.lv_collect);
		rl_null = (LinearLayout) findViewById(R.id.rl_null);
		textView = (TextView) findViewById(R.id.tv_null_data);
		tv_kankan = (TextView) findViewById(R.id.tv_kankan);
	}
	@Override
	protected void initData() {
		 MyUtils.ishaveNetwork(mContext);
		// The dialog is shown only while the activity is not finishing, since attaching a dialog
		// to a finishing activity can fail.
		if (!isFinishing()) {
			MyUtils.dialog(this);
		}
		tv_head.setText("我的收藏");
		String url = Constant.getMyCollect(mContext, 1, 0);
		MyCollectAsyncTask myCollectAsyncTask = new MyCollectAsyncTask();
		myCollectAsyncTask.execute(url);
	}
	
	class MyCollectAsyncTask extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			return dao.httpGet(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before anything else, so it closes whether the response is
			// empty, unsuccessful or valid.
			MyUtils.dismissDialog();
			if (!TextUtils.isEmpty(result)) {
				Fromjson json = new Fromjson();
				BackGsons gson = json.jsonstr(result);
				if (gson.success) {
					// An empty data array shows rl_null and sets no adapter, so proItemlist stays
					// null in that case.
					if (gson.data.length()==0) {
						rl_null.setVisibility(View.VISIBLE);
						textView.setText("暂无收藏,请添加");
					}else {
						proItemlist = new ArrayList<ProItems>();
						// The adapter is rebuilt and set on each pass, so after the loop the list
						// shows every item parsed; an item that throws JSONException is skipped
						// and the rest are still added.
						for (int i = 0; i < gson.data.length(); i++) {
							try {
								ProItems proItems = json.proitemfromjson(gson.data.getJSONObject(i));
								proItemlist.add(proItems);
								MyCollectAdapter adapter = new MyCollectAdapter(proItemlist,mContext);
								lv_collect.setAdapter(adapter);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			super.onPostExecute(result);
		}
		
	}
	@Override
	protected void initEvent() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, ProductDetail.class);
				// position indexes proItemlist, the same list the adapter was built from, and the
				// item id is sent as a string extra.
				intent.putExtra("itemId", proItemlist.get(position).mItemId+"");
				startActivity(intent);
			}
		});
		tv_kankan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MainActivity.class);
				// With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task is brought
				// forward and the activities above it are closed.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}
	/**
	 * Dismissing here keeps the progress dialog from staying attached once the activity leaves the
	 * screen.
	 */
	protected void onStop() {
		MyUtils.dismissDialog();
		super.onStop();
	}

}
