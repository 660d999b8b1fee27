/*
 * Lets the user rate and review a purchased item. It shows the item picture passed in the intent
 * and counts down the characters left as the review is typed. On submit it posts the text, the
 * star count, the item and order-line ids, the device IP and customer data to the review endpoint.
 * Submission needs non-empty text of at least 10 characters and at least one whole star. The
 * add-picture button runs a two-step chain through onActivityResult: pick an image, then crop it
 * to 250x250; the returned bitmap is shown and kept in listmap, which the submit request does not
 * use.
 */
package com.dalnovik.mm.product.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovik.mm.R;
import com.dalnovik.mm.entity.BackGson;
import com.dalnovik.mm.entity.PersonData;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.utils.Constant;
import com.dalnovik.mm.utils.Fromjson;
import com.dalnovik.mm.utils.MyUtils;
import com.dalnovik.mm.utils.PersonInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class AddCommentActivity extends BaseActivity {
	int itemid;
	String title;
	String imgurl;// 图片地址
	/**
	 * Sent as orderSubId; it is 0 when the intent has no such extra.
	 */
	int orderSubId;// 用于调保存评论接口
	TextView tv_head, tv_length;
	ImageView iv_back, iv_pro,comment_pic;
	EditText et_comment;
	Button btn_submit, btn_addpic;
	// 评论的内容
	String mComment;
	// 评论分数
	int starnum;
	RatingBar ratingBar;
	List<Bitmap> listmap;
	String imageDir;
	/**
	 * Request codes that tell the picker result apart from the crop result in onActivityResult.
	 */
	public static final int PHOTO_ZOOM=0;
	public static final int PHOTO_RESULT=2;
	public static final String IMAGE_UNSPECIFIED="image/*";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_comment);
		initView();
	}

	/**
	 * 查找控件id
	 */
	@Override
	protected void initFind() {
		tv_head = (TextView) findViewById(R.id.tv_head);
		iv_back = (ImageView) findViewById(R.id.imageBack);
		et_comment = (EditText) findViewById(R.id.et_comment);
		tv_length = (TextView) findViewById(R.id.tv_length);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		btn_addpic = (Button) findViewById(R.id.btn_addpic);
		comment_pic = (ImageView) findViewById(R.id.comment_pic);
		iv_pro = (ImageView) findViewById(R.id.iv_pro);
	}

	/**
	 * 数据的初始化
	 */
	@Override
	protected void initData() {
		tv_head.setText("添加评论");
		// 上一页面传过来的数据
		Intent intent = getIntent();
		// Missing extras default to 0.
		itemid = intent.getIntExtra("ItemId", 0);
		title = intent.getStringExtra("Title");
		orderSubId = intent.getIntExtra("OrderSubId", 0);
		imgurl = intent.getStringExtra("PicUrl");
		// The product picture is loaded only when a URL was passed in.
		if (!TextUtils.isEmpty(imgurl)) {
			imgurl = Constant.BindImgurl(imgurl, "_240x240.jpg");
			ImageLoader.getInstance().displayImage(imgurl, iv_pro,
					MyUtils.options(2, true, false));
		}
		listmap=new ArrayList<Bitmap>();

	}

	@Override
	protected void initEvent() {
		// Returning true on the down event keeps the gesture with this view, so the later
		// ACTION_UP arrives and closes the screen.
		iv_back.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d("AddComment", "onTouch1");
				if (event.getAction() == MotionEvent.ACTION_UP) {

					Log.d("AddComment", "onTouch2");
					finish();
					return false;
				}
				return true;
			}
		});

		TextWatcher watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.d("AddComment", "onTextChanged" + s + ",start:" + start
						+ ",before" + before + ",count:" + count);
				// Shows 500 minus the current length; for example, 12 typed characters show 488.
				tv_length.setText(String.valueOf(500 - s.length()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.d("AddComment", "beforeTextChanged" + s + ",start:" + start
						+ ",after" + after + ",count:" + count);
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.d("AddComment", "afterTextChanged" + s);
			}
		};

		et_comment.addTextChangedListener(watcher);
		btn_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyUtils.ishaveNetwork(mContext);
				mComment = et_comment.getText().toString();
				// getRating returns a float and the cast truncates, so half a star becomes 0 and
				// is rejected below.
				starnum = (int) ratingBar.getRating();
				if (TextUtils.isEmpty(mComment)) {
					MyUtils.toast("评论不能为空");
				} else if (mComment.length() < 10) {
					MyUtils.toast("评论不得小于10个字");
				} else if (starnum == 0) {
					MyUtils.toast("请给一个评分吧，亲！");
				} else {
					new SubmitCommentTask()
							.execute("https://api.shop.example/api/Review/SubmitReview");
				}

			}
		});
		btn_addpic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType(IMAGE_UNSPECIFIED);
				Intent wrapperIntent=Intent.createChooser(intent, null);
				// The chooser's result comes back with request code PHOTO_ZOOM, which starts the
				// crop step.
				startActivityForResult(wrapperIntent, PHOTO_ZOOM);
			}
		});
	}

	/**
	 * 提交评论内容
	 */
	private class SubmitCommentTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			// Keys and values are matched by position, so both arrays must keep the same order.
			String[] name = { "cuscode", "info", "itemid", "ip", "star",
					"mobile", "title", "orderSubId" };
			PersonData data = PersonInfo.getPersonInfo();
			// The IP lookup runs here, on the background thread, together with the request.
			String ip = MyUtils.getLocalHostIp();
			Log.d("AddComment", "SubmitCommentTask本机ip:" + ip);
			String[] values = { data.CusCode, mComment, String.valueOf(itemid),
					ip, String.valueOf(starnum), data.Mobile, title,
					String.valueOf(orderSubId) };
			String str = dao.httpPost(params[0], name, values);
			Log.d("TAG", "str" + str);
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				Fromjson json = new Fromjson();
				BackGson gson = json.jsontostr(result);
				// On success the screen closes; the server message is shown in either case.
				if (gson.success) {
					finish();
				}
				Toast.makeText(mContext, gson.msg, 800).show();
			}
			super.onPostExecute(result);

		}

	}
	public void photoZoom(Uri uri){
		// return-data asks the crop activity to put the cropped bitmap into the result extras
		// under "data", which PHOTO_RESULT reads.
		final Intent intent=new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_RESULT);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			// First step: the picked image's URI goes on to cropping, whose result returns as
			// PHOTO_RESULT.
			if(requestCode==PHOTO_ZOOM){
				photoZoom(data.getData());
			}
			if(requestCode==PHOTO_RESULT){
				Bundle b=data.getExtras();
				if(b!=null){
					Bitmap photo=b.getParcelable("data");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
					// Each crop adds another bitmap to listmap, while the view shows only the
					// latest one.
					listmap.add(photo);
					comment_pic.setImageBitmap(photo);					
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
