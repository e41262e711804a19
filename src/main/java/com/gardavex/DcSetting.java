package com.gardavex;

/**
 * 配置项接口
 * 
 */
public class DcSetting {

	/**
	 * 
	 * 获取开放的配置项（本地）
	 * 
	 * 
	 * 
	 * @param key
	 *            开放的配置项（本地） 必选
	 * 
	 * @param defaultValue
	 *            缺省值 必选
	 * 
	 */
	public static String get(String key, String defaultValue) {
		// Returns the service's reply envelope; when the SDK is not initialized this is the 999
		// failure string, not defaultValue.
		String retStr = DcCore.invoke("DcSetting.get", new String[] { key, defaultValue });
		return retStr;
	}

	/**
	 * 
	 * 获取开放的配置项（在线）
	 * 
	 * 
	 * 
	 * @param key
	 *            开放的配置项（在线） 必选
	 * 
	 * @param defaultValue
	 *            缺省值 必选
	 * 
	 */
	public static String getOnlineSetting(String key, String defaultValue) {
		String retStr = DcCore.invoke("DcSetting.getOnlineSetting", new String[] { key, defaultValue });
		return retStr;
	}

}
