/*
 * Android bound service that initialises DcCoreService on creation, hands each binder invoke to a
 * fresh ProxyDcService with the shared database, and closes that database on destruction.
 */
package com.gardavex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

/** 
 * 该类描述 对外提供DcService的Binder服务
 */
public class DcService  extends Service {
	
	@SuppressWarnings("unused")
	public void onCreate() {
		Log.d(Constant.LOG_TAG,"DcService onCreate()");
		super.onCreate();
		DcCoreService.initalize(this);
	}

	private IDcService.Stub serviceBinder = new IDcService.Stub() {
		/**
		 * 服务的服务传入口
		 */
		@Override
		public String invoke(String cmdName, String[] params)
				throws RemoteException {
			// A new proxy per call, because ProxyDcService keeps per-call permission state in a
			// field.
			return  new ProxyDcService().execute(DcService.this,
					DcCoreService.getInstance().getDatabase(), cmdName, params);
		}
	};
	
	//如果想要用其他service进行bind就需要实现该方法
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(Constant.LOG_TAG,"DcService onBind()");
		return serviceBinder;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();		
		//针对服务的销毁统一处理
		DcCoreService.getInstance().onDestory();
		
		Log.d(Constant.LOG_TAG,"on destroy");
	}
}
