/*
 * On the upload-log broadcast, checks connectivity and, if any network is connected, uploads every
 * stored log row on a background thread. The rows are deleted only when the server replies with
 * ret "0", so after a failure they stay for the next broadcast. The receive context is kept in a
 * field for isNetworkAvailable and HeaderData.
 */
package com.symeza.dc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.gardavex.database.DcSqlFactory;
import com.gardavex.util.DatabaseUtil;
import com.gardavex.util.UrlUtil;
import com.symeza.dc.utils.DataEncryption;
import com.symeza.dc.utils.HeaderData;
import com.symeza.dc.utils.HeaderObject;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class UploadLogReceiver extends BroadcastReceiver {

	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		String action = intent.getAction();
		if ("com.symeza.dc.uploadlog".equals(action)) {
			// A Handler created here posts to the looper of the thread that received the
			// broadcast. The connectivity check therefore runs after onReceive has returned.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					if (isNetworkAvailable()) {
						// The network request runs on its own thread, not on the receiving thread.
						new MyThread().start();
					} else {
						Log.d("UploadLogReceiver", "接收到日志需要上传广播，但网络不可用，等待下一次上传！");
					}
				}
			});
		}
	}

	class MyThread extends Thread {

		public MyThread() {
		}

		@Override
		public void run() {
			try {
				uploadLog();
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("UploadLogReceiver", "日志发送发送失败！");
			}
		}

	}

	/**
	 * 获取手机内的日志，并发送到服务器
	 * 
	 * @throws JSONException
	 */
	private void uploadLog() throws JSONException {
		List<Map<String, String>> list = DatabaseUtil.find(DcSqlFactory.getSql("dc_sql_select_dc_e_log"));
		String data = DataEncryption.encryption(JSON.toJSONString(list));
		String params = JSON.toJSONString(new HeaderObject(HeaderData.getInstance(context), data));
		MultiValueMap<String, String> paramsMap = new LinkedMultiValueMap<String, String>();
		paramsMap.add("data", params);
		// If the POST fails, jsonStr stays "". new JSONObject("") then throws, so the delete below
		// is skipped and the exception propagates to MyThread.
		String jsonStr = "";
		try {
			String url = UrlUtil.getDcApiUrl("http", "urlUploadLog");
			RestTemplate tm = new RestTemplate(true);
			jsonStr = tm.postForObject(url, paramsMap, String.class);
		} catch (Exception e) {
			Log.d("UploadLogReceiver","日志发送异常");
		}
		JSONObject jsonData = new JSONObject(jsonStr);
		if ("0".equals(jsonData.get("ret").toString())) {
			// Runs only after the server confirmed with ret "0".
			DatabaseUtil.execSQL(DcSqlFactory.getSql("dc_sql_delete_dc_e_log"));
			Log.d("UploadLogReceiver", "日志发送并且保存成功!");
		} else {
			Log.d("UploadLogReceiver", "日志发送成功，但保存失败");
		}
	}

	/**
	 * 判断当前网络是否可用
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			// Returns true as soon as any network reports connected. It returns false when the
			// service or its list is null.
			NetworkInfo[] netinfo = cm.getAllNetworkInfo();
			if (netinfo != null) {
				for (int i = 0; i < netinfo.length; i++) {
					if (netinfo[i].isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
