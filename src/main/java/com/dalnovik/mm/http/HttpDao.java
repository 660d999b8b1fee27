/*
 * Performs signed HTTP GET and form POST requests through the shared client from `MyApplication`,
 * returning the response body as text. Each instance fixes one random GUID and one millisecond
 * timestamp at construction. `getSign` hashes them with MD5 together with fixed strings. The sign,
 * timestamp, GUID, platform and (when a customer exists) the customer's `DesCusCode` are attached
 * as headers on every request.
 */
package com.dalnovik.mm.http;

import com.dalnovik.mm.entity.PersonData;
import com.dalnovik.mm.utils.MyApplication;
import com.dalnovik.mm.utils.PersonInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Callers create a new instance per request, so each request carries its own GUID/timestamp pair.
 */
public class HttpDao {

	/**
	 * Captured once at construction; a later login or logout does not change this instance.
	 */
	PersonData persondata = PersonInfo.getPersonInfo();
	public String guid;
	public String timespan;

	/**
	 * For example, `timespan` might read "1700000000000": milliseconds since the epoch as decimal
	 * text.
	 */
	public HttpDao() {
		guid = UUID.randomUUID().toString();
		timespan = String.valueOf(System.currentTimeMillis());
	}

	/**
	 * Returns the body on status 200, an empty string on any other status, and null on an I/O or
	 * protocol exception.
	 */
	public String httpGet(String url) {
		HttpClient hc = MyApplication.getHttpClient();
		HttpGet get = new HttpGet(url);
		String entstr = "";
		try {
			// `getSign` always returns a string (empty if hashing fails), so this check always
			// passes.
			if (getSign() != null) {
				get.addHeader("sign", getSign());
			}
			get.addHeader("timespan", timespan);
			get.addHeader("guid", guid);
			get.addHeader("platform", "android");
			if (persondata != null) {
				// 带CusCode放进头
				get.addHeader("descuscode", persondata.DesCusCode);
			}
			HttpResponse res = hc.execute(get);
			if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = res.getEntity();

				entstr = EntityUtils.toString(entity);
			}
			return entstr;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * `name[i]` pairs with `values[i]`. Arrays of different lengths return null before anything is
	 * sent.
	 */
	public String httpPost(String url, String[] name, String[] values) {
		HttpClient hc = MyApplication.getHttpClient();
		HttpPost post = new HttpPost(url);
		String entstr = "";
		// 请求参数

		List<NameValuePair> list = new ArrayList<NameValuePair>();

		if (name.length == values.length) {// 判断两个数组的长度是否相同
			for (int i = 0; i < values.length; i++) {
				list.add(new BasicNameValuePair(name[i], values[i]));
			}
		} else {

			return null;
		}

		try {
			// Form-encodes the pairs as UTF-8, e.g. `{"cuscode"}`/`{"C1"}` becomes the body
			// `cuscode=C1`.
			post.setEntity(new UrlEncodedFormEntity(list, "utf-8"));// 设置发送请求的Entity
			post.addHeader("sign", getSign());
			post.addHeader("timespan", timespan);
			post.addHeader("guid", guid);
			post.addHeader("platform", "android");
			if (persondata != null) {
				// 带CusCode放进头
				post.addHeader("descuscode", persondata.DesCusCode);
			}
			HttpResponse res = hc.execute(post);
			if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = res.getEntity();
				entstr = EntityUtils.toString(entity);
			}
			// As with GET, a non-200 status yields "" while an exception yields null, so callers
			// can tell the two apart.
			return entstr;

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Hashes the UTF-8 bytes and writes each digest byte as two lowercase hex digits, giving 32
	 * characters. Returns "" if MD5 or UTF-8 is unavailable.
	 */
	private String getMD5(String info) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(info.getBytes("UTF-8")); // info是调用这个函数的最传入的参数 一个字符串
			byte[] encryption = md5.digest();

			StringBuffer strBuf = new StringBuffer();
			for (int i = 0; i < encryption.length; i++) {
				// `0xff &` makes the byte unsigned (e.g. -1 → 255 → "ff"); values below 16 give
				// one digit, so 0x0a becomes "a" and is padded to "0a".
				if (Integer.toHexString(0xff & encryption[i]).length() == 1) {
					strBuf.append("0").append(
							Integer.toHexString(0xff & encryption[i]));
				} else {
					strBuf.append(Integer.toHexString(0xff & encryption[i]));
				}
			}

			return strBuf.toString();
		} catch (NoSuchAlgorithmException e) {

		} catch (UnsupportedEncodingException e) {
		}

		return "";

	}

	/**
	 * Joins five fields with "|": a fixed leading string, `timespan`, `guid`, "android" and a
	 * fixed trailing string. The server must rebuild the same string from the headers to match the
	 * hash.
	 */
	public String getSign() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("YOUR_APP_ID");
		buffer.append("|");
		buffer.append(timespan);
		buffer.append("|");
		buffer.append(guid);
		buffer.append("|");
		buffer.append("android");
		buffer.append("|");
		buffer.append("YOUR_APP_SECRET");
		return getMD5(buffer.toString());
	}
}
