/*
 * Builds Apache HttpClient instances backed by a pooling connection manager, and closes them
 * again.
 */
package com.symeza.dc.communication;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * 全局共享的线程安全HttpClient（连接池）
 */
public class HttpClientManager {

	private static final String TAG = "HttpClientManager";

	/** 连接池最大连接数 */
	private static final int MAX_TOTAL_CONNECTIONS = 20;

	/** 每个主机的最大连接数 */
	private static final int MAX_CONNECTIONS_PER_ROUTE = 10;

	/**
	 * 创建HttpClient，多线程共用一个连接池（服务地址均为http）
	 */
	public static HttpClient createHttpClient() {
		// Only the http scheme is registered, so this client has no socket factory for https URLs.
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
		// Every call makes a new pool, so threads share connections only if they share the
		// returned client. The pool holds at most 20 connections overall and 10 per host.
		PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(registry);
		manager.setMaxTotal(MAX_TOTAL_CONNECTIONS);
		manager.setDefaultMaxPerRoute(MAX_CONNECTIONS_PER_ROUTE);
		return HttpClientBuilder.create().setConnectionManager(manager).build();
	}

	/**
	 * 关闭HttpClient及其连接池
	 */
	public static void shutdownHttpClient(HttpClient client) {
		// The built client is Closeable, and closing it also shuts down its pool. An IOException
		// from close is only logged.
		if (client instanceof Closeable) {
			try {
				((Closeable) client).close();
			} catch (IOException e) {
				Log.e(TAG, "shutdownHttpClient", e);
			}
		}
	}
}
