/*
 * Posts a system notification with the given icon, ticker, title and text, whose tap launches the
 * given Intent as an activity in a new task.
 */
package com.symeza.dc.operation;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotificationHint extends Notification {
	/**
	 * Fixed id passed to notify, so each call replaces the previous notification instead of adding
	 * another.
	 */
	private int notification_id = 1231231211;

	/**
	 * 
	 * @param icon
	 *            图标
	 * @param tickertext
	 *            通知栏显示文字
	 */
	public void showNotification(int icon, String tickertext, String title,
			String content, Intent intent, Context context) {
		// 先从系统服务中获取通知管理器
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 定义Notification的各种属性
		Notification notification = new Notification(icon, tickertext,
				System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_ALL;// 应用的所有属性
		// setFlags overwrites any flags already on the caller's Intent.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent pt = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, content, pt);
		// 把Notification传递给NotificationManager
		nm.notify(notification_id, notification);
	}
}
