/*
 * Builds a server API URL from ConfigUtil settings. The host comes from the debug host when
 * Constant.debug is set, and from the native WAN address otherwise.
 */
package com.gardavex.util;

import android.util.Log;

import com.gardavex.jni.DcNative;
import com.gardavex.service.Constant;

public class UrlUtil {
	
	public static final String HTTP = "http";
	public static final String HTTPS = "https";

	/**
	 * 获取dc的api的访问地址:(根据协议类型)
	 */
	public static String getDcApiUrl(String protocol, String api) {
		StringBuilder sb = new StringBuilder(protocol);
		sb.append("://");
		if (Constant.debug) {
			sb.append(ConfigUtil.get("debug_host", "localhost"));
		} else {
			sb.append(DcNative.dcGetServerIPWan());
		}
		// The port key comes from the protocol, so "http" reads "http_port", defaulting to 8080.
		// The api argument is itself a ConfigUtil key, so an unknown key adds an empty path.
		sb.append(":" + ConfigUtil.get(protocol+"_port", "8080"));
		sb.append(ConfigUtil.get("url_prefix", ""));
		sb.append(ConfigUtil.get(api, ""));
		Log.d("dcloud", "dcloud url->" + sb.toString());
		return sb.toString();
	}
}
