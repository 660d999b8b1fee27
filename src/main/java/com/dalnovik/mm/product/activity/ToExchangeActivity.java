/*
 * Shows the list of point exchanges. onCreate inflates the score layout, wires the views and a
 * list header that cannot be selected, then starts a background GET. The JSON reply to that GET
 * becomes Score rows shown through MyScoreAdapter. The back arrow closes the screen, and onResume
 * and onPause report the screen's lifecycle to MobclickAgent.
 */
package com.dalnovik.mm.product.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovik.mm.R;
import com.dalnovik.mm.adapter.MyScoreAdapter;
import com.dalnovik.mm.entity.BackGsons;
import com.dalnovik.mm.entity.Score;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.utils.Fromjson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToExchangeActivity extends Activity {


	private Context context;
	private ImageView mIvBack;
	private TextView tv_head;
	private ListView listView;
	private TextView tv_rule ;//兑换规则
	private TextView mConvert;
	private TextView mIntegral;
	private TextView tv_title;
	private TextView tv_line;
	private List<Score> listdatas;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_score);
		context = this;
		initView();
	}

	private void initView() {

		// initData must run before initEvent because it assigns mIvBack, which initEvent then
		// gives a click listener; in the reverse order the listener would be set on a null field.
		initData();
		initEvent();

	}

	private void initEvent() {

		mIvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		mIvBack = (ImageView) findViewById(R.id.imageBack);
		tv_head = (TextView) findViewById(R.id.tv_head);

		listView = (ListView) findViewById(R.id.listView1);

		tv_head.setText("兑换礼券");

		View view = LayoutInflater.from(context).inflate(R.layout.exchange_lv_head, null);

		tv_rule = (TextView) view.findViewById(R.id.tv_rule);
		mConvert = (TextView) view.findViewById(R.id.convert);
		mIntegral = (TextView) view.findViewById(R.id.integral);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_line = (TextView) view.findViewById(R.id.tv_line);

		mConvert.setVisibility(View.GONE);
		tv_title.setText("积分");
		tv_line.setText("请兑换");

		// The header is added before any adapter is set, and passing false keeps taps on it from
		// being treated as item clicks.
		listView.addHeaderView(view,null,false);
		listdatas = new ArrayList<Score>();



		new ExchangeAsyncTask().execute();

	}

	private class ExchangeAsyncTask extends AsyncTask<String ,String ,String>{

		@Override
		protected String doInBackground(String... params) {

			HttpDao dao = new HttpDao();

			String url = "https://api.shop.example/api/ExChangePoints/GetList";

			// This runs on the worker thread; the raw reply string, possibly empty, is handed to
			// onPostExecute on the UI thread.
			String s = dao.httpGet(url);

			Log.d("Exchange","result"+s);

			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty or null reply, an unsuccessful response or a null data array all leave the
			// list without an adapter.
			if(!TextUtils.isEmpty(result)){

				Fromjson fj = new Fromjson();
				BackGsons gson = fj.jsonstr(result);

				if(gson.success){

					JSONArray data = gson.data;


					if(data != null){
						for(int i=0;i<data.length();i++) {


							Score score = new Score();

							// A row that lacks any of the five keys, or holds a value of the wrong
							// type, throws JSONException and is skipped, so a bad entry drops only
							// itself; for example, three entries where the second has no Img yield
							// two rows.
							try {
								JSONObject jsonobj = data.getJSONObject(i);

								score.mId = jsonobj.getInt("Id");
								score.mPayTypeCode = jsonobj.getString("PayTypeCode");
								score.mPointsCount = jsonobj.getInt("PointsCount");
								score.mImg = jsonobj.getString("Img");
								score.mStatus = jsonobj.getInt("Status");


								listdatas.add(score);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						// The adapter is created only when at least one row parsed.
						if (listdatas.size()>0) {
							MyScoreAdapter adapter = new MyScoreAdapter(context, listdatas);
							listView.setAdapter(adapter);
						}
					}
				}
			}

			super.onPostExecute(result);
		}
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
}
