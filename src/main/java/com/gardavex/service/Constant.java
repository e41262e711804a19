/*
 * Shared constants: request and header JSON templates with ${...} placeholders, database settings,
 * and the is_sso values AuthService compares against.
 */
package com.gardavex.service;

import com.gardavex.util.ConfigUtil;

/** 
 * 该类描述 常量定义
 */
public class Constant {
	public static final String REQUEST_TEMPLATE = "{\"header\":${header},\"data\":${data}}";
	public static final String HEAD_TEMPLATE="{userId:\"${userId}\",deviceType:1,deviceId:\"${deviceId}\"," +
			"applicationId:\"${applicationId}\",version:\"${version}\"}"; 
	public static final String DEVICE_TYPE_ANDROID="1";
	
	public static final String DB_NAME="dcloud.db";
	public static final String LOG_TAG="dcloud";
	public static final int DB_VERSION=1;
	
	/**
	 * Read once at class load; a missing key gives false.
	 */
	public static final boolean debug=Boolean.valueOf(ConfigUtil.get("debug", "false"));
	
	public static final int AUTH_SSO_YES=0;
	public static final int AUTH_SSO_NO=1;
	 
}
