// Stand-in for the Umeng "fb" promotion SDK's key-value store (outside ad/promotion service),
// kept in the app's SharedPreferences. get gives null for a key never stored.
package com.umeng.fb.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class Store {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("umeng_fb", Context.MODE_PRIVATE);
	}

	public static String get(Context context, String key) {
		Object value = prefs(context).getAll().get(key);
		return value == null ? null : String.valueOf(value);
	}

	public static void put(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static void putValue(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void remove(Context context, String key) {
		prefs(context).edit().remove(key).commit();
	}
}
