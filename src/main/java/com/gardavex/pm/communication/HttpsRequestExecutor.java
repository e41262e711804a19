/*
 * Sends a POST with a UTF-8 body and returns the response parsed as a JSON object. ldapParams
 * supplies, in order, the Basic auth user name and password and the deviceId and deviceType
 * headers. Any exception is printed and makes the method return null.
 */
package com.gardavex.pm.communication;

import android.util.Log;

import com.gardavex.pm.util.Base64Util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class HttpsRequestExecutor {
	/**
	 * Static field shared by all calls. It is rebuilt from ldapParams just before each request
	 * sets its Authorization header.
	 */
	private static String BasicString;
	private static final String LOG = HttpsRequestExecutor.class.getSimpleName();
	
	private static void getBasicString(String userName, String pwd) {
		String str = new String(userName + ":" + pwd);
		BasicString = "Basic " + Base64Util.encode(str.getBytes());
	}
	/**
	 * 传入参数：用户名、密码、deviceId、deviceType 
	 * 返回参数：json
	 **/
	public static JSONObject postRun(String url, String parms,String[] ldapParams) {

		Log.i(LOG,"**********postRun***********post参数:"+parms);
		StringBuffer response = new StringBuffer();
		HttpURLConnection connection = null;
		JSONObject jsonObject = null;
		BufferedReader in = null;
		try {
			URL urO = new URL(url);
			connection = (HttpURLConnection) urO.openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);

			// 600000 ms is a ten-minute read timeout. No connect timeout is set.
			connection.setReadTimeout(600000);
			connection.setRequestMethod("POST");
			// 附加报头内容

			getBasicString(ldapParams[0], ldapParams[1]);
			// 传输UUID和deviceType
			connection.setRequestProperty("deviceId", ldapParams[2]);
			// ldapParams needs at least four entries. A shorter array throws, the general catch
			// takes it, and the method returns null.
			connection.setRequestProperty("deviceType", ldapParams[3]);
			// 进行base64认证
			connection.setRequestProperty("Authorization", BasicString);
			connection.setAllowUserInteraction(false);
			// 发送body报文
			OutputStream outs = new BufferedOutputStream(connection.getOutputStream());
			OutputStreamWriter out = new OutputStreamWriter(outs,"UTF-8");
			out.write(parms);
			out.flush();
			out.close();
			// receive
			in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String line = null;
			// readLine drops line breaks, so a multi-line response is joined into one string
			// before parsing.
			while ((line = in.readLine()) != null) {
				response.append(line);
			}
			Log.i(LOG,"**********postRun***********响应结果:"+response.toString());
			// A body that is not a JSON object throws here and ends in a null return.
			jsonObject = new JSONObject(response.toString());
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				// The connection is disconnected in finally whether or not the request succeeded.
				connection.disconnect();
			}
		}
		return jsonObject;
	}
}
