/*
 * Parses a string into a JSONObject, printing the stack trace and returning null when org.json
 * rejects it.
 */
package com.gardavex;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * 转化字符串为JSON，解析失败时返回null
	 * 
	 * @param jsonStr
	 */
	public static JSONObject str2Json(String jsonStr) {
		JSONObject obj = null;
		try {
			obj = new JSONObject(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
