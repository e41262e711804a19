/*
 * Checks connectivity through DcAuth using the application instance, so callers need no Context.
 */
package com.symeza.dc.utils;

import com.gardavex.DcAuth;
import com.symeza.dc.app.ApplicationExt;

/**
 * 网络状态
 */
public class NetWorkUtil {

	/**
	 * 检测网络是否可用
	 */
	public static boolean isAvailable() {
		return DcAuth.checkNetWorkIsValid(ApplicationExt.getInstance());
	}
}
