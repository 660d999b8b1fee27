/*
 * Gathers unrelated static helpers that the app's screens and the sharing and update classes call.
 * They cover view setup for indicator dots, pull-to-refresh labels and image-loader options, and
 * login state kept in the "loginmsg" preferences under "GsonData", which PersonInfo reads too.
 * Others handle network checks with a settings prompt, number, date and payment-code formatting,
 * version comparison, file writing and recursive cache deletion. The only shared state is the
 * static progressDialog: dialog creates and shows it, and dismissDialog clears it, so all screens
 * go through one dialog at a time. initDots and cleanCache are instance methods; the rest are
 * static.
 */
package com.dalnovik.mm.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dalnovik.mm.R;
import com.dalnovik.mm.http.HttpDao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 各种工具
 */
public class MyUtils {

	/**
	 * 初始化轮播图indicator
	 * @param mlist
	 * @param ctx
	 * @param mLayout
	 */
	public void initDots(List<?> mlist, Context ctx, LinearLayout mLayout) {
		// Adds one 17x17 pixel dot view per list item, each 9 pixels from the previous one;
		// existing children of the layout are kept, so calling this twice on the same layout
		// doubles the dots.
		for (int i = 0; i < mlist.size(); i++) {
			View mView = new View(ctx);
			LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(17, 17);
			l.leftMargin = 9;
			mView.setLayoutParams(l);
			mView.setBackgroundResource(R.drawable.selector_dot);
			mLayout.addView(mView);
		}
	}

	/**
	 * 弹出方便的提示
	 * @param str
	 */
	public static void toast(String str) {

		// Prefixing "" turns a null message into the text "null" instead of passing null to
		// makeText.
		Toast.makeText(MyApplication.getAppContext(), "" + str, 500).show();
	}

	/**
	 * 控制double的小数位数
	 * @param num
	 * @return formatnum
	 */
	public static String formatnum(float num) {
		// Always prints two decimals, using DecimalFormat's default half-even rounding, e.g. 2f
		// gives "2.00" and 3.14159f gives "3.14".
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(num);
	}

	/**
	 * 检查登录状态
	 * @param mContext
	 * @return
	 */
	public static boolean isLogin(Context mContext) {
		SharedPreferences shared = mContext.getSharedPreferences("loginmsg", Context.MODE_PRIVATE);
		String gsondata = shared.getString("GsonData", null);
		// Logged in means the stored "GsonData" string is present and non-empty; a missing key
		// returns the null default, which counts as logged out.
		if (!TextUtils.isEmpty(gsondata)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 清除登录信息
	 * @param context
	 */
	public static void cleanLoginInfo(Context context) {
		// Empties the "loginmsg" preferences, which the app keeps in memory too, then removes the
		// XML file behind them. The path assumes the app data directory is /data/data/<package>.
		context.getSharedPreferences("loginmsg", Context.MODE_PRIVATE).edit().clear().commit();
		File prefsFile = new File("/data/data/" +
				context.getPackageName() + "/shared_prefs", "loginmsg.xml");
		if (prefsFile.exists()) {
			prefsFile.delete();
		}
	}

	/**
	 * 支付方式转中文
	 * @param con
	 * @return
	 */
	public static String payConCode(int con) {
		String str = "";
		// Only codes 2, 5 and 6 have their own labels; any other value, including 0 or negatives,
		// is reported as online payment.
		switch (con) {
		case 2:
			str = "货到付款-现金";
			break;
		case 5:
			str = "Pos机刷卡-POS刷卡";
			break;
		case 6:
			str = "账户支付";
			break;
		default:
			str = "在线支付";
			break;
		}
		return str;
	}

	/**
	 * 生成图片
	 * @param bits
	 * @return
	 */
	public static String towriteimg(byte[] bits) {
		// mkdir
		File rootdirpath = Environment
				.getExternalStorageDirectory();
		// The file name is the current time in milliseconds, so two calls within the same
		// millisecond write to the same file.
		String name = "img" + System.currentTimeMillis();
		File dirpath = new File(rootdirpath + "/medi/pic/", name);

		// If the /medi/pic directory is missing it is created here and FileOutputStream creates
		// the file; otherwise an empty file is created first.
		if (!dirpath.getParentFile().exists()) {
			dirpath.getParentFile().mkdirs();
		} else if (dirpath.getParentFile().exists()
				&& !dirpath.exists()) {
			try {
				dirpath.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Write errors are only printed, and the path below is returned whether or not the bytes
		// were written.
		try (OutputStream out = new FileOutputStream(dirpath)) {
			out.write(bits);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rootdirpath + "/medi/pic/" + name;

	}

	/**
	 * pull刷新文字的转换
	 * @param mPull
	 */
	public static void ScrollViewRefresh(PullToRefreshBase mPull) {
		mPull.getLoadingLayoutProxy().setPullLabel("下拉可刷新");
		mPull.getLoadingLayoutProxy().setRefreshingLabel("正在刷新...");
		mPull.getLoadingLayoutProxy().setReleaseLabel("释放可刷新");
		// Mode.BOTH enables refreshing from either end of the list.
		mPull.setMode(PullToRefreshBase.Mode.BOTH);
	}

	/**
	 * 图片加载配置
	 * @param restype 加载过程的图的选择
	 * @param cacheinmemory 是否加入内存缓存
	 * @param cacheondisk 是否加入磁盘缓存
	 * @return
	 */
	public static DisplayImageOptions options(int restype, boolean cacheinmemory, boolean cacheondisk) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// restype 1 uses ic_loading without scaling, 2 uses the load drawable scaled EXACTLY, 3
		// passes resource id 0 scaled EXACTLY; any other value leaves the builder's defaults.
		switch (restype) {
		case 1:
			builder.showImageOnLoading(R.drawable.ic_loading) // 预加载图
					.imageScaleType(ImageScaleType.NONE);
			break;
		case 2:
			builder.showImageOnLoading(R.drawable.load)
					.imageScaleType(ImageScaleType.EXACTLY);
			break;

		case 3:
			builder.showImageOnLoading(0)
					.imageScaleType(ImageScaleType.EXACTLY);
			break;
		}
		if (cacheinmemory) {
			builder.cacheInMemory(true);
		} else {
			builder.cacheInMemory(false);
		}
		if (cacheondisk) {
			builder.cacheOnDisk(true);
		} else {
			builder.cacheOnDisk(false);
		}

		// Every result honours EXIF orientation and decodes to RGB_565, which takes 2 bytes per
		// pixel instead of ARGB_8888's 4 and drops alpha.
		return builder.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	/**
	 * 网络是否可以连接
	 * @param mContext
	 * @return
	 */
	public static boolean isAccessNetwork(Context mContext) {
		ConnectivityManager mgr = (ConnectivityManager) mContext
				.getSystemService(Activity.CONNECTIVITY_SERVICE);
		// Reports the network as reachable when an active network exists and says it is available;
		// isAvailable does not require an established connection, unlike the isConnected check in
		// ishaveNetwork.
		if (mgr.getActiveNetworkInfo() != null
				&& mgr.getActiveNetworkInfo().isAvailable())
			return true;
		else
			return false;
	}

	/**
	 * 网络弹窗
	 * @param context
	 */
	public static void ishaveNetwork(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		// The dialog is built and shown only when no network is connected; otherwise the method
		// returns without showing anything.
		if (info == null || !info.isConnected()) {
			builder.setTitle("提醒");
			builder.setMessage("当前网络不可用，点击确定设置网络");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// API levels above 10 open the general settings screen, older ones the
					// wireless settings screen.
					if (Build.VERSION.SDK_INT > 10) {
						context.startActivity(new Intent(Settings.ACTION_SETTINGS));
					} else {
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}
			}).show();
		}
	}

	/**
	 * 自定义dialog
	 */
	public static CustomProgressDialog progressDialog = null;

	/**
	 * One shared dialog, created for the activity passed and reused for it until dismissDialog
	 * clears it. A null activity returns the current instance, possibly null, without showing it.
	 */
	public static CustomProgressDialog dialog(Activity mActivity) {
		if (mActivity != null) {
			// A new dialog is created when none exists or when the current one's owner activity
			// differs from mActivity; otherwise the existing one is shown again.
			if (progressDialog == null || progressDialog.getOwnerActivity() != mActivity) {
				progressDialog = CustomProgressDialog
						.createDialog(mActivity);
			}
			progressDialog.show();
		}

		return progressDialog;
	}

	/**
	 * 删除对话框
	 */
	public static void dismissDialog() {
		// Dismisses the dialog only if it is showing, but clears the field either way, so the next
		// dialog call builds a fresh one.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			} else {
				progressDialog = null;
			}
		}
	}
	/**
	 * 获取版本号
	 * */
	public static String getVersionName(Context mContext) throws Exception {
		// Flags 0 fetch only the basic package info, which includes versionName; a failed lookup
		// throws NameNotFoundException through the declared Exception.
		PackageManager packageManager = mContext.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(
				mContext.getPackageName(), 0);
		return packInfo.versionName;
	}
	
	/**
	 * 比较新正式版本
	 * 
	 * @param version_local
	 * @param ver
	 * @return
	 */
	public static boolean compare(String version_local, String ver) {
		// A null or empty argument on either side yields false. A leading non-digit leaves an
		// empty first piece that counts as 0 and shifts positions, so "v1.2" against "1.2"
		// compares 0 with 1 and returns true, while "1.2" against "1.2.0" gives diff 0 and false.
		if (!TextUtils.isEmpty(version_local) && !TextUtils.isEmpty(ver)) {
			
			// Compares the numbers between the non-digits in turn, e.g. "1.2.10" vs "1.3.0"
			// compares 2 with 3. A missing number counts as 0. Returns true only when ver's
			// numbers are larger. A number too long for an int makes parseInt throw.
			String[] ver1 = version_local.split("[^0-9]+");
			String[] ver2 = ver.split("[^0-9]+");
			/*
			 * 第一个版本的号码
			 */
			Log.d("UserSetActivity", "ver1"+version_local);
			int diff = 0;
			for (int i = 0; diff == 0 && i < Math.max(ver1.length, ver2.length); i++) {
				diff = (i < ver2.length && !ver2[i].isEmpty() ? Integer.parseInt(ver2[i]) : 0)
						- (i < ver1.length && !ver1[i].isEmpty() ? Integer.parseInt(ver1[i]) : 0);
			}
			
			Log.d("UserSetActivity", "Version-"+diff);
			
			if(diff>0){				
				return true;				
			}
		}
		return false;
	}
	/**
	 * 异步传递后台支付结果
	 * @param url
	 * @param result
	 */
	public static void PostPayReturn(String url ,String result){
		// Posts result under the single form field "q" from an AsyncTask background thread; the
		// response is discarded and nothing reports success or failure to the caller.
		HttpDao dao = new HttpDao();
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				dao.httpPost(url,new String[]{"q"},new String[]{result});
				return null;
			}
			
		}.execute();
	}
	
	public static boolean isWXAppInstalledAndSupported(Context context, IWXAPI api) {
	    // Both conditions are required: WeChat must be installed and its version must support the
	    // SDK API.
	    return api.isWXAppInstalled() && api.isWXAppSupportAPI();
	}

	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle){
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 does not change the bytes; with
		// needRecycle the bitmap is recycled after compressing, so the caller must not draw it
		// afterwards.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if(needRecycle){
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try{
			output.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * 获取当前ip地址
	 * @return 
	 */
	public static String getLocalHostIp(){
		String ipaddress = null;
		try{
			// Returns the first non-loopback IPv4 address in the order the interfaces and their
			// addresses are enumerated; IPv6 addresses are skipped, and null comes back when none
			// is found or enumeration throws SocketException.
			for(final Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();en.hasMoreElements();){
				final NetworkInterface nif = en.nextElement();
				for(final Enumeration<InetAddress> inet = nif.getInetAddresses();inet.hasMoreElements();){
					final InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip.getHostAddress())){
						return ip.getHostAddress();
					}						
				}
			}
		}catch (SocketException ex){
			Log.d("getLocalHostIp", "获取本地ip地址失败");
			ex.printStackTrace();
		}
		return ipaddress;
	}

	/**
	 * @param text		source text
	 * @param reg   reg expression
	 * @return Object value
	 */
	public static Object getRegValue(String text,String reg) {
		// Case-insensitive search for the first match, returning capturing group 1, e.g.
		// "id=(\\d+)" on "x id=42" gives "42"; a pattern with no capturing group makes group(1)
		// throw, and no match gives an empty string.
		Pattern p = Pattern
				.compile(reg,
						Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(text);
		if (m.find()) {
			return m.group(1);
		} else {
			return "";
		}

	}
	
	/**
	 * @param text		source text
	 * @param reg   reg expression
	 * @return Object value
	 */
	public static Object getRegMatch(String text,String reg) {
		// Same search as getRegValue but returns the whole first match, e.g. "id=(\\d+)" on "x
		// id=42" gives "id=42".
		Pattern p = Pattern
				.compile(reg,
						Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(text);
		if (m.find()) {
			return m.group(0);
		} else {
			return "";
		}

	}


	/**
	 * 获取内存缓存的地址（为切换磁盘准备）
	 * @param context
	 * @return
	 */
	public static String getDiskCacheDir(Context context) {
		String cachePath = null;
		if (context != null) {
			// Uses the app's external cache directory when external storage is mounted or not
			// removable, otherwise the internal cache; getExternalCacheDir can return null, in
			// which case the exception is printed and null is returned, as it is for a null
			// context.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
					|| !Environment.isExternalStorageRemovable()) {
				try {
					cachePath = context.getExternalCacheDir().getPath();
				} catch (Exception e) {
					e.printStackTrace();
				} 
				
			} else {
				cachePath = context.getCacheDir().getPath();
			}
		}

		return cachePath;
	}

	/**
	 * 清掉单一activity，其余所有的activity全部清掉
	 * @param mContext
	 * @param act
	 */
	public static void activityCleanTop(Context mContext, Class<?> act) {
		Intent intent = new Intent();
		intent.setClass(mContext, act);
		// CLEAR_TOP finishes the activities above an existing instance of act in the task and
		// brings that instance forward; without one, a new instance starts normally.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);
	}
	
	/**
	 * 取时间用得到的
	 * @param date
	 * @return
	 */
	public static String formatDateTime(String date){
		// Keeps the first 19 characters, the yyyy-MM-ddTHH:mm:ss part of such a timestamp, and
		// replaces the T with a space, which is the pattern parseTime reads; input shorter than 19
		// characters throws StringIndexOutOfBoundsException.
		return date.substring(0, 19).replace("T", " ");
	}

	
	/**
	 * 解析时间
	 * @param time
	 * @return
	 */
	public static long parseTime(String time) {
		// Parses in the device's default time zone; if parsing fails the error is printed and the
		// current time in milliseconds is returned instead.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		try {
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}


	/**
	 * 清除网页缓存
	 * @param context
	 */
	public void cleanCache(Context context) {
		try{
			// Removes the two WebView databases by name, then the cache folders;
			// RecursionDeleteFile does nothing for a path that does not exist, so webCacheDir
			// needs no exists check.
			context.deleteDatabase("webview.db");
			context.deleteDatabase("webviewCache.db");
		}catch(Exception e){
			e.printStackTrace();
		}
		File appCacheDir = new File(context.getFilesDir().getAbsolutePath()+  "/Cache");
		File webviewCacheDir = new File(context.getCacheDir().getAbsolutePath()+ "/webviewCache");
		File webCacheDir = new File(context.getCacheDir().getAbsolutePath()+ "/webviewCacheChromium");
		//删除webview 缓存 目录
		RecursionDeleteFile(webCacheDir);
		if(webviewCacheDir.exists()){
			RecursionDeleteFile(webviewCacheDir);
		}
		if (appCacheDir.exists()){
			RecursionDeleteFile(appCacheDir);
		}

	}
	/**
	 * 递归删除 文件/文件夹
	 * @param file
	 */
	public static void RecursionDeleteFile(File file){
		// Files are deleted directly and directories depth-first, children before the directory
		// itself, because File.delete removes only empty directories. A null listFiles result,
		// caused by an I/O error, leads to a single delete attempt. A path that is neither a file
		// nor a directory is left alone.
		if(file.isFile()){
			file.delete();
			return;
		}
		if(file.isDirectory()){
			File[] children = file.listFiles();
			if(children == null || children.length == 0){
				file.delete();
				return;
			}
			for(File child : children){
				RecursionDeleteFile(child);
			}
			file.delete();
		}
	}

}
