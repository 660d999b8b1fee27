/*
 * Splash screen: onCreate hides the title and navigation bars, shows the layout and schedules a
 * Timer task that, after 2000 ms, starts MainActivity with the extra "version" set to true and
 * finishes this screen. onDestroy cancels the timer, so leaving within the two seconds stops
 * MainActivity from opening. Resume and pause forward to the Umeng analytics and JPush session
 * hooks, and setShowAnimation fades a view in.
 */
package com.dalnovik.mm.product.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.dalnovik.mm.R;
import com.dalnovik.mm.activity.MainActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 欢迎界面 自动跳转至主页面
 * */
public class WelcomeActivity extends Activity {
	Context context;
	private ImageView image ;
	private AlphaAnimation mHideAnimation = null;
	private AlphaAnimation mShowAnimation = null;
	private String data;
	private Timer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏并隐藏导航栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		setContentView(R.layout.activity_welcome);
		context = this;
		image = (ImageView) findViewById(R.id.imageView1);
		//2秒后跳转
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() { 
				// Runs on the Timer's own thread, not the main thread.
				Intent intent = new Intent(context,
						MainActivity.class);
				intent.putExtra("version", true);
				startActivity(intent);
				finish();
			}
		}, 2000);
	}
	/**
	 * Returns early for a null view or a negative duration, and cancels any earlier fade first;
	 * setFillAfter keeps the view fully opaque once the fade ends.
	 */
	private void setShowAnimation(View v, int duration) {
		if (v == null || duration < 0) {
			return;
		}
		if (mShowAnimation != null) {
			mShowAnimation.cancel();
		}

		mShowAnimation = new AlphaAnimation(0f, 1.0f);
		mShowAnimation.setDuration(duration);
    	mShowAnimation.setFillAfter(true);
    	mShowAnimation.setStartOffset(0);
    	v.startAnimation(mShowAnimation);
    	
	}
	protected void onResume() {
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
		super.onResume();
	}
	protected void onPause() {
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
		super.onPause();
	}
	protected void onDestroy() {
		// Cancelling drops the pending task, so MainActivity opens only if the two seconds passed
		// before destruction.
		timer.cancel();
		super.onDestroy();
	}
}
