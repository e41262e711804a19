/*
 * Handles two broadcasts, each on a fresh thread because the work does network and database I/O.
 * The "android.alarm.demo.action" broadcast rebuilds the dc_e_app table from the server. It then
 * starts MyThread with the resulting app list. MyThread syncs per-app configuration, pauses, and
 * then starts DownloadService for every app that still needs a download or update. The
 * "android.alarm.download.update" broadcast only rebuilds the table. Both paths read the context
 * field that onReceive stores.
 */
package com.symeza.dc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.gardavex.IDcCallBack;
import com.gardavex.database.DcSqlFactory;
import com.gardavex.jni.DcNative;
import com.gardavex.service.DcCoreService;
import com.gardavex.util.ConfigUtil;
import com.gardavex.util.DatabaseUtil;
import com.gardavex.util.UrlUtil;
import com.symeza.dc.download.DownloadService;
import com.symeza.dc.pojo.AppRowVD;
import com.symeza.dc.utils.DataEncryption;
import com.symeza.dc.utils.HeaderData;
import com.symeza.dc.utils.HeaderObject;
import com.symeza.dc.utils.JudgeAppAction;
import com.symeza.dc.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * 接收定时广播，从服务端获取app列表信息，并更新dc_e_app数据表。
 */
public class AlarmReceiver extends BroadcastReceiver{

	/**
	 * Overwritten on every onReceive and read later by the worker threads, so it always holds the
	 * most recent broadcast's context.
	 */
	private Context context;
	private boolean isCheck = false;

	public AlarmReceiver(){}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		final Intent fintent = intent;
		if("android.alarm.demo.action".equals(intent.getAction())){
			new Thread(new Runnable() {
				@Override
				public void run() {
					// A missing extra defaults to false.
					isCheck = fintent.getBooleanExtra("isCheck", false);
					alarmAction(AlarmReceiver.this.context);
				}
			}).start();
		}
		else if ("android.alarm.download.update".equals(intent.getAction())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					updateDcEApp(AlarmReceiver.this.context);
				}
			}).start();
		}
	}
	/**
	 * 定时闹钟行为
	 */
	public void alarmAction(Context context){
		// updateDcEApp runs to completion on this thread first. MyThread therefore only considers
		// apps from this refresh, and gets an empty list when the refresh failed.
		new MyThread(context, updateDcEApp(context)).start();
	}

	class CallBack implements IDcCallBack{
		@Override
		public void action() {
		}
	}

	/**
	 *  更新应用配置并自动下载需要下载或更新的应用的线程
	 */
	private class MyThread extends Thread {
		private Context context;
		private List<AppRowVD> list;

		public MyThread(Context context , List<AppRowVD> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public void run() {
			try {
				// 先更新本地应用配置信息。
	    		getAppConfigList(context);
				// An interrupt during this 2500 ms pause skips the whole download loop.
				Thread.sleep(2500);
				for(AppRowVD app : list) {
					// The result is a string resource id, compared against the R.string action
					// constants.
					int down_action = JudgeAppAction.getAppActionResId(app.getAppPackage(), app.getAppVer(), context);
					switch (down_action) {
						case R.string.app_action_down:// 需要下载或更新时自动下载。
						case R.string.app_action_update:
							// Array order must match the indexes 0 to 3 that appDownload reads:
							// URL, local path, name, id.
							appDownload(context, new String[] {getIpPortProRoot()+"/api/service/downloadApp", app.getAbsolutePath(), app.getAppName(), app.getAppID()});
							break;
						// Installed apps and any unrecognised action id start no download.
						case R.string.app_action_installed:
							break;
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取服务端的路径：IP:PORT/App根目录 例如：127.0.0.1:8080/dc
	 */
	private String getIpPortProRoot() {
		String ipPortStr = null;
		// Boolean.parseBoolean accepts only "true", ignoring case. Any other value, including the
		// default, selects the WAN address branch. UrlUtil instead decides with Constant.debug.
		String boolParse = ConfigUtil.get("debug", "false"); // 是否为调试模式。
		if(!Boolean.parseBoolean(boolParse)) {
			ipPortStr = new StringBuilder("http://").append(DcNative.dcGetServerIPWan()).append(":").append(ConfigUtil.get("http_port", "8080"))
					.append("/").append(ConfigUtil.get("serverRootURL", "dc")).toString();
		} else {
			ipPortStr = new StringBuilder("http://").append(ConfigUtil.get("debug_host", "")).append(":").append(ConfigUtil.get("http_port", "8080"))
					.append("/").append(ConfigUtil.get("serverRootURL", "dc")).toString();
			Log.d(AppRowVDListAdapter.class.getSimpleName(), "~~~debugIpPortStr:"+ipPortStr);
		}
		return ipPortStr;
	}

	/**
	 * App下载
	 */
	private void appDownload(Context context, String[] arrayStr) {
		String urlStr = arrayStr[0];// 下载URL
		String appFilePathLocal = arrayStr[1];
		String appName = arrayStr[2];
		String appId = arrayStr[3];
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("appId", appId);
		// "autoDown" marks an unattended download. The adapter's buttons send "handler" instead.
		intent.putExtra("flag", "autoDown");
		intent.putExtra("down_url", urlStr);
		intent.putExtra("install_app_name", appName);
		intent.putExtra("fileName", appName);
		intent.putExtra("filePathLocal", appFilePathLocal);
		context.startService(intent);
	}

	/**
	 * 从服务端获取E应用列表，更新dc_e_app数据表
	 */
	private List<AppRowVD> updateDcEApp(Context context) {
		// Stays empty on any failure, so callers always get a non-null list.
		List<AppRowVD> list = new ArrayList<AppRowVD>();
		try {
			// Core service initialisation happens before the URL is built.
			DcCoreService.initalize(context);
			String url = UrlUtil.getDcApiUrl(UrlUtil.HTTP, "urlCompareAppList");
			// Only the header is sent for this call; the data part is null.
			String params = JSON.toJSONString(new HeaderObject(HeaderData.getInstance(context), null));
			MultiValueMap<String, String> paramsMap = new LinkedMultiValueMap<String, String>();
			paramsMap.add("data", params);
			RestTemplate tm = new RestTemplate(true);
			// Posted as a form with a single "data" field that carries the JSON header.
			String jsonStr = tm.postForObject(url, paramsMap, String.class);
			JSONObject jsonObject = new JSONObject(jsonStr);
			// A ret of "1" is treated as failure and leaves the table untouched. A missing "ret"
			// throws and is caught below.
			if (!"1".equals(jsonObject.get("ret").toString())) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				if (jsonArray != null) {
					// The whole table is cleared before rows are inserted. If a later row lacks a
					// field, getString throws, leaving only the rows already inserted and
					// returned.
					DatabaseUtil.execSQL("delete from dc_e_app");
					for (int i = 0; i < jsonArray.length(); i++) {
						String appPackage, appVer, forceUpdate, sign, isSso, appId, appName, absolutePath;
						JSONObject json = jsonArray.getJSONObject(i);
						appPackage = json.getString("appPackage");
						appVer = json.getString("appVer");
						forceUpdate = json.getString("forceUpdate");
						sign = json.getString("sign");
						isSso = json.getString("isSso");
						appId = json.getString("appID");
						appName = json.getString("appName");
						absolutePath = json.getString("absolutePath");
						String[] args = {appPackage, appVer, forceUpdate, sign, isSso, appId, appName, absolutePath};
						// Binds the eight values in column order; updateTime is always written as
						// null.
						DatabaseUtil.execSQL("insert into dc_e_app(package_name,version,force_update,sign,is_sso,app_id,app_name,absolute_path,updateTime) " +
								"values(?, ?, ?, ?, ?, ?, ?, ?, null)", args);
						// Constructor order is version, package, name, path, id, which is not the
						// column order above.
						AppRowVD app = new AppRowVD(appVer, appPackage, appName, absolutePath, appId);
						list.add(app);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("DcClientLoginActivity", e.getMessage(), e);
		}
		// Partially filled if parsing stopped midway.
		return list;
	}

	/**
	 * 从服务端获取应用配置列表，更新本地配置信息表。
	 */
	private void getAppConfigList(Context context) {
		try {
			String url = UrlUtil.getDcApiUrl(UrlUtil.HTTP, "urlGetAppConfigList");
			Map<String, String> datamap = new HashMap<String, String>();
			// Sends the serverTime stored by the previous successful sync.
			datamap.put("serverTime", SharedPreferencesUtil.queryStringSP(context, "serverTime"));
			datamap.put("applicationIds", "");
			// The config map is encrypted, then wrapped in the header object as its data.
			String data = DataEncryption.encryption(JSON.toJSONString(datamap));
			String params = JSON.toJSONString(new HeaderObject(HeaderData.getInstance(context), data));
			MultiValueMap<String, String> paramsMap = new LinkedMultiValueMap<String, String>();
			paramsMap.add("data", params);
			RestTemplate tm = new RestTemplate(true);
			String jsonStr = tm.postForObject(url, paramsMap, String.class);
			JSONObject jsonObject = new JSONObject(jsonStr);
			if (!"1".equals(jsonObject.get("ret").toString())) {
				// serverTime is read before the rows, so a response without it throws before
				// anything is written.
				String serverTime = jsonObject.getJSONObject("data").getString("serverTime");
				JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("rows");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("applicationId", json.getString("applicationId"));
						map.put("confKey", json.getString("confKey"));
						map.put("confValue", json.getString("confValue"));
						String[] args = {map.get("applicationId"), map.get("confKey"), map.get("confValue")};
						String[] args1 = {map.get("applicationId"), map.get("confKey")};
						// Delete by (applicationId, confKey) followed by insert replaces one key's
						// value. The same key appearing twice in a response keeps the later value.
						DatabaseUtil.execSQL(DcSqlFactory.getSql("dc_sql_delete_dc_e_app_config"), args1);
						DatabaseUtil.execSQL(DcSqlFactory.getSql("dc_sql_insert_dc_e_app_config"), args);
                    }
				}
				// Saved only after every row succeeds. After an exception the old serverTime is
				// kept and sent again next time.
				SharedPreferencesUtil.saveSP(context, "serverTime", serverTime, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("DcClientLoginActivity", e.getMessage(), e);
		}
	}
}
