/*
 * Redeems a coupon code. The user types a code, and the submit button posts it together with the
 * current customer code through ActivateTask, which shows the server's message as a toast. A
 * TextWatcher recolours the button to signal whether any text is entered, but the click handler
 * itself enforces the non-empty rule. Back navigation sets a result before finishing, and the rule
 * link opens a help screen.
 */
package com.dalnovik.mm.product.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnovik.mm.R;
import com.dalnovik.mm.entity.BackGson;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.utils.Fromjson;
import com.dalnovik.mm.utils.MyUtils;
import com.dalnovik.mm.utils.PersonInfo;
import com.umeng.analytics.MobclickAgent;

public class ConversionActivity extends Activity {
	private TextView mRule;
	private EditText mConversion;
	private Button mCommit;
	/**
	 * Holds the last submitted text; it is overwritten on every submit click.
	 */
	private String conversion = null;
	private String ruleUrl = "https://api.shop.example/api/Help/GetHelp?id=280";
	private Context context;
	private ImageView mIvBack;
	private TextView tv_head;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversion);
		context = this;
		initView();
	}

	@Override
	public void onBackPressed() {
		onBack();
		super.onBackPressed();
	}

	/**
	 * 返回时操作
	 */
	private void onBack() {
		// The result is set before finish so that a caller that started this screen for a result
		// receives the code.
		setResult(2002); // resultCode为回传的标记
		finish();
	}

	private void initView() {
		initFind();
		tv_head.setText("优惠码兑换");

		mIvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		mRule.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HelpDetailActivity.class);
				intent.putExtra("url", ruleUrl);
				startActivity(intent);

			}
		});
		mCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				conversion = mConversion.getText().toString();
				// The button stays clickable even when grey; this check alone stops empty
				// submissions, and it gives no message.
				if (!TextUtils.isEmpty(conversion)) {
					MyUtils.dialog(ConversionActivity.this);
					// The code goes in through the constructor, so the task uses the text as it
					// was at click time.
					ActivateTask task = new ActivateTask(conversion);
					task.execute("https://api.shop.example/api/Coupon/Active");
				}
			}
		});
		mConversion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mConversion.setBackgroundResource(R.drawable.border_bg);
			}
		});
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				Log.d("afterTextChanged", "----------" + s);
				// Every edit restores the normal border background, then picks blue for non-empty
				// text and grey for empty text.
				mConversion.setBackgroundResource(R.drawable.border_bg);
				if (!TextUtils.isEmpty(s)) {
					mCommit.setBackgroundColor(Color.parseColor("#90cbf1"));
				} else {
					Log.d("afterTextChanged", "-------21231321---");
					mCommit.setBackgroundColor(Color.parseColor("#dddddd"));
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// count is the number of characters inserted, so a pure deletion turns the button
				// grey here. afterTextChanged runs next and turns it blue again if text remains:
				// deleting one character of AB leaves A and ends blue.
				if (count==0) {
					mCommit.setBackgroundColor(Color.parseColor("#dddddd"));
					Log.d("afterTextChanged", s+"----------+++" + count);
				}
			}
		};
		mConversion.addTextChangedListener(watcher);

	}

	private void initFind() {
		mRule = (TextView) findViewById(R.id.tv_rule);
		mConversion = (EditText) findViewById(R.id.editText1);
		mCommit = (Button) findViewById(R.id.button1);
		mIvBack=(ImageView) findViewById(R.id.imageBack);
		tv_head=(TextView) findViewById(R.id.tv_head);
	}

	class ActivateTask extends AsyncTask<String, String, String> {

		String code;

		public ActivateTask(String code) {
			this.code = code;
		}

		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			// Sent as the form fields code and cuscode; the raw reply goes to onPostExecute.
			String response = dao.httpPost(params[0], new String[] {
					"code", "cuscode" }, new String[] { code,
					PersonInfo.getPersonInfo().CusCode });
			Log.d("Conversion", response + "***" + code + "---"
					+ PersonInfo.getPersonInfo().CusCode + "---" + params[0]);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			MyUtils.dismissDialog();
			if (!TextUtils.isEmpty(result)) {
				Fromjson json = new Fromjson();
				BackGson gson = json.jsontostr(result);
				// The server message is shown whether or not activation succeeded; an empty
				// response shows nothing.
				MyUtils.toast(gson.msg);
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

	@Override
	protected void onStop() {
		// Closes the dialog if the screen stops before ActivateTask finishes.
		MyUtils.dismissDialog();
		super.onStop();
	}
}
