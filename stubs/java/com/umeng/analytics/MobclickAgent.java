// Stand-in for the Umeng analytics SDK's MobclickAgent (an outside analytics service).
// Plain stand-in: nothing is sent anywhere; calls are only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getName());
	}

	public static void updateOnlineConfig(Context context) {
		Log.d(TAG, "updateOnlineConfig");
	}

	public static void reportError(Context context, String error) {
		Log.w(TAG, "reportError " + error);
	}
}
