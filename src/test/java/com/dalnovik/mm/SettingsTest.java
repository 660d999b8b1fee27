/*
 * Exercises the settings area: UserSetActivity's version check, cache clearing, service dialer and
 * invite by text message, plus feedback, the help topics and the invite web page. Each test builds
 * a screen with Robolectric, clicks through it, catches the activity it starts with started, and
 * compares what the screen shows with what ShopServer stored or served. Contacts is registered as
 * the contacts provider only in the invite test, so a picked contact always resolves to one fixed
 * number.
 */
package com.dalnovik.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovik.mm.db.DBDao;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.product.activity.FeedBackActivity;
import com.dalnovik.mm.product.activity.HelpCenterActivity;
import com.dalnovik.mm.product.activity.HelpDetailActivity;
import com.dalnovik.mm.product.activity.RecommendActivity;
import com.dalnovik.mm.product.activity.ShareContactsActivity;
import com.dalnovik.mm.product.activity.UserSetActivity;
import com.dalnovik.mm.utils.HtmlUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SettingsTest extends ShopTest {

	/** The address book, holding one contact's number. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "13812345678" });
			return cursor;
		}

		/**
		 * The type and write methods do nothing; the tests only read from this provider.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void settingsOfferTheNewerVersionOrSayItIsTheLatest() throws Exception {
		// Here the server's version is newer than the installed one, so the label turns red and
		// names the newer version.
		UserSetActivity settings = Robolectric.buildActivity(UserSetActivity.class).setup().get();
		TextView version = (TextView) settings.findViewById(R.id.tv_versions);
		waitFor(() -> "可更新，新版本：1.0.1".equals(version.getText().toString()));
		assertEquals(Color.RED, version.getCurrentTextColor());
		// When an update is offered, tapping the row opens a dialog rather than a toast.
		settings.findViewById(R.id.rl_version_update).performClick();
		assertEquals("版本更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// Setting the server version equal to the installed one makes a new screen report that the
		// app is up to date.
		server.version.addProperty("Version", "1.0.0");
		UserSetActivity latest = Robolectric.buildActivity(UserSetActivity.class).setup().get();
		// The click listener is set only after the version reply arrives, so the wait is on the
		// listener rather than on the label.
		waitFor(() -> latest.findViewById(R.id.rl_version_update).hasOnClickListeners());
		latest.findViewById(R.id.rl_version_update).performClick();
		assertEquals("已经是最新版本了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearingTheCacheEmptiesTheStoreAndTheWebFolders() throws Exception {
		UserSetActivity settings = Robolectric.buildActivity(UserSetActivity.class).setup().get();
		// Each folder gets a subfolder so the test can tell the whole tree is removed, not just
		// emptied.
		File appCache = new File(settings.getFilesDir(), "Cache");
		File webCache = new File(settings.getCacheDir(), "webviewCache");
		// mkdirs also creates the parent folders, and the && makes the assert fail if either tree
		// was not created.
		assertTrue(new File(appCache, "db").mkdirs() && new File(webCache, "page").mkdirs());
		DBDao dao = new DBDao(settings);
		// A row in the header table must be gone after clearing, which shows as queryheader
		// returning null.
		dao.insertheader("{\"success\":true}");
		settings.findViewById(R.id.lin_clear_cache).performClick();
		assertEquals("已清空", ShadowToast.getTextOfLatestToast());
		assertNull(dao.queryheader());
		assertFalse(appCache.exists());
		assertFalse(webCache.exists());
	}

	@Test
	public void feedbackIsSentWithTheLoginPhone() throws Exception {
		// The login stores the phone in the app's login data, and the feedback screen fills
		// et_mobile from there.
		JsonObject data = login("13400001111");
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		assertEquals("13400001111", ((EditText) feedback.findViewById(R.id.et_mobile)).getText().toString());
		// Submitting an empty suggestion must send nothing; the fixed sleep gives any request time
		// to arrive before the server's feedback list is checked.
		feedback.findViewById(R.id.btn_submit).performClick();
		Thread.sleep(200);
		assertTrue(server.read(s -> s.feedback.isEmpty()));
		((EditText) feedback.findViewById(R.id.et_suggest)).setText("希望多上一些进口奶粉");
		feedback.findViewById(R.id.btn_submit).performClick();
		waitFor(feedback::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The stored feedback must carry the text, the login's CusCode and the app version.
		JsonObject sent = server.read(s -> s.feedback.get(0));
		assertEquals("希望多上一些进口奶粉", sent.get("Info").getAsString());
		assertEquals(data.get("CusCode").getAsString(), sent.get("cuscode").getAsString());
		assertEquals("1.0.0", sent.get("Version").getAsString());
	}

	@Test
	public void serviceNumberOpensTheDialer() throws Exception {
		UserSetActivity settings = Robolectric.buildActivity(UserSetActivity.class).setup().get();
		settings.findViewById(R.id.lin_service_num).performClick();
		// The dialog's confirm button posts the dial intent; idling the main looper lets it run
		// before started looks for it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = started(settings);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel://4000000000", dial.getDataString());
	}

	@Test
	public void aPickedContactGetsTheInviteLinkByText() throws Exception {
		JsonObject data = login("13400001111");
		// Registering Contacts under the contacts authority sends the share screen's lookup of the
		// picked contact to that provider.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		UserSetActivity settings = Robolectric.buildActivity(UserSetActivity.class).setup().get();
		settings.findViewById(R.id.lin_contacts).performClick();
		Intent open = started(settings);
		ShareContactsActivity share = Robolectric.buildActivity(ShareContactsActivity.class, open).setup().get();
		Intent pick = started(share);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The id at the end of the URI does not matter, because the provider always returns the
		// same number.
		Uri contact = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1");
		shadowOf(share).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(contact));
		// The number from the provider becomes the smsto address, the message ends with the invite
		// link carrying the customer's CusCode, and the share screen finishes after sending.
		Intent sms = started(share);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13812345678", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").endsWith("https://m.shop.example/app/recommend?cuscode=" + data.get("CusCode").getAsString()));
		assertTrue(share.isFinishing());
	}

	@Test
	public void helpTopicsOpenTheirPage() throws Exception {
		HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
		ListView list = (ListView) help.findViewById(R.id.lv_help);
		// The seeded help data gives two listed topics; clicking position 1 opens the second one.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.performItemClick(null, 1, 1);
		Intent intent = started(help);
		assertEquals("配送说明", intent.getStringExtra("webtitle"));
		HelpDetailActivity page = Robolectric.buildActivity(HelpDetailActivity.class, intent).setup().get();
		assertEquals("配送说明", ((TextView) page.findViewById(R.id.tv_head)).getText().toString());

		// A topic without its content is not listed, so each row keeps its own page.
		server.read(s -> s.seed.getAsJsonArray("help").get(4).getAsJsonObject().remove("PcContent"));
		// A new screen is needed because the list is loaded when the screen is created.
		ListView rows = (ListView) Robolectric.buildActivity(HelpCenterActivity.class).setup().get().findViewById(R.id.lv_help);
		waitFor(() -> rows.getAdapter() != null);
		assertEquals(1, rows.getAdapter().getCount());
	}

	@Test
	public void recommendLoadsTheInvitePageWithThePhoneBridge() throws Exception {
		JsonObject data = login("13400001111");
		RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class).setup().get();
		// The web view is the first child of ll_web; it is not looked up by an id of its own.
		WebView web = (WebView) ((android.view.ViewGroup) recommend.findViewById(R.id.ll_web)).getChildAt(0);
		String url = "https://m.shop.example/app/recommend?cuscode=" + data.get("CusCode").getAsString();
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// The page must have a JavaScript interface named "phone" backed by HtmlUtil.
		assertTrue(shadowOf(web).getJavascriptInterface("phone") instanceof HtmlUtil);
		// Fetching the same URL directly checks that the server's invite page contains the
		// CusCode.
		assertTrue(new HttpDao().httpGet(url).contains(data.get("CusCode").getAsString()));
	}
}
