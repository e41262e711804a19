package com.gardavex;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统接口
 * 
 */
public class DcSystem {

	/**
	 * 初始化DC客户端。
	 * 
	 * 
	 * 
	 * 注意:必须在DC用户登录之前调用初始化方法。 Initialize the Dc client.Before logging in DcSystem,
	 * you must firstly invoke this method.
	 * 
	 * @param context
	 *            current Activity,at least context.Cannot be null.
	 * 
	 * @param callBackAction
	 *            Callback of the initialization completely.If it is null,that
	 *            means that you cannot know when DcSystem is initialized
	 *            completed.This parameter is for developing for your
	 *            convenient.</br>
	 * 
	 */
	public static void init(Context context, String callBackAction) {
		// Does nothing when the client package is not installed, so the callback never runs.
		if (ApkUtil.checkApkExist(context, ConfUtil.get("package", "com.symeza.dc"))) {
			DcCore.initialize(context, callBackAction);
		}
	}

	/**
	 * 初始化DC客户端。
	 * 
	 * 
	 * 
	 * 注意:必须在DC用户登录之前调用初始化方法。 Initialize the Dc client.Before logging in DcSystem,
	 * you must firstly invoke this method.
	 * 
	 * @param context
	 *            current Activity,at least context.Cannot be null.
	 * 
	 * @param callBack
	 *            Callback of the initialization completely.If it is null,that
	 *            means that you cannot know when DcSystem is initialized
	 *            completed.This parameter is for developing for your
	 *            convenient.</br>
	 * 
	 */
	public static void init(Context context, IDcCallBack callBack) {
		if (ApkUtil.checkApkExist(context, ConfUtil.get("package", "com.symeza.dc"))) {
			DcCore.initialize(context, callBack);
		}
	}

	/**
	 * On a login timeout, opens the login screen with this context's class name as the callback
	 * action.
	 */
	public static void filter(Context context) {
		if (DcAuth.isTimeOut()) {
			login(context, context.getClass().getName());
			Log.d(DcCore.TAG, "sso time out,turn to dcloud login activity");
		}
	}

	/**
	 * 登录DC
	 * 
	 * 
	 * 
	 * @param c
	 *            Context
	 * 
	 * @param callBackAction
	 *            登录完成后回调的动作
	 * 
	 */
	public static void login(Context c, String callBackAction) {
		// Skipped when the context is the login Activity itself, so it never relaunches itself.
		// The default name is the client package plus ".DcClientLoginTabsActivity".
		if (!c.getClass().getName().equals(ConfUtil.get("loginActivity", ConfUtil.get("package", "com.symeza.dc") + ".DcClientLoginTabsActivity"))) {
			// Non-Activity contexts start nothing.
			if (c instanceof Activity) {
				Intent mIntent = new Intent();
				ComponentName comp = new ComponentName(ConfUtil.get("package", "com.symeza.dc"), ConfUtil.get("loginActivity", ConfUtil.get("package", "com.symeza.dc") + ".DcClientLoginTabsActivity"));
				mIntent.setComponent(comp);

				Log.d(DcCore.TAG, "*********************************");
				Log.d(DcCore.TAG, "login->context.getPackageName()->" + c.getPackageName());
				Log.d(DcCore.TAG, "login->callBackAction->" + callBackAction);
				Log.d(DcCore.TAG, "*********************************");

				// The login Activity receives the caller's package and the action to return to.
				mIntent.putExtra("packageName", c.getPackageName());
				mIntent.putExtra("callBackAction", callBackAction);
				c.startActivity(mIntent);
			}

		}

	}

	/**
	 * 获取应用信息
	 * 
	 * 
	 * 
	 * @return JSON字符串
	 */
	public static String getAppInfo() {
		String retStr = DcCore.invoke("DcSystem.getAppInfo");
		return retStr;
	}

	/*****
	 * 启动DC客户端
	 * 
	 * @param context
	 */
	public static void invokeDcApp(Context context) {
		Intent mIntent = new Intent();
		ComponentName comp = new ComponentName(ConfUtil.get("package", "com.symeza.dc"), ConfUtil.get("package", "com.symeza.dc") + ".DcClientActivity");
		mIntent.setComponent(comp);
		mIntent.setAction("android.intent.action.MAIN");
		context.startActivity(mIntent);
	}

	/*****
	 * 启动校验：无需更新或下架时返回true，否则返回false。
	 * 
	 * @param context
	 */
	public static boolean launchValidate(Context context) {
		// flag false means the caller should close; _flag false keeps the Activity open because
		// the login screen was launched instead.
		boolean flag = true;
		boolean _flag = true;
		String token = DcAuth.getToken();
		if (isUpgrade(context)) {// 更新逻辑
			// Without a token the login screen opens with the upgrade Activity as its callback
			// action, rather than starting the upgrade.
			if (token == null) {
				DcSystem.login(context, ConfUtil.get("upgradeActivity", "com.symeza.dc.DcClientTabAppStoreActivity"));
				_flag = false;
			} else {
				upgrade(context);
			}
			flag = false;
		} else if (isUninstall(context)) {// 下架逻辑
			uninstall(context);
			flag = false;
		}
		if (!flag) {// 说明IB需要关闭
			if (_flag) {
				if (context instanceof Activity) {
					((Activity) context).finish();
				}

			}

		}
		return flag;
	}

	/*****
	 * 判断是否是更新
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean isUpgrade(Context context) {
		boolean result = false;
		String appInfo = getAppInfo();
		JSONObject _obj = JsonUtil.str2Json(appInfo);
		if (_obj != null) {
			try {
				int ret = _obj.getInt("ret");
				if (ret == 0) {
					try {
						PackageManager packageManager = context.getPackageManager();
						PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
						String nowApkVersion = info.versionName;
						String newApkVersion = _obj.getJSONObject("data").getString("version");
						int forceUpdate = _obj.getJSONObject("data").getInt("force_update");
						// Example: installed "1.2", server "1.3", force_update 0 gives true; equal
						// versions or force_update 1 give false. Any parse or lookup failure also
						// gives false.
						if (!nowApkVersion.equals(newApkVersion) && forceUpdate == 0) {
							result = true;
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/*****
	 * 判断是否是被下架。
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean isUninstall(Context context) {
		return false;
	}

	/*****
	 * 卸载当前应用
	 * 
	 * @param context
	 */
	public static void uninstall(Context context) {
		// ACTION_DELETE with a package: URI asks the system to uninstall this app, and the user
		// confirms.
		Uri packageURI = Uri.fromParts("package", context.getPackageName(), null);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		context.startActivity(uninstallIntent);
	}

	/*****
	 * 启动DC系统更新。
	 * 
	 * @param context
	 */
	public static void upgrade(Context context) {
		// The broadcast goes out before the upgrade Activity opens.
		Intent intent = new Intent();
		intent.setAction("android.alarm.demo.action");
		context.sendBroadcast(intent);

		// Opens the client's upgrade Activity with this app's package name as an extra.
		Intent mIntent = new Intent();
		ComponentName comp = new ComponentName(ConfUtil.get("package", "com.symeza.dc"), ConfUtil.get("upgradeActivity", ConfUtil.get("package", "com.symeza.dc") + ".DcClientTabAppStoreActivity"));
		mIntent.setComponent(comp);
		mIntent.setAction("android.intent.action.VIEW");

		mIntent.putExtra("packageName", context.getPackageName());
		context.startActivity(mIntent);
	}

}
