/*
 * Reports whether a service with a given class name is running. It asks ActivityManager for
 * running services and compares each entry's component class name with the name passed in. The
 * private helper concatenates class names from such a list.
 */
package com.gardavex.pm.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.util.Log;

import com.gardavex.pm.pnclient.LogUtil;

import java.util.List;

public class ServiceUtil {
	private static final String LOGTAG = LogUtil.makeLogTag(ServiceUtil.class);

	public static boolean IsServiceStart(Context pContext, String pService) { // 考虑到有多个服务，以列表方式给出
		boolean res = false;
		List<RunningServiceInfo> mServiceList = null; // 后台服务列表
		mServiceList = getServiceList(pContext);
		// The search stops at the first match; a running service is reported only when its fully
		// qualified class name equals pService exactly.
		for (int i = 0; i < mServiceList.size(); i++) {
			Log.v(LOGTAG, "\u540e\u53f0\u670d\u52a1\u6709--->" + mServiceList.get(i).service.getClassName());
			if (pService.equals(mServiceList.get(i).service.getClassName())) {
				Log.v(LOGTAG, "*************************\u6d88\u606f\u670d\u52a1\u5df2\u542f\u52a8...");
				res = true;
				return res;
			}
		}
		Log.v(LOGTAG, "*************************\u6d88\u606f\u670d\u52a1\u672a\u542f\u52a8...");
		return res;
	}

	private static List<RunningServiceInfo> getServiceList(Context pContext) {
		ActivityManager myManager = (ActivityManager) pContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Only up to 30 running services are returned, so a service past that limit is reported as
		// not started.
		List<RunningServiceInfo> mServiceList = myManager.getRunningServices(30);
		return mServiceList;
	}

	private String getServiceClassName(List<RunningServiceInfo> pServiceList) {
		String ret = "";
		for (int i = 0; i < pServiceList.size(); i++) {
			// Each class name is followed by the literal text " /n".
			ret += pServiceList.get(i).service.getClassName() + " /n";
		}
		return ret;
	}
}
