/*
 * Builds REST URLs and runs GET or POST requests through the shared HttpClient owned by
 * ApplicationExt, returning the response body as a string. get and post first store Basic
 * credentials in the static BasicString. syncConnect then builds the request through getRequest,
 * which copies that header onto it, and reads the body line by line. Calling syncConnect directly
 * sends whatever credentials were stored last.
 */
package com.symeza.dc.communication;

import android.util.Log;

import com.symeza.dc.app.ApplicationExt;
import com.symeza.dc.app.Constant;
import com.symeza.dc.utils.Base64EncryptUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class RestExecutor {

	private static final String TAG = "RestExecutor";

	public static enum HttpMethod {
		GET, POST
	}

	/**
	 * Starts empty, so a request sent before any credentials are set carries an empty
	 * Authorization header.
	 */
	private static String BasicString = "";

	// 获取BasicString字符串
	private static void getBasicString(String username, String password) {
		String s = new String(username + ":" + password);
		BasicString = "Basic " + Base64EncryptUtil.encode(s.getBytes());
	}

	public static String compHttpURL(String ip, String serv,
			String... params) {
		StringBuffer buf = new StringBuffer("http://");
		buf.append(ip).append("/")
				.append(Constant.SERV_ROOT_ADDR).append("/")
				.append(serv).append("/");
		for (String p : params) {
			buf.append(p);
			buf.append("/");
		}
		// A trailing slash always exists here because the serv segment is followed by one.
		buf.deleteCharAt(buf.length() - 1);
		buf.append("?format=json");
		return buf.toString();
	}

	public static String get(String username, String password, String url)
			throws IOException {

		getBasicString(username, password);
		return syncConnect(url, null, HttpMethod.GET);
	}

	public static String post(String username, String password, String url,
			Map<String, String> params) throws IOException {

		getBasicString(username, password);
		return syncConnect(url, params, HttpMethod.POST);
	}

	public static String syncConnect(String url, Map<String, String> params,
			HttpMethod method) throws IOException {

		BufferedReader reader = null;
		String respStr = null;

		Log.d(TAG, "url=" + url);
		try {
			HttpClient client = ApplicationExt.getClient();
			HttpUriRequest request = getRequest(url, params, method);
			HttpResponse response = client.execute(request);

			// Any status other than 200 skips reading, and null is returned rather than an
			// exception.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				reader = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent()));
				StringBuilder builder = new StringBuilder();
				String s = reader.readLine();
				while (s != null) {
					builder.append(s);
					s = reader.readLine();
				}
				respStr = builder.toString();
			}

		} catch (SocketTimeoutException ste) {
			// Timeouts are rethrown unchanged so callers can tell them apart from other failures.
			Log.e(TAG, "连接超时：" + ste.getMessage(), ste);
			throw ste;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			// Every other failure, runtime errors included, becomes a plain IOException carrying
			// only the message.
			throw new IOException(e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ioe) {
				}
			}
		}

		return respStr;
	}

	private static HttpUriRequest getRequest(String url,
			Map<String, String> params, HttpMethod method) {

		HttpUriRequest request;
		// POST form-encodes the params as UTF-8; a null map yields an empty body.
		if (method.equals(HttpMethod.POST)) {
			List<NameValuePair> listParams = new ArrayList<NameValuePair>();
			if (params != null) {
				for (String key : params.keySet()) {
					listParams
							.add(new BasicNameValuePair(key, params.get(key)));
				}
			}

			try {
				HttpEntity entity = new UrlEncodedFormEntity(listParams,
						HTTP.UTF_8);
				HttpPost post = new HttpPost(url);
				request = post;
				post.setEntity(entity);
				// 调用getBasicString方法字符串base64加密
				post.setHeader("Authorization", BasicString);
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e.getMessage(), e);
			}

		} else {
			// Parameters are joined with '&', which relies on the URL already having a query, as
			// compHttpURL supplies with ?format=json; the one-argument URLEncoder.encode uses the
			// platform default charset.
			if (params != null) {
				for (String key : params.keySet()) {
					url += "&" + key + "="
							+ URLEncoder.encode(params.get(key));
				}
			}
			HttpGet get = new HttpGet(url);
			request = get;
			// 调用getBasicString方法字符串base64加密
			get.setHeader("Authorization", BasicString);
		}

		return request;
	}
}
