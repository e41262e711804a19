/*
 * Static entry point that starts and stops the push notification client. reigsterClient
 * initializes DcCoreService, then builds a ServiceManager with the notification icon and callback
 * and starts it. exist stops the most recently registered manager, if any.
 */
package com.gardavex.pm.api;

import android.content.Context;
import android.util.Log;

import com.gardavex.pm.pnclient.ICallback;
import com.gardavex.pm.pnclient.LogUtil;
import com.gardavex.pm.pnclient.ServiceManager;
import com.gardavex.service.DcCoreService;

/**
 * 
 * 客户端通知服务。
 * 使用说明：调用此类中的静态方法 reigsterClient(...)注册通知服务，调用exist()注销通知服务。
 * 注意：提供的ICallback实现ics参数比较重要，用于处理消息接收到通知的事件。
 * 
 **/
public class PMCService {

	/**
	 * Only one manager is held. Calling reigsterClient again replaces this reference, and exist
	 * then stops only the newer one.
	 */
	private static ServiceManager serviceManager;

	private static final String LOGTAG = LogUtil.makeLogTag(PMCService.class);
	
	/**
	 * 注册客户端通知服务，注册成功后后台服务自动检测通知消息发送到客户端处理（处理方式请参考接口方法实现）。
	 * @param context
	 * @param res 通知消息提示图片，请放置在后台程序应用的drawable目录下，然后将文件资源id传入。
	 * @param ics 通知事件回调接口，实现消息交互控制。
	 * 详细参考接口方法说明。
	 */
	public static void reigsterClient(Context context,int res,ICallback.Stub ics){
		
		DcCoreService.initalize(context);
		
		Log.v(LOGTAG, "调用reigsterClient...");
		//启动
		serviceManager = new ServiceManager(context);
		// The icon and callback are set before startService so the started service has them.
		serviceManager.setNotificationIcon(res);
		serviceManager.setCallback(ics);
		serviceManager.startService();
	}
	
	/**
	 * 停止服务。
	 */
	public static void exist(){
		Log.v(LOGTAG, "调用exist()...");
		//销毁
		if(serviceManager!=null){
			serviceManager.existService();
		}
	}
}
