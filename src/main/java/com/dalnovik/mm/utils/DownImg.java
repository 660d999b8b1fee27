/*
 * Downloads a path resolved by Constant.BindImgurl into fileName under the external storage's
 * medi/dalnovik folder. It creates the folder first and overwrites any existing file of that name.
 */
package com.dalnovik.mm.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片到 外部存储/medi/dalnovik/ 下，与数据库里记的本地路径一致
 */
public class DownImg {

	public void downimg(String url, String fileName) {
		File file = new File(Environment.getExternalStorageDirectory() + "/medi/dalnovik/", fileName);
		file.getParentFile().mkdirs();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(Constant.BindImgurl(url, null)).openConnection();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int len;
			// Copies in 4096-byte chunks until read returns -1. An IOException is only printed,
			// and the method returns nothing either way.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
