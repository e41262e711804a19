/*
 * Reports one app operation (launch, download, update or uninstall) to a fixed server path.
 * setParam stores four strings, setPostParamsMap copies them into a new map under snake_case keys,
 * and the inherited excute posts that map.
 */
package com.symeza.dc.statistic;

import com.symeza.config.MOPConfig;

import java.util.HashMap;
import java.util.Map;

public class MOPAppOperateStatis extends MOPAStatis {
	
	private Map<String, String> postMap;
	
	private String appName;
	private String pkgName;
	private String appVersion;
	private String operateType;
	
	public static final String statURL = MOPConfig.SERVER_IP_ADDR + "/api/service/insertAppStatistics";
	
	public static final String tag= "MOPAppOperateStatis";
	
	/**
	 * These are the operation codes sent as operate_type; pass one of them as the fourth setParam
	 * argument.
	 */
	public static final String LAUNCH = "0";//启动
	public static final String DOWNLOAD = "1";//下载
	public static final String UPDATE = "2";//更新
	public static final String UNINSTALL = "3";//卸载
	
	@Override
	public String setPostUrl() {
		return statURL;
	}

	@Override
	public Map<String, String> setPostParamsMap() {
		postMap = new HashMap<String, String>();
		postMap.put("app_name", appName);
		postMap.put("pkg_name", pkgName);
		postMap.put("app_version", appVersion);
		postMap.put("operate_type", operateType);
		return postMap;
	}

	@Override
	public MOPAStatis setParam(String... params) {
		// Expects at least four arguments in this order: app name, package name, version,
		// operation code. Fewer arguments throw ArrayIndexOutOfBoundsException, and extra ones are
		// ignored.
		this.appName = params[0];
		this.pkgName = params[1];
		this.appVersion = params[2];
		this.operateType = params[3];
		return this;
	}
	
}
