package com.symeza.config;

import com.gardavex.ConfUtil;

/**
 * MOP配置类
 */
public class MOPConfig {

	/*
	 * 服务端地址
	 */
	public static final String SERVER_IP_ADDR = ConfUtil.get("server.address", "http://203.0.113.10:8261/dc");
	
	/**
	 * 是否开启天气功能
	 */
	public final static boolean weatherSupport = true;
	
	/**
	 * 是否开启通知功能
	 */
	public final static boolean  noticeSupport  = true;
	
}
