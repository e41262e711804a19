/*
 * Gives callers one entry point for the push client: it stores the notification icon, installs the
 * registration callback, and starts or stops NotificationService through the given Context.
 */
package com.gardavex.pm.pnclient;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.gardavex.pm.util.SharedPreferencesUtil;

/**
 * 推送客户端服务管理：设置通知图标和回调，启动或停止 NotificationService
 */
public class ServiceManager {

	private static final String LOGTAG = LogUtil.makeLogTag(ServiceManager.class);

	private Context context;

	public ServiceManager(Context context) {
		this.context = context;
	}

	/**
	 * 通知图标的资源id，保存在推送客户端的配置中（mpc_client_preferences）
	 */
	public void setNotificationIcon(int iconId) {
		SharedPreferencesUtil.saveSP(context, NotificationService.NOTIFICATION_ICON, iconId, true);
	}

	/**
	 * 注册成功后回调的接口
	 */
	public void setCallback(ICallback.Stub callback) {
		// The field is static, so the latest callback set on any instance wins. Set it before
		// startService so the first registration is reported.
		NotificationService.callback = callback;
	}

	public void startService() {
		Log.d(LOGTAG, "startService()...");
		context.startService(new Intent(context, NotificationService.class));
	}

	public void existService() {
		Log.d(LOGTAG, "existService()...");
		// Stopping the service runs its onDestroy, which interrupts the poll thread.
		context.stopService(new Intent(context, NotificationService.class));
	}
}
