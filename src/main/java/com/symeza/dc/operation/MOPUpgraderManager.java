/*
 * Fetches update information from the server and exposes it, together with the installed app's
 * version and package, to the caller. checkExecute starts an AsyncTask that issues a GET on a
 * worker thread, copies fields of the JSON "data" object into updateInfo, and sets update when
 * "msg" is "ok". onPostExecute then sends empty message 0 to the supplied Handler whatever the
 * outcome. The server getters and getNewVersion are therefore meaningful only once that message
 * arrives; before it, or after a failed request, they return null and false.
 */
package com.symeza.dc.operation;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.symeza.config.MOPConfig;
import com.symeza.dc.app.ApplicationExt;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MOPUpgraderManager {
	private static final String UPGRADER_URL = MOPConfig.SERVER_IP_ADDR + "/api/service/yywUpdate";
	private static final String tag = MOPUpgraderManager.class.getSimpleName();
	private Context mContext;
	private Handler handler;
	/**
	 * Written on the task's worker thread and read through the getters; the Handler message sent
	 * from onPostExecute marks when the writes are done.
	 */
	private Map<String, String> updateInfo = new HashMap<String, String>();
	/**
	 * Set to true only when the response parsed with msg "ok"; nothing resets it, so an instance
	 * that once succeeded keeps reporting true.
	 */
	private boolean update = false;

	public MOPUpgraderManager(Context mContext, Handler handler) {
		super();
		this.mContext = mContext;
		this.handler = handler;
	}

	public void checkExecute() {
		new UpgraderInfoTask().execute(UPGRADER_URL);
	}

	public boolean getNewVersion() {
		return update;
	}

	// 获取当前应用程序的版本号
	public String getLocalVersionName() {
		// 获取packagemanager的实例
		PackageManager packageManager = mContext.getPackageManager();
		// getPackageName()是当前应用的包名
		String versionName = null;
		// Returns null if the package lookup fails.
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					mContext.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	// 获取当前应用程序的包名
	public String getPackageName() {
		// 获取packagemanager的实例
		PackageManager packageManager = mContext.getPackageManager();
		String packageName = null;
		try {
			// getPackageName()是当前应用的包名
			PackageInfo packInfo = packageManager.getPackageInfo(
					mContext.getPackageName(), 0);
			packageName = packInfo.packageName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageName;
	}

	public String getServerAppId() {
		return updateInfo.get("appId");
	}
	public String getUpdateLog() {
		return updateInfo.get("updateLog");
	}	
	public String getServerVersionName() {
		return updateInfo.get("verName");
	}
	public String getAppNameWithVersion() {
		// Concatenates name and version with no separator, e.g. "Foo" and "1.2" give "Foo1.2.apk";
		// a missing entry becomes the text "null".
		return new StringBuilder(String.valueOf(updateInfo.get("appName"))).append(getServerVersionName()).append(".apk").toString();
	}
	public String getAppName(){
		return updateInfo.get("appName");
	}
	public int ForceUpdate(){
		int fu=0;
		// A missing or non-numeric forceUpdate value throws inside the try, and the method returns
		// 0.
		try{
	    fu=Integer.valueOf(updateInfo.get("forceUpdate"));
		}
		catch(Exception e){
	    e.printStackTrace();	
		}
		return fu;		
	}
	class UpgraderInfoTask extends AsyncTask<String, Integer, Map<String, String>> {

		@Override
		protected void onPostExecute(Map<String, String> result) {
			super.onPostExecute(result);
			handler.sendEmptyMessage(0);
		}

		@Override
		protected Map<String, String> doInBackground(String... urls) {
			String url = urls[0];
			HttpGet request = new HttpGet(url);
			StringBuffer result = new StringBuffer();
			try {
 				HttpResponse response = ApplicationExt.getClient().execute(request);
				// On a non-200 status the result stays empty, the JSONObject constructor throws
				// JSONException, and the catch leaves update false.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result.append(EntityUtils.toString(response.getEntity(), HTTP.UTF_8));
				}
				JSONObject updateObject = new JSONObject(result.substring(0));
				if("ok".equalsIgnoreCase(updateObject.getString("msg"))){
					JSONObject dataObject = updateObject.getJSONObject("data");
					Log.i(tag, " get upgrader info:"+dataObject);
					// Any missing key makes getString throw; earlier puts stay in updateInfo, but
					// update stays false.
					updateInfo.put("updateLog",	dataObject.getString("changeLog"));
					updateInfo.put("appId", dataObject.getString("appId"));
					updateInfo.put("verName",	dataObject.getString("versionName"));
					updateInfo.put("forceUpdate", dataObject.getString("forceUpdate"));
					updateInfo.put("appName", dataObject.getString("appName"));
					update = true;
				}				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return updateInfo;
		}

	}
}
