/*
 * Shows the customer's balance. It fetches the available balance and the locked balance in a
 * background GET, displays each of them, and displays their sum as the total. The view lookups,
 * data load and click handling are split across the initFind, initData and initEvent hooks
 * overridden from BaseActivity.
 */
package com.dalnovik.mm.product.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovik.mm.R;
import com.dalnovik.mm.entity.BackGson;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.utils.Fromjson;
import com.dalnovik.mm.utils.MyUtils;
import com.dalnovik.mm.utils.PersonInfo;

import org.json.JSONObject;

public class BalanceActivity extends BaseActivity {
	
	private TextView tv_head;
	private ImageView iv_back;
	private TextView tv_totalBalance;
	private TextView tv_useable;
	private TextView tv_money;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_balance);
		initView();
	}
	@Override
	protected void initFind() {
		
		tv_head = (TextView) findViewById(R.id.tv_head);
		iv_back = (ImageView) findViewById(R.id.imageBack);
		tv_totalBalance = (TextView) findViewById(R.id.tv_total_balance);
		tv_useable = (TextView) findViewById(R.id.tv_useable);
		tv_money = (TextView) findViewById(R.id.tv_money);
	}
	@Override
	protected void initData() {
		MyUtils.ishaveNetwork(mContext);
		tv_head.setText("余额管理");
		new AsyncTask<String, String, String>(){
			@Override
			protected String doInBackground(String... params) {
				HttpDao dao = new HttpDao();
				// The customer code is added to the URL passed to execute, so the request is
				// scoped to the current customer.
				return dao.httpGet(params[0]+"?cuscode="+PersonInfo.getPersonInfo().CusCode);
			}
			@Override
			protected void onPostExecute(String result) {
				if(!TextUtils.isEmpty(result)){
					Fromjson json = new Fromjson();
					BackGson gson = json.jsontostr(result);
					// These start at 0, so a value that could not be read is displayed as 0.
					double acctBal = 0;
					double lockbal = 0;
					if(gson.success){
						try {
							JSONObject jsonobj = gson.data;
							acctBal = jsonobj.getDouble("AcctBal");
							lockbal = jsonobj.getDouble("LockBal");
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (acctBal >= 0) {
								tv_useable.setText("¥"
										+ MyUtils.formatnum((float) acctBal));
							}
							if (lockbal >= 0) {
								tv_money.setText("¥"
										+ MyUtils.formatnum((float) lockbal));
							}
							double total = acctBal + lockbal;
							// The total is shown only when the available balance is not negative,
							// whatever the locked balance is.
							if (acctBal >= 0) {
								tv_totalBalance
										.setText("¥"
												+ MyUtils.formatnum((float) total));
							}
						}
						
					} else {
						// A failed response shows an error toast. An empty response shows nothing
						// at all.
						Toast.makeText(BalanceActivity.this, "数据错误", 800).show();
					}
				}
			}
			
		}.execute("https://api.shop.example/api/Balance/GetBalance");
		
	}
	@Override
	protected void initEvent() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
}
