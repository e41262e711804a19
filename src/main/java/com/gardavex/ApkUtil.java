/*
 * Reports whether a package is installed and this app's own version name, both by calling
 * PackageManager.getPackageInfo with no extra flags.
 */
package com.gardavex;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用安装包信息
 */
public class ApkUtil {

	/**
	 * 判断应用是否已安装
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		try {
			// The package counts as installed exactly when this lookup does not throw
			// NameNotFoundException.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 当前应用的版本名称
	 */
	public static String getApkVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A failed lookup gives callers an empty string, never null.
			return "";
		}
	}
}
