/*
 * Entry point for every binder request: preHandler blocks protected commands from other apps,
 * DcServiceFactory then builds the handler that produces the result, and afterHandler, which has
 * an empty body, runs last.
 */
package com.gardavex.service;

import android.content.Context;
import android.os.Binder;
import android.os.Process;
import android.util.Log;

import com.gardavex.database.DcSQLiteDatabase;
import com.gardavex.factory.RetFactory;

/** 
 * 该类描述 代理所有的本地接口请求，这里面的dcservice不涉及业务处理，而是用于初始化日志、初始化安全配置等信息
 */
public class ProxyDcService extends AbstractDcService{
	private String applicationId;
	/**
	 * Starts true and can only flip to false, so each instance serves a single call.
	 */
	private boolean isAllow=true;
	
	public void preHandler(Context context, DcSQLiteDatabase db, String cmdName,
			String[] params){
		//受保护的接口只允许sdk所在的应用调用
		if (SecurityService.contains(cmdName)) {
			Log.d(Constant.LOG_TAG,"check permission,method->"+cmdName+",applicationId->"+applicationId);
			//检查执行该接口的apk，是否是sdk所在的apk包
			if (Binder.getCallingUid() != Process.myUid()) {
				this.isAllow = false;
			}
		} 
	}
	
	public void afterHandler(Context context, DcSQLiteDatabase db, String cmdName,
			String[] params){
		
	}
	
	public String execute(Context context,DcSQLiteDatabase db,String cmdName,String[] params){
		// Used only for logging, but params must hold at least one element for every command.
		applicationId=params[0];
		preHandler(context, db, cmdName, params);
		String result = null;
		if(isAllow) {
			AbstractDcService service = DcServiceFactory.create(cmdName);
			result = service == null ? RetFactory.createFail(1, "no method for "+cmdName) : service.execute(context, db, cmdName, params);
		} else {
			result = RetFactory.createFail(1, "permission denied");
		}
		Log.d(Constant.LOG_TAG,"ProxyDcService.execute(),method->"+cmdName);
		
		afterHandler(context, db, cmdName, params);
		return result;
	}
}
