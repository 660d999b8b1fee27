/*
 * Checks the app's start path: WelcomeActivity hands over to MainActivity with the version flag,
 * MainActivity's tab bar and back key, the cache-time check that drops locally cached home
 * content, and the update dialog and download. Each test sets ShopServer's version or cache time
 * before starting MainActivity, because both are read while it starts.
 */
package com.dalnovik.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnovik.mm.activity.MainActivity;
import com.dalnovik.mm.db.DBDao;
import com.dalnovik.mm.product.activity.WelcomeActivity;
import com.dalnovik.mm.utils.Constant;
import com.dalnovik.mm.utils.MyApplication;
import com.dalnovik.mm.utils.MyUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends ShopTest {

	@Test
	public void welcomeOpensMainWhichShowsItsTabs() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertTrue(welcome.getApplication() instanceof MyApplication);
		assertTrue(welcome.findViewById(R.id.imageView1) instanceof ImageView);
		// Polled inline like started does, so the intent can be passed to startMain.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		// The welcome screen asks MainActivity to run the version check.
		assertTrue(next[0].getBooleanExtra("version", false));
		waitFor(welcome::isFinishing);

		MainActivity main = startMain(next[0]);
		main.findViewById(R.id.tab_linear3).performClick();
		// The third tab is index 2; its label takes the highlight colour while the first tab's
		// label returns to grey.
		assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
		assertEquals(Color.parseColor("#90cbf1"), ((TextView) main.findViewById(R.id.tabtext3)).getCurrentTextColor());
		assertEquals(Color.parseColor("#555555"), ((TextView) main.findViewById(R.id.tabtext1)).getCurrentTextColor());

		// A single back press only shows the toast, and the activity stays open.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewerServerCacheTimeClearsTheLocalCache() throws Exception {
		DBDao dao = new DBDao(MyApplication.getAppContext());
		// Stores cached home data and a local cache time one second old; homeChanged makes the
		// server's time newer, so starting must drop the cache and store a newer time.
		dao.insertmoods_4("{\"success\":true}");
		Constant.setCacheTime(String.valueOf(System.currentTimeMillis() - 1000));
		server.homeChanged();
		long start = System.currentTimeMillis();

		startMain(new Intent());
		assertNull(dao.querymoods_4());
		// The newly stored time must be no earlier than the start of this step.
		assertTrue(Long.parseLong(Constant.getCacheTime()) >= start);

		// Home content older than a day is dropped once, not at every start.
		server.cacheTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(start - 2 * 86400000L));
		Constant.setCacheTime(null);
		startMain(new Intent());
		dao.insertmoods_4("{\"success\":true}");
		startMain(new Intent());
		assertNotNull(dao.querymoods_4());
	}

	@Test
	public void theTabsShowWhenTheCacheVersionCannotBeRead() throws Exception {
		// Even when every request fails, the tabs must appear; startMain fails otherwise.
		offline();
		startMain(new Intent());
	}

	@Test
	public void aNewerVersionIsOfferedAndDownloaded() throws Exception {
		// A server version of "1.1" against the installed "1.0.0" counts as newer, as the dialog
		// text shows.
		server.version.addProperty("Version", "1.1");
		// External storage is marked mounted so the download has somewhere to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent().putExtra("version", true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本！", shadowOf(dialog).getTitle().toString());
		assertEquals("当前版本：1.0.0\n新版本：1.1", shadowOf(dialog).getMessage().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The last byte completes the download; the file is not this app signed like it, so it is
		// deleted rather than installed.
		waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty()
				&& (shadowOf(nm).getAllNotifications().get(0).flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// Once the download is complete, the apk file is gone and no install screen has been
		// started.
		assertFalse(new File(Environment.getExternalStorageDirectory() + "/medi", "medi.apk").exists());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void noDialogWhenTheServerVersionIsNotNewer() throws Exception {
		server.version.addProperty("Version", "1.0.0");
		startMain(new Intent().putExtra("version", true));
		// A fixed sleep for the version reply, then idling shows any dialog that would appear.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
