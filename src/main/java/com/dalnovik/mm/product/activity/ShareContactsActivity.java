/*
 * Has no layout of its own: it opens the phone-number picker at once. On return it texts the
 * picked number an invitation built from NetURL.url_recommend and the signed-in customer's
 * CusCode.
 */
package com.dalnovik.mm.product.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.dalnovik.mm.URL.NetURL;
import com.dalnovik.mm.entity.PersonData;
import com.dalnovik.mm.utils.PersonInfo;

/**
 * 分享常用联系人：从通讯录选一个联系人，用短信发送邀请链接
 */
public class ShareContactsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent pick = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(pick, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code is accepted; a cancelled or empty pick goes straight to finish.
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			Cursor cs = getContentResolver().query(data.getData(),
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			if (cs != null) {
				if (cs.moveToFirst()) {
					PersonData person = PersonInfo.getPersonInfo();
					Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + cs.getString(0)));
					// Without a signed-in person the link is sent with no customer code.
					sms.putExtra("sms_body", "邀请你来购物：" + NetURL.url_recommend
							+ (person == null ? "" : person.CusCode));
					startActivity(sms);
				}
				cs.close();
			}
		}
		// Always reached, so the screen closes whether or not a message was started.
		finish();
	}
}
