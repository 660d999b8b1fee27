/*
 * Settings screen built on BaseActivity: onCreate sets the layout, and the overrides below find
 * views, load data and attach listeners. It shows the installed version, fetches the latest
 * version from the server, and when MyUtils.compare reports a newer one it marks the text red and
 * lets the update row open a confirmation dialog that starts an UpdateApk download. The other rows
 * clear the image, database and file caches, open feedback, dial customer service after
 * confirmation, or open contact sharing. The handler redraws a download notification from progress
 * messages.
 */
package com.dalnovik.mm.product.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovik.mm.R;
import com.dalnovik.mm.db.DBDao;
import com.dalnovik.mm.entity.BackGson;
import com.dalnovik.mm.entity.Version;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.utils.Fromjson;
import com.dalnovik.mm.utils.MyUtils;
import com.dalnovik.mm.utils.UpdateApk;
import com.nostra13.universalimageloader.core.ImageLoader;

/* 
 * 用户设置界面
 * */
public class UserSetActivity extends BaseActivity {
	private ImageView iv_back; // 标题 返回按钮
	private TextView tv_head; // 活动标题内容说明
	private LinearLayout lin_clear_cache; // 清理缓存
	private RelativeLayout rl_version_update; // 软件版本更新
	private LinearLayout lin_feedback; // 意见反馈
	private LinearLayout lin_service_num; // 客服电话
	private CheckBox cb_push_remind; // 消息推送 -- 不起作用
	private TextView newVersion; // 版本更新检测提醒
	private LinearLayout lin_contacts; // 分享常用联系人
	
	/**当前应用程序版本*/
	String version_local;
	/**服务器应用程序版本*/
	String version_new;
	String appUrl;
	ProgressDialog dialogbar;
	NotificationManager downloadNM;// app下载 系统通知
	Notification downloadNotification;// app下载 系统通知栏通知

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_set);
		initView();
	}

	@Override
	protected void initFind() {
		tv_head = (TextView) findViewById(R.id.tv_head);
		iv_back = (ImageView) findViewById(R.id.imageBack);
		rl_version_update = (RelativeLayout) findViewById(R.id.rl_version_update);
		lin_clear_cache = (LinearLayout) findViewById(R.id.lin_clear_cache);
		lin_feedback = (LinearLayout) findViewById(R.id.lin_feedback);
		lin_service_num = (LinearLayout) findViewById(R.id.lin_service_num);
		cb_push_remind = (CheckBox) findViewById(R.id.cb_push_remind);
		newVersion = (TextView) findViewById(R.id.tv_versions);
		lin_contacts = (LinearLayout) findViewById(R.id.lin_contacts);
	}

	@Override
	protected void initData() {
		tv_head.setText("设置");
		// If getVersionName throws, version_local stays null and the label keeps its layout text;
		// the later comparisons then receive null.
		try {
			version_local = MyUtils.getVersionName(mContext);
			newVersion.setTextColor(Color.BLACK);
			newVersion.setText("当前版本：" + version_local);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Started after version_local is set, because onPostExecute compares the server version
		// against it.
		new GetNewVersionTask().execute("https://api.shop.example/api/Version/GetLastVersion?platform=android");
	}

	/** 初始化事件 */
	@Override
	protected void initEvent() {
		iv_back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Finishes only on ACTION_UP and returns true for the other actions so they are
				// consumed here.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					finish();
					return false;
				}
				return true;
			}
		});
		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This intent is used only by the feedback case.
				Intent intent = new Intent();
				switch (v.getId()) {
				// Clears the image loader's memory and disk caches, the DBDao store and the files
				// MyUtils.cleanCache handles, in that order, then confirms with a toast.
				case R.id.lin_clear_cache: // 清理缓存
					ImageLoader.getInstance().clearMemoryCache();
					ImageLoader.getInstance().clearDiskCache();
					DBDao dbDao = new DBDao(mContext);
					dbDao.delete(null, null);
					MyUtils myUtils = new MyUtils();
					myUtils.cleanCache(mContext);
					Toast.makeText(mContext, "已清空", 600).show();
					break;
				case R.id.lin_feedback: // 意见反馈
					intent.setClass(mContext, FeedBackActivity.class);
					startActivity(intent);
					break;
				case R.id.lin_service_num:
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage("确定拨打客服吗？");
					builder.setTitle("提示");
					builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Uri uri = Uri.parse("tel://4000000000");
							Intent intent = new Intent(Intent.ACTION_DIAL, uri);
							intent.setData(uri);
							startActivity(intent);
						}
					});
					builder.setNegativeButton("取消",null).create().show();
					break;
				// Last case; it has no break because nothing follows.
				case R.id.lin_contacts: // 通讯录处理  分享常用联系人
					Intent in = new Intent(mContext, ShareContactsActivity.class);
					startActivity(in);
				}
			}
		};
		lin_clear_cache.setOnClickListener(onClick);
		lin_feedback.setOnClickListener(onClick);
		lin_service_num.setOnClickListener(onClick);
		lin_contacts.setOnClickListener(onClick);
		/** 推送消息提醒 复选框动作监听 */
		cb_push_remind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The checkbox only changes its own label; no setting is stored and nothing else
				// reacts.
				if (isChecked) {// 复选框选中状态 -- 提醒打开
					cb_push_remind.setText("已开启");
				} else { // 复选框选中状态 -- 提醒关闭
					cb_push_remind.setText("已关闭");
				}
			}
		});
	}

	/**app获取新版本异步任务*/
	private class GetNewVersionTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpDao dao = new HttpDao();
			String json = dao.httpGet(params[0]);
			Log.d("GetVersion", "version" + json);
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			// The update row gets a click listener only when the body is non-empty, success is
			// true and a version is parsed; otherwise tapping it does nothing.
			if(!TextUtils.isEmpty(result)){
				Fromjson fromjson = new Fromjson();
				BackGson jsontostr = fromjson.jsontostr(result);
				if(jsontostr.success){
					Version version = fromjson.getVersionData(jsontostr.data);
					if(version != null){
						version_new = version.mVersion ;
						newVersion.setTextColor(Color.BLACK);
						newVersion.setText("当前版本：" + version_local);
						// Kept for the download started from progressUpdate.
						appUrl = version.mAppUrl ;
						boolean compare = MyUtils.compare(version_local, version_new);
						if(compare){
							newVersion.setTextColor(Color.RED);
							newVersion.setText("可更新，新版本：" + version.mVersion);
						}
						// 版本更新
						rl_version_update.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								MyUtils.ishaveNetwork(mContext);// 判断网络是否连接
								boolean compare = MyUtils.compare(version_local, version_new);
								if (compare) {
									progressUpdate();
								} else {
									Toast.makeText(mContext, "已经是最新版本了", 800).show();
								}
							}
						});
					} 
				} 
			}
			super.onPostExecute(result);
		}

	}
	
	/**app更新提示对话框*/
	public void progressUpdate() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("版本更新");
		builder.setMessage("当前版本：" + version_local + "\n" + "新版本：" + version_new);
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String sd = Environment.getExternalStorageState();
				// The download starts only when external storage is mounted; otherwise a toast
				// asks the user to check the SD card.
				if (sd.equals(Environment.MEDIA_MOUNTED)) {
					new UpdateApk(mContext, appUrl).downapk();
				} else {
					Toast.makeText(mContext, "请确认sd卡是否可用", 800).show();
				}

			}
		});
		builder.show();
	}

	 /**
	  * Expects downloadNM and downloadNotification to be assigned before any message 100 arrives;
	  * the bundle carries "progressValue" (0 to 100) and "apkName".
	  */
	 Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				Bundle bundle = msg.getData();
				int progressValue = bundle.getInt("progressValue");
				String apkName = bundle.getString("apkName");
				// For 0 to 99, the notification's progress bar and percentage text are redrawn.
				if (progressValue != 100) { // 没有下载完成
					downloadNotification.contentView.setProgressBar(R.id.pb,
							100, progressValue, false); // 每次通知栏进度条改变
													// 主要是同过这个方法
					downloadNotification.contentView.setTextViewText(
							R.id.down_rate, progressValue + "%");// 这个是进度条上居中显示的百分比
				} else {
					// 下载完成后更新
					PendingIntent intent2 = PendingIntent.getActivity(
							mContext, 0, getIntent(), 0);
					downloadNotification.setLatestEventInfo(mContext, apkName,
							"下载完成", intent2);
					// 取消通知
					downloadNM.cancel(1999);
				}
				// 刷新notification
				downloadNM.notify(1999, downloadNotification);
			}
		}
	};

}
