// Stand-in for the Umeng "fb" promotion SDK's helpers (outside ad/promotion service): package,
// network, notification, date-suffix and bitmap helpers of the promotion page. Reports are only
// logged (no report server).
package com.umeng.fb.dispatch;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

final class FbUtils {

	static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	static void launchApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	static boolean isValidApk(Context context, String path) {
		return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
	}

	static Intent getInstallIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** The main page is fetched again (once a day) only on Wi-Fi. */
	static boolean needsRefresh(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo activeNetwork(Context context) {
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	/** state 0: the download of name is running; any other state: it failed. */
	static void showNotification(Context context, String name, int state) {
		if (state == 0) {
			notify(context, name, android.R.drawable.stat_sys_download, Constants.MSG_DOWNLOADING + " " + name, null);
		} else {
			notify(context, name, android.R.drawable.stat_notify_error, name + " 下载失败", null);
		}
	}

	/** One notification per key; a later one with the same key replaces it. */
	static void notify(Context context, String key, int icon, String text, Intent onTap) {
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(icon).setTicker(text).setContentTitle(text).setAutoCancel(true);
		if (onTap != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, key.hashCode(), onTap,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(key.hashCode(), builder.build());
	}

	static void report(Context context, String pageId, byte[] event) {
		Log.i("FbUtils", "report page=" + pageId + " event=" + new String(event));
	}

	/** Page data is kept per day: today's suffix, and yesterday's, which is stale. */
	static String currentSuffix() {
		return day(0);
	}

	static String staleSuffix() {
		return day(-1);
	}

	private static String day(int offset) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.getTime());
	}

	static Bitmap loadBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
