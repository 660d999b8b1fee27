/*
 * Runs before any activity. It stores the application context for getAppContext, initialises
 * ImageLoader with defaults and calls Crash init. It also lazily builds the single HttpClient
 * every request shares, which pools connections and opens https through TlsSocketFactory.
 */
package com.dalnovik.mm.utils;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * 应用入口：全局Context、共用的HttpClient、图片加载和异常上报
 */
public class MyApplication extends Application {
	/**
	 * Null until onCreate runs, so getAppContext returns null before then.
	 */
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
	 * One pooled client for every request, for "http" and "https" (TLS whose certificate must
	 * name the host); the JVM's proxy settings are honoured.
	 */
	public static synchronized HttpClient getHttpClient() {
		// Built on the first call inside the synchronized method, so concurrent first callers
		// still share one client.
		if (httpClient == null) {
			PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
					RegistryBuilder.<ConnectionSocketFactory> create()
							.register("http", PlainConnectionSocketFactory.getSocketFactory())
							.register("https", new TlsSocketFactory()).build());
			// At most 10 pooled connections to the same route; further requests wait for a free
			// one.
			manager.setDefaultMaxPerRoute(10);
			httpClient = HttpClientBuilder.create().setConnectionManager(manager)
					.useSystemProperties().build();
		}
		return httpClient;
	}

	/** TLS over a plain connection, or over a proxy's tunnel, checking the host name. */
	private static class TlsSocketFactory extends PlainConnectionSocketFactory implements LayeredConnectionSocketFactory {
		@Override
		public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
				InetSocketAddress local, HttpContext context) throws IOException {
			// Connects plainly through the superclass, then layers TLS on that socket with the
			// host name, so direct https takes the same path as a proxy tunnel.
			return createLayeredSocket(super.connectSocket(timeout, socket, host, remote, local, context),
					host.getHostName(), remote.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			// The true flag makes closing the TLS socket also close the socket beneath it.
			SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
			SSLParameters params = tls.getSSLParameters();
			// HTTPS identification makes the handshake fail unless the certificate names the
			// target host.
			params.setEndpointIdentificationAlgorithm("HTTPS");
			tls.setSSLParameters(params);
			// Handshaking here brings certificate and name failures up at connect time, before any
			// request is written.
			tls.startHandshake();
			return tls;
		}
	}
}
