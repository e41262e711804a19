/*
 * Login helpers. Most methods send an action name to DcCore.invoke and hand back its JSON reply
 * string. isTimeOut and getToken parse that reply into a boolean or a token string instead. auth
 * fetches the token and opens the login screen, but only for an Activity context.
 * checkNetWorkIsValid asks ConnectivityManager whether an active network exists.
 */
package com.gardavex;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录
 * 
 */
public class DcAuth {

	protected static void auth(Context context, String callBackAction) {

		// Any other context type does nothing here; DcSystem.login likewise needs an Activity to
		// start the screen.
		if (context instanceof Activity) {
			getToken();
			DcSystem.login(context, callBackAction);
		}

	}

	/**
	 * 检测网络是否可用
	 * 
	 * @param context
	 */
	public static boolean checkNetWorkIsValid(Context context) {
		boolean flag = false;
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			flag = false;
		} else {
			NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();

			// A missing active network and an unavailable network both give false.
			if (networkInfo != null && networkInfo.isAvailable()) {
				flag = true;
			} else {
				return false;
			}
		}

		return flag;
	}

	/**
	 * 查询当前登录用户的token
	 * 
	 * @return JSON String
	 */
	public static String getAuthToken() {
		String ret = DcCore.invoke("DcAuth.getAuthToken");
		return ret;
	}

	/**
	 * 登出用户，清除用户缓存信息
	 * 
	 * @return JSON String
	 */
	public static String logOutUserToken() {
		String ret = DcCore.invoke("DcAuth.logOutUserToken");
		return ret;
	}

	/**
	 * 设置用户token
	 * 
	 * @param token
	 */
	public static String setUserToken(String token) {
		String ret = DcCore.invoke("DcAuth.setUserToken", new String[] { token });
		return ret;
	}

	/**
	 * 删除用户token
	 * 
	 */
	public static String removeUserToken() {
		String ret = DcCore.invoke("DcAuth.removeUserToken");
		return ret;
	}

	/**
	 * 获取当前登录用户的uid
	 * 
	 * @return JSON String
	 */
	public static String getUidToken() {
		String ret = DcCore.invoke("DcAuth.getUidToken");
		return ret;
	}

	/**
	 * 查询登录是否超时，data.result为0时视为超时
	 * 
	 * @return boolean
	 */
	public static boolean isTimeOut() {
		boolean isTimeOut = false;
		// When the SDK is not initialized, the reply is {ret:1,msg:'fail',error:{...}}. It parses,
		// but it has no data object, so getJSONObject throws and the result stays false.
		JSONObject jsonObject = JsonUtil.str2Json(DcCore.invoke("DcAuth.isTimeOut"));
		if (jsonObject != null) {
			try {
				JSONObject data = jsonObject.getJSONObject("data");
				// Only a result of exactly 0 counts as timed out; any other integer leaves false.
				if (data.getInt("result") == 0) {
					isTimeOut = true;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isTimeOut;

	}

	/**
	 * 获取当前用户的token
	 * 
	 * @return String
	 */
	public static String getToken() {
		String authToken = getAuthToken();
		String token = null;
		try {// {"ret":0,"data":{"token":"
			JSONObject jobj = new JSONObject(authToken);

			// Failure replies carry ret 1, so token stays null; parse errors also give null.
			// DcConn.callBack turns a null token into "guest".
			int ret = jobj.getInt("ret");
			if (ret == 0) {
				JSONObject data = jobj.getJSONObject("data");
				token = data.getString("token");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return token;
	}

}
