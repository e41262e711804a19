/*
 * Holds the protocol header sent with each request. User id, worker name and device id come from
 * shared preferences, while device type, application id and protocol version are fixed values. The
 * two constructors differ only in where the Context comes from. getInstance builds a new object on
 * every call and overwrites the static field, so nothing is cached.
 */
package com.symeza.dc.utils;

import android.content.Context;

import com.symeza.dc.app.ApplicationExt;

/**
 * 发送请求数据时所需要添加的协议头部
 */
public class HeaderData {
	private String userId;
	private String workName;

	private String deviceId;//手机UUID
	private String deviceType;//设备类型
	private String applicationId;//app的应用id
	/**
	 * Set here and again by both constructors, so the value is "1" unless setVersionCode changes
	 * it.
	 */
	private String versionCode = "1";//协议的版本号

	private static HeaderData headerData;
	
	public HeaderData(Context context){
		userId = SharedPreferencesUtil.queryStringSP(context, "application.userName");
		deviceId = SharedPreferencesUtil.queryStringSP(context, "application.deviceId");
		workName = SharedPreferencesUtil.queryStringSP(context, "application.workerName");
		//手机端的类型定义为1
		deviceType = "1";
		applicationId = "";
		versionCode = "1";
	}
	
	public HeaderData(){
		// Depends on the ApplicationExt singleton being initialized. MOPAStatis.postParams uses
		// this constructor for every report.
		Context _context = ApplicationExt.getInstance().getAppContext();
		this.userId = SharedPreferencesUtil.queryStringSP(_context, "application.userName");
		this.deviceId = SharedPreferencesUtil.queryStringSP(_context, "application.deviceId");
		this.workName = SharedPreferencesUtil.queryStringSP(_context, "application.workerName");
		//手机端的类型定义为1
		this.deviceType = "1";
		this.applicationId = "";
		this.versionCode = "1";
	}
	
	public static HeaderData getInstance(Context context){
		// Replaced on each call; earlier instances stay usable but are no longer held here.
		headerData = new HeaderData(context);
		return headerData;
	}
	
	public String getWorkName() {
		return workName;
	}

	public String getUserId() {
		return userId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public String getDeviceId() {
		return deviceId;
	}
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public String getDeviceType() {
		return deviceType;
	}
	
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	
	public String getApplicationId() {
		return applicationId;
	}
	
	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}
	
	public String getVersionCode() {
		return versionCode;
	}
	
	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
}
