/*
 * Downloads an APK from a given URL on a background thread into medi/medi.apk on external storage,
 * reporting progress in a status-bar notification with id -9999. downapk streams the body and
 * posts progress messages to handler, which updates the notification's bar and text. At 100
 * percent, handler checks that the file carries this app's package name and signing certificates,
 * then opens the installer or deletes the file. notifys must run before any progress message,
 * since handler uses the notification and manager it creates; downapk calls it just before the
 * read loop.
 */
package com.dalnovik.mm.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.dalnovik.mm.R;
import com.dalnovik.mm.activity.MainActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class UpdateApk {
	Context context;
	Notification downloadNotification;
	NotificationManager downloadNM;
	/**
	 * Set by the download thread and read by handler once progress reaches 100, so the installer
	 * gets the path that was just written.
	 */
	File file = null;
	String appUrl ;
	public UpdateApk(Context con,String appUrl){
        this.context=con;
        this.appUrl = appUrl;
	}
	
	public void downapk() {		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL murl = new URL(appUrl);
					HttpURLConnection connection = (HttpURLConnection) murl
							.openConnection();
					// Only the connect phase times out, after 5 seconds; no read timeout is set
					// here.
					connection.setConnectTimeout(5000);
					// An unknown length (-1) makes progressCount <= length false, so no progress
					// messages are sent.
					int length = connection.getContentLength();
					InputStream is = connection.getInputStream();					
					File rootdirpath = Environment
							.getExternalStorageDirectory();
					file = new File(rootdirpath+"/medi",
							"medi.apk");
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdir();
					}										
					FileOutputStream fos = new FileOutputStream(file);
					BufferedInputStream bis = new BufferedInputStream(is);
					byte[] buffer = new byte[1024];
					int len;
					int progressCount = 0;
					int times = 0;		
					notifys();
					// Reads up to 1024 bytes per call. A message goes out on every 11th read
					// (times counts 0 to 10) or when the byte count reaches the content length, so
					// when the length is known the last chunk always produces the 100 percent
					// message.
					while ((len = bis.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						progressCount += len;
						if ( times == 10 || progressCount == length) {
							// The long cast keeps progressCount * 100 from overflowing int for
							// files over about 21 MB; e.g. 524288 of 1048576 bytes gives 50.
							int progress = (int) ((long) progressCount * 100 / length);
							if (progressCount <= length) {
								Message msg = new Message();
								msg.what = 100;
								Bundle b = new Bundle();
								b.putInt("progressValue", progress);
								b.putString("apkName", "环球好药");
								msg.setData(b);
								handler.sendMessage(msg);
							}
							times = 0;
						} else {
							times++;
						}
					}
					fos.close();
					bis.close();
					is.close();					
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}
	
	/**
	 * The no-argument Handler constructor binds to the looper of the thread that constructs
	 * UpdateApk, which must have one; messages from the download thread are handled there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 100) {
				Bundle b = msg.getData();
				int progressCount = b.getInt("progressValue");
				String apkName = b.getString("apkName");				
				// Any value below 100 updates the bar and percentage text in place.
				if (progressCount != 100) {
					
					Log.i("Update", "**" + progressCount);
					downloadNotification.contentView.setProgressBar(R.id.pb, 100,
							progressCount, false);
					downloadNotification.contentView.setTextViewText(
							R.id.down_rate,
							progressCount + "%");
				} else {					
					// On completion the progress layout is cleared and replaced with a title and
					// "download complete" text; tapping opens MainActivity and removes the
					// notification.
					downloadNotification.contentView
							.removeAllViews(R.id.noti_lay);
					Intent intent = new Intent(context, MainActivity.class);
					PendingIntent contentIntent = PendingIntent.getActivity(
							context, 0, intent, 0);
					downloadNotification.setLatestEventInfo(context,apkName, "下载完成",
							contentIntent);
					downloadNotification.flags |= Notification.FLAG_AUTO_CANCEL;
					if (file != null) {
						// The installer is opened only for an archive whose package name and
						// signatures match the running app; any other file is deleted.
						if (isSignedLikeInstalledApp(file)) {
							installApk(file);
						} else {
							Log.w("Update", "downloaded package does not match installed app");
							file.delete();
						}
						downloadNM.cancel(-9999);
					}
				}
				// Runs for every progress message so the changed notification is reposted; in the
				// finished case it follows the cancel above and posts the completed notification
				// again.
				downloadNM.notify(-9999, downloadNotification);
			}

		}
	};
	
	private boolean isSignedLikeInstalledApp(File apk) {
		PackageManager pm = context.getPackageManager();
		// GET_SIGNATURES reads the signatures from the archive; a null result, a missing signature
		// array or a different package name each reject the file.
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals requires the same signers in the same order, compared one by one
			// through Signature.equals.
			return installed.signatures != null
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void installApk(File file) {
		Intent intent = new Intent();
		// NEW_TASK is needed because context may not be an activity; the file URI with the
		// package-archive MIME type opens the system installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	
	public void notifys(){
		// Builds the notification from the update_apk_notifition layout with the bar at 0 and text
		// 0%, opening MainActivity when tapped, and posts it under id -9999, the id handler later
		// updates and cancels.
		downloadNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    // 定义Notification的各种属性
	    downloadNotification = new Notification(R.drawable.ic_40x40, "更新下载", System.currentTimeMillis());
	    downloadNotification.contentView = new RemoteViews(context
	        .getPackageName(), R.layout.update_apk_notifition);
	    downloadNotification.contentView.setProgressBar(R.id.pb, 100, 0,
	        false);
	    downloadNotification.contentView.setTextViewText(R.id.down_tv,
	        "环球好药");
	    downloadNotification.contentView.setTextViewText(
	        R.id.down_rate, "0%");
	    // 设定PendingIntent
	    Intent notificationIntent = new Intent(context, MainActivity.class);
	    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
	    downloadNotification.contentIntent = contentIntent;
	    downloadNM.notify(-9999, downloadNotification);		
	}
}
