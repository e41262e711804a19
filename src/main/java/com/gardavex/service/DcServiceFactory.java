/*
 * Maps command names to fully qualified service class names and builds a fresh instance by
 * reflection for every request.
 */
package com.gardavex.service;

import java.util.HashMap;

/** 
 * 该类描述 服务的工厂，通过指定cmdName生成服务可以执行的工厂
 */
public class DcServiceFactory {
	
	/**
	 * Several commands share one class, which then dispatches again on cmdName, as AuthService
	 * does.
	 */
	public static final HashMap<String, String> classMap = new HashMap<String, String>();
	
	static {
		
		classMap.put("DcAuth.getAuthToken", "com.gardavex.service.AuthService");
		classMap.put("DcAuth.removeUserToken", "com.gardavex.service.AuthService");
		classMap.put("DcAuth.setUserToken", "com.gardavex.service.AuthService");
		classMap.put("DcAuth.getUidToken", "com.gardavex.service.AuthService");
		
		classMap.put("DcSystem.getAppInfo", "com.gardavex.service.AppService");
		classMap.put("DcAuth.isTimeOut", "com.gardavex.service.TimeOutService");
		
		//增加登出
		classMap.put("DcAuth.logOutUserToken", "com.gardavex.service.AuthService");
		
		classMap.put("DcLog.trace", "com.gardavex.service.LogService");
		
		//增加配置信息查询
		classMap.put("DcSetting.get", "com.gardavex.service.SettingService");
		classMap.put("DcSetting.getOnlineSetting", "com.gardavex.service.SettingService");
		
		classMap.put("DcMessage.getMessageList", "com.gardavex.service.MessageService");
		classMap.put("DcMessage.confirm", "com.gardavex.service.MessageService");
		classMap.put("DcMessage.reply", "com.gardavex.service.MessageService");
	}
	
	/**
	 * Returns null when the name is unmapped or reflection fails (class missing, or no accessible
	 * no-arg constructor); ProxyDcService turns null into failure code 1. A mapped class that is
	 * not an AbstractDcService throws ClassCastException, which is not caught here.
	 */
	public static AbstractDcService create(String method) {
		AbstractDcService service = null;
		if(classMap.containsKey(method)) {
			try {
				service = (AbstractDcService)Class.forName(classMap.get(method)).newInstance();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}		
		
		return service;
	}

	
}
