/*
 * Posts a status-bar notification for an incoming message, with sound and vibration chosen by a
 * setting that is read once in the constructor. The system.infomations setting is turned into an
 * integer through AnimationsUtil.infomationsMap: 0 turns notifications off, 1 adds sound, 2 adds
 * vibration and 3 adds both. notify builds a tap intent for the activity class named by uri,
 * passing either the raw userInfo or its split id and name.
 */
package com.symeza.dc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.symeza.dc.utils.AnimationsUtil;
import com.symeza.dc.utils.SharedPreferencesUtil;

import java.util.Random;

public class Notifier {
	private static final String LOGTAG = "Notifier";
	private static final Random random = new Random(System.currentTimeMillis());
	private Context context;
	private SharedPreferences sharedPrefs;
	private NotificationManager notificationManager;
	private int infomationsType;
	
	public Notifier(Context context) {
		this.context = context;
		this.sharedPrefs = context.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String _config = SharedPreferencesUtil.getStringSysSP(this.context, "system.infomations");
		// The values "无" and "Map" fall back to the "声音和震动" entry. Any other value must be a key
		// of the map, since its entry is unboxed with intValue.
		if(_config.equals("无") || _config.equals("Map"))	this.infomationsType = AnimationsUtil.infomationsMap.get("声音和震动").intValue();
		else this.infomationsType = AnimationsUtil.infomationsMap.get(SharedPreferencesUtil.getStringSysSP(this.context, "system.infomations")).intValue();
	}

	public void notify(String notificationId,String userInfo,String title,String message,String uri,String extend,String isSystem) {
		Log.d(LOGTAG, "notify()...");
		Log.d(LOGTAG, "notificationId="+notificationId);
		Log.d(LOGTAG, "userInfo="+userInfo);
		Log.d(LOGTAG, "notificationTitle="+title);
		Log.d(LOGTAG, "notificationMessage="+message);
		Log.d(LOGTAG, "notificationUri="+uri);
		Log.d(LOGTAG, "notificationExtend="+extend);
		Log.d(LOGTAG, "isSystem="+isSystem);
		
		Notification notification = null;
		if(!isNotificationEnabled()){
			Log.w(LOGTAG, "Notificaitons disabled.");
			return;
		}
		notification = new Notification();
		notification.icon = getNotificationIcon();
		// Lights are always on; sound and vibration are ORed in according to the setting, and
		// auto-cancel removes the notification when it is tapped.
		notification.defaults = Notification.DEFAULT_LIGHTS;
		if (isNotificationSoundEnabled()){
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		if (isNotificationVibrateEnabled()){
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		notification.when = System.currentTimeMillis();
		notification.tickerText = message;
		
		Intent intent = null;
		String notificationTitle = "来自"+title+"消息";
		try{
			
			// An empty uri leaves intent null, so nothing is posted. An unknown class name falls
			// back to an empty Intent, and the notification is still shown.
			if(!uri.equals("")){
				intent = new Intent(context, Class.forName(uri));			
				if(isSystem.equals("Y"))	intent.putExtra("id",userInfo);
				else{
					String userId = "";
					String userName = "";
					if(userInfo!=null && !userInfo.equals("")){
						// userInfo has the form "id,name". For example, "42,B" gives id 42 and
						// name B, while "42" alone gives an empty name.
						String[] user = userInfo.split(",");
						userId = user[0];
						userName = user.length > 1 ? user[1] : "";
					}
					intent.putExtra("id",userId);
					intent.putExtra("userName",userName);
					intent.putExtra("isSystem","N");
				}
			}
		}catch(ClassNotFoundException e){
			e.printStackTrace();
			intent = new Intent();
			Log.e(LOGTAG, "the notification's uri is wrong,please check it...");
		}
		
		if(intent!=null){
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY); 
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// Request code 0 with FLAG_UPDATE_CURRENT means each new notification overwrites the
			// extras of the previous pending intent.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, notificationTitle, message, contentIntent);
			// The id is the hash of the stored device id, or of the key text itself when none is
			// stored. Every notification therefore uses the same id and replaces the one before
			// it.
			notificationManager.notify(this.sharedPrefs.getString("application.deviceId", "application.deviceId").hashCode(), notification);
		}
	}
	private int getNotificationIcon() {
		return R.drawable.notification;
	}

	private boolean isNotificationEnabled() {
		return this.infomationsType != 0;
	}

	private boolean isNotificationSoundEnabled() {
		return this.infomationsType == 1 || this.infomationsType == 3;
	}

	private boolean isNotificationVibrateEnabled() {
		return this.infomationsType == 2 || this.infomationsType == 3;
	}
	
}
