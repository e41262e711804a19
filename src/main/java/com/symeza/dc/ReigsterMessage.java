/*
 * Registers the device with the push client and reports the client ID it is given to the DC
 * server. registerClient first copies the stored user name and password into
 * "mpc_client_preferences". It then starts a thread that calls PMCService.reigsterClient with
 * mCallback. When the callback fires, it posts the encrypted application, device, user and client
 * IDs, then logs whether the server answered with ret "0".
 */
package com.symeza.dc;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.gardavex.pm.api.PMCService;
import com.gardavex.pm.pnclient.ICallback;
import com.gardavex.util.UrlUtil;
import com.symeza.dc.utils.DataEncryption;
import com.symeza.dc.utils.HeaderData;
import com.symeza.dc.utils.HeaderObject;
import com.symeza.dc.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * 注册消息推送
 */
public class ReigsterMessage {
	private Context context;
	
	/**
	 * 构造函数
	 * @param context 环境
	 */
	public ReigsterMessage(Context context) {
		this.context = context;
	}
	
	/**
	 * 注册客戶端
	 */
	public void registerClient() {
		// Runs on the caller's thread, so the copied credentials are committed before the
		// registration thread starts.
		saveSp();
		new MyThread(context).start();
	}

	private void saveSp() {
		SharedPreferences sp = context.getSharedPreferences("mpc_client_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		editor.putString("application.userName", SharedPreferencesUtil.queryStringSP(context,
				"application.userName"));
		editor.putString("application.password", SharedPreferencesUtil.queryStringSP(context,
				"application.password"));
		
		// commit writes synchronously. Its boolean result is ignored.
		editor.commit();
	}
	
	private  class MyThread extends Thread{

		private Context context;
		
		public MyThread(Context context) {
			this.context = context;
		}
		
		@Override
		public void run() {
			// Registration runs off the caller's thread, and its result arrives later through
			// mCallback. super.run() does nothing here because the thread was built without a
			// Runnable.
			PMCService.reigsterClient(context.getApplicationContext(), R.drawable.notification, mCallback);
			super.run();
		}
	}

	/**
	 * Binder callback stub; process receives the client ID that the push client assigned.
	 */
	private final ICallback.Stub mCallback = new ICallback.Stub() {

		@Override
		public void process(String clientID) {
			try {
				String url = UrlUtil.getDcApiUrl("http", "urlUpdateClientId");
				RestTemplate tm = new RestTemplate(true);
				String jsonStr = tm.postForObject(url, getPostParamsMap(clientID), String.class);
				JSONObject jsonData = new JSONObject(jsonStr);
				// Only ret "0" counts as success. If "ret" is missing, get throws a JSONException,
				// which is caught below.
				if ("0".equals(jsonData.get("ret").toString())) {
					Log.d("ReigsterMessage", "通知第三方的服务器成功!");
				} else {
					Log.d("ReigsterMessage", "通知第三方的服务器失败!");
				}
			}catch(JSONException e) {
				e.printStackTrace();
			}catch(Exception e) {
				Log.d("", "访问地址出错！");
				e.printStackTrace();
			}
			// The client ID is logged whatever the outcome of the POST.
			Log.d("", " result : ...clientID is ..." + "*****************************************:" + clientID);

		}
	};

	private MultiValueMap<String, String> getPostParamsMap(String clientId) {
		Map<String, String> map = new HashMap<String,String>();
		map.put("applicationId", context.getPackageName());
		map.put("deviceId", SharedPreferencesUtil.queryStringSP(context, "application.deviceId"));
		map.put("userId", SharedPreferencesUtil.queryStringSP(context, "application.userName"));
		map.put("clientId", clientId);
		// The map is serialized to JSON and encrypted. It is then wrapped with header data in a
		// HeaderObject and serialized again, and sent as the single form field "data".
		String data = DataEncryption.encryption(JSON.toJSONString(map));
		Log.d("data", "data="+data);
		String params = JSON.toJSONString(new HeaderObject(HeaderData.getInstance(context), data));
		MultiValueMap<String, String> paramsMap = new LinkedMultiValueMap<String, String>();
		paramsMap.add("data", params);
		return paramsMap;
	}

}
