/*
 * Displays a single review with its title, star rating, date and text, and shows the reply block
 * when a reply exists. initData reads the review id from the Intent and requests that review's
 * detail for the current customer. DetailTask fills the views when the response arrives. The
 * overridden BaseActivity hooks initFind, initData and initEvent split the work into view lookup,
 * loading and event wiring.
 */
package com.dalnovik.mm.product.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalnovik.mm.R;
import com.dalnovik.mm.entity.BackGson;
import com.dalnovik.mm.entity.CommentDetailEntity;
import com.dalnovik.mm.entity.PersonData;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.utils.Fromjson;
import com.dalnovik.mm.utils.MyUtils;
import com.dalnovik.mm.utils.PersonInfo;

public class CommentDetail extends BaseActivity {

	private TextView tv_Title;
	private ImageView iv_back;
	private RatingBar ratingBar;
	private TextView tv_date;
	private TextView tv_comment;
	private LinearLayout lin_reply;
	private TextView tv_reply;
	private TextView tv_reply_date;
	private TextView tv_head;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to run before this call, otherwise Android throws.
		setContentView(R.layout.comment_detail);
		initView();

	}

	@Override
	protected void initFind() {
		tv_head=(TextView) findViewById(R.id.tv_head);
		iv_back=(ImageView) findViewById(R.id.imageBack);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		lin_reply = (LinearLayout) findViewById(R.id.lin_reply);
		tv_reply = (TextView) findViewById(R.id.tv_reply);
		tv_reply_date = (TextView) findViewById(R.id.tv_reply_date);
		tv_Title = (TextView) findViewById(R.id.tv_Title);
	}

	@Override
	protected void initData() {
		MyUtils.ishaveNetwork(mContext);
		Intent intent = getIntent();
		// The "id" extra is sent as reviewid; if the extra is missing, the text null ends up in
		// the URL.
		String reviewCode = intent.getStringExtra("id");
		PersonData data = PersonInfo.getPersonInfo();
		new DetailTask().execute("https://api.shop.example/api/review/GetDetail?reviewid="
				+ reviewCode + "&cuscode=" + data.CusCode);
		// 需要进行非空判断
		if (!TextUtils.isEmpty(data.CusName)) {
			// Without a name, the title keeps whatever the layout defines.
			tv_Title.setText(data.CusName);
		}
	}

	@Override
	protected void initEvent() {
		iv_back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for ACTION_DOWN and other events keeps the gesture coming to this
				// listener so it sees ACTION_UP. Only then does it finish the screen and return
				// false.
				boolean shouldStopPropagation = true;
				switch (event.getAction()) {

				case MotionEvent.ACTION_UP:
					finish();
					shouldStopPropagation = false;
					break;
				}
				return shouldStopPropagation;
			}
		});
	}

	private class DetailTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			return dao.httpGet(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {

				Fromjson json = new Fromjson();
				BackGson gson = json.jsontostr(result);
				if (gson.success) {
					// The review title goes to the header, while tv_Title keeps the customer name
					// set in initData.
					CommentDetailEntity de = json.getCommentDetail(gson.data);
					tv_head.setText(de.mTitle);
					ratingBar.setRating(de.mStar);
					// Makes the bar display-only, so the user cannot change the stars.
					ratingBar.setIsIndicator(true);
					// Keeps the first 19 characters, the date-and-time part of an ISO-style
					// timestamp, and replaces the T separator with a space; the value must be at
					// least 19 characters long.
					tv_date.setText(de.mCreateTime.substring(0, 19).replace(
							"T", " "));
					tv_comment.setText(de.mInfo);

					String reply = de.mReplyContent;
					// The literal text null is treated the same as an empty reply and hides the
					// block.
					if (!TextUtils.isEmpty(reply)&&!reply.equals("null")) {
						lin_reply.setVisibility(View.VISIBLE);
						tv_reply.setText(reply);
						tv_reply_date.setText(de.mReplyTime.substring(0, 19)
								.replace("T", " "));
					} else {
						lin_reply.setVisibility(View.GONE);
					}

				}
				super.onPostExecute(result);
			}
		}

	}
}
