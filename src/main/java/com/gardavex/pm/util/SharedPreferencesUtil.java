/*
 * Static helpers read and write one private preference file named "mpc_client_preferences", with
 * separate overloads for strings, ints and booleans. Each write opens the file, optionally skips
 * values that are already set, and commits. Reads fall back to fixed defaults. Two readers use the
 * default shared preferences file instead.
 */
package com.gardavex.pm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SharedPreferencesUtil {
	public static void saveSP(Context context, String paramName, String paramValue,
			boolean overWrite) {
		SharedPreferences PsSP = context.getSharedPreferences(
				"mpc_client_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = PsSP.edit();
		if (overWrite)
			editor.putString(paramName, paramValue);
		else {
			// Without overwrite, a stored empty string counts as unset and is replaced, just like
			// a missing key.
			if ("".equals(PsSP.getString(paramName, "")))
				editor.putString(paramName, paramValue);
		}
		// commit writes synchronously and returns a success flag, which is ignored here.
		editor.commit();
	}

	public static void saveSP(Context context, String paramName, int paramValue,
			boolean overWrite) {
		SharedPreferences PsSP = context.getSharedPreferences(
				"mpc_client_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = PsSP.edit();
		if (overWrite) {
			editor.putInt(paramName, paramValue);
		} else {
			// Without overwrite, a stored 0 cannot be told from a missing key, so it is replaced.
			if (PsSP.getInt(paramName, 0) == 0) {
				editor.putInt(paramName, paramValue);
			}
		}
		editor.commit();
	}

	public static void saveSP(Context context, String paramName,
			boolean paramValue, boolean overWrite) {
		SharedPreferences PsSP = context.getSharedPreferences(
				"mpc_client_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = PsSP.edit();
		if (overWrite)
			editor.putBoolean(paramName, paramValue);
		else {
			// Without overwrite, a stored false is replaced. Once a true is stored, it changes
			// only through an overwrite.
			if (!PsSP.getBoolean(paramName, false))
				editor.putBoolean(paramName, paramValue);
		}
		editor.commit();
	}

	public static String queryStringSP(Context context, String paramName) {
		SharedPreferences PsSP = context.getSharedPreferences(
				"mpc_client_preferences", Context.MODE_PRIVATE);
		return PsSP.getString(paramName, "");
	}

	// 未保存时返回本月1日零点的日期时间字符串
	public static String queryDateStringSP(Context context, String paramName) {
		SharedPreferences PsSP = context.getSharedPreferences(
				"mpc_client_preferences", Context.MODE_PRIVATE);
		String temp = PsSP.getString(paramName, "");
		if ("".equals(temp)) {
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd"); // 设置日期格式
			Calendar cal = Calendar.getInstance();
			// The day is set to 1 while the current time of day is kept. Only the yyyyMMdd part is
			// formatted, and "000000" is appended, so the result is a 14-character yyyyMMddHHmmss
			// value at midnight on the first of the month.
			cal.set(Calendar.DATE, 1);
			String fistDate = df.format(cal.getTime());
			temp = fistDate + "000000";
		}
		return temp;
	}

	public static boolean queryBoolSP(Context context, String paramName) {
		SharedPreferences PsSP = context.getSharedPreferences(
				"mpc_client_preferences", Context.MODE_PRIVATE);
		return PsSP.getBoolean(paramName, false);
	}

	public static int queryIntSP(Context context, String paramName) {
		SharedPreferences PsSP = context.getSharedPreferences(
				"mpc_client_preferences", Context.MODE_PRIVATE);
		return PsSP.getInt(paramName, 0);
	}

	public static String getStringSysSP(Context context, String key) {
		String temp;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key returns a fixed placeholder string rather than "".
		temp = sp.getString(key, "\u65e0");
		return temp;
	}
	
	
	public static boolean getBoolSysSp(Context context, String key) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key reads as true, the opposite of queryBoolSP's false default.
		return sp.getBoolean(key, true);
	}
}
