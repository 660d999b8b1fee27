/*
 * Installs itself as the process-wide uncaught exception handler. On a crash it shows a toast from
 * a helper thread, builds a device summary and the full stack trace, and uploads them to the error
 * log endpoint from a second thread. It then waits three seconds and kills the process.
 * getInstance followed by init(context) must run once, so that the previous default handler is
 * saved. The crash details reach the upload thread through the STACK_TRACE, EXCEPTION and
 * phoneInfo fields.
 */
package com.dalnovik.mm.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.dalnovik.mm.http.HttpDao;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class Crash implements Thread.UncaughtExceptionHandler {

	public static final String TAG = "CrashHandler";

	private static final String VERSION_NAME = "versionName";
	private static final String VERSION_CODE = "versionCode";
	private static final String CRASH_REPORTER_EXTENSION = ".cr";

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private static Crash INSTANCE;

	private Context mContext;

	private Properties mDeviceCrashInfo = new Properties();

	public static final boolean DEBUG = false;

	private String STACK_TRACE = "STACK_TRACE";

	// 用于存储手机信息
	private String phoneInfo = null;

	private String EXCEPTION = "EXCEPTION";

	private Crash() {
	}

	public static Crash getInstance() {
		if (INSTANCE == null)
			INSTANCE = new Crash();
		return INSTANCE;
	}

	public void init(Context ctx) {
		mContext = ctx;
		// The current default handler is saved before being replaced, so uncaughtException can
		// hand a crash back to it.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Delegates only when handleException returns false and a previous handler exists.
		// Otherwise, including false with no previous handler, it sleeps and kills the process.
		if (!handleException(ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				// The three-second pause gives the toast and upload threads time to run before the
				// process is killed.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				Log.e(TAG, "Error : ", e);
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	private boolean handleException(Throwable ex) {
		if (ex == null) {
			Log.w(TAG, "handleException --- ex==null");
			return false;
		}
		String msg = ex.toString();
		if (msg == null) {
			return false;
		}

		// A Toast needs a thread with a Looper, so a new thread prepares one and loops to keep the
		// toast alive, instead of using the crashing thread.
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				Toast toast = Toast.makeText(mContext, "程序出错，即将退出",
						Toast.LENGTH_LONG);

				toast.show();
				Looper.loop();
			}
		}.start();

		// Reflection errors are printed and leave phoneInfo unchanged, which is null on the first
		// crash.
		try {
			phoneInfo = collectPhoneInfo(mContext);

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		// The trace and each nested cause are written into one string for upload.
		Writer info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		String result = info.toString();

		printWriter.close();

		// These are stored in fields so the upload thread below can read them. getLocalizedMessage
		// may be null.
		EXCEPTION = ex.getLocalizedMessage();
		STACK_TRACE = result;

		// 发送error信息
		new Thread() {
			public void run() {

				HttpDao dao = new HttpDao();
				String weburl = "https://api.shop.example/api/AppErrLog/InsertLog";

				// name and values are parallel arrays, each name paired with the value at the same
				// index, so both must keep the same length and order.
				String[] name = { "ErrInfo", "Ext1", "Method", "SystemInfo",
						"PlatForm", "Title" };
				String[] values = {
						STACK_TRACE,
						EXCEPTION,
						"",
						phoneInfo,
						"android",
						"android"
								+ "\u5f02\u5e38\u4fe1\u606f" };
				Log.d("Crash", "valurs**STACK_TRACE:" + STACK_TRACE + "\n"
						+ "EXCEPTION:" + EXCEPTION + "\n" + " phoneInfo:"
						+ phoneInfo);
				String str = dao.httpPost(weburl, name, values);
				Log.d("Crash", "str-" + str);
			}
		}.start();

		Log.d("Crash", "1--" + phoneInfo);
		Log.d("Crash", "2--" + EXCEPTION);

		return true;
	}

	@SuppressLint("SimpleDateFormat")
	public String collectPhoneInfo(Context ctx)
			throws IllegalAccessException, IllegalArgumentException {
		// The output looks like "versionName=1.2|versionCode=5|手机型号:...". If the package lookup
		// fails, versionCode stays null and is appended as the text "null".
		String versionName = null;
		String versionCode = null;
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				versionName = pi.versionName == null ? "not set"
						: pi.versionName;
				versionCode = pi.versionCode + "";
				mDeviceCrashInfo.put(VERSION_NAME,
						pi.versionName == null ? "not set" : pi.versionName);
				mDeviceCrashInfo.put(VERSION_CODE, "" + pi.versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Error while collect package info", e);
		}
		Field[] fields = Build.class.getDeclaredFields();
		StringBuffer buffer = new StringBuffer();

		buffer.append(VERSION_NAME + "=");
		if (versionName != null) {

			buffer.append(versionName);
		}
		buffer.append("|");
		buffer.append(VERSION_CODE + "=");
		buffer.append(versionCode);

		// Build's constants are static, so field.get(null) reads them, and setAccessible opens
		// non-public fields too. Fields are matched by name, and a TIME match appends the current
		// time, not Build.TIME.
		for (Field field : fields) {
			field.setAccessible(true);
			if (field.getName().equals("BOARD")) {
				buffer.append("|");
				buffer.append("手机型号:");
				buffer.append(field.get(null));
			}
			if (field.getName().equals("BRAND")) {
				buffer.append("|");
				buffer.append("手机品牌:");
				buffer.append(field.get(null));
			}
			if (field.getName().equals("BOILD_MASK")) {
				buffer.append("|");
				buffer.append("手机版本号:");
				buffer.append(field.get(null));
			}
			if (field.getName().equals("TIME")) {
				buffer.append("|");
				buffer.append("异常时间:");
				buffer.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			}
			if (field.getName().equals("DEVICE")) {
				buffer.append("|");
				buffer.append("DEVICE:" + field.get(null));
			}

		}
		return buffer.toString();
	}

}
