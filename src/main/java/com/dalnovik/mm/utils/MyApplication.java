package com.dalnovik.mm.utils;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * 应用入口：全局Context、共用的HttpClient、图片加载和异常上报
 */
public class MyApplication extends Application {
	private static Context context;
	private static HttpClient httpClient;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		Crash.getInstance().init(this);
	}

	public static Context getAppContext() {
		return context;
	}

	/**
	 * One pooled client for every request. The server is plain http, so only "http" is
	 * registered; the JVM's proxy settings are honoured.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
					RegistryBuilder.<ConnectionSocketFactory> create()
							.register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
			manager.setDefaultMaxPerRoute(10);
			httpClient = HttpClientBuilder.create().setConnectionManager(manager)
					.useSystemProperties().build();
		}
		return httpClient;
	}
}
