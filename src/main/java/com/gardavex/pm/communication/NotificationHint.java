/*
 * Notification subclass used only to carry showNotification, which builds a separate Notification
 * and posts it with a fixed id. Each call therefore replaces the notification posted by the
 * previous call.
 */
package com.gardavex.pm.communication;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * 系统消息提示
 */
public class NotificationHint extends Notification {
/**
 * The same id is passed to every notify call, so only one notification from this class is shown at
 * a time.
 */
private int notification_id = 1231231211;
		
	public NotificationHint() {
		super();
	}
	
	/**
	 * 显示通知消息
	 * @param icon
	 * @param tickertext
	 * @param title
	 * @param content
	 * @param intent
	 * @param context
	 */
	public void showNotification(int icon,String tickertext,String title,String content,Intent intent,Context context){
		
		NotificationManager nm = 
			(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		//修改消息图标：通过服务图片和服务描述（描述文字显示在系统状态栏）
		Notification notification = new Notification(icon, tickertext, System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_ALL;// 提示方式：全部默认（铃声、振动、灯光）
		//设置窗口标志位   FLAG_NEW_TASK：新的Task的启动模式    FLAG_ACTIVITY_RESET_TASK_IF_NEEDED：必要时重置目标Task
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is
		// reused and its extras are updated to this intent's.
		PendingIntent pt = PendingIntent.getActivity(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);// 待执行intent
		
		//用于填充通知栏的具体信息(setLatestEventInfo)过时
		notification.setLatestEventInfo(context, title, content, pt);
		nm.notify(notification_id, notification);
		
	}
	

}
