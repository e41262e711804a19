/*
 * Builds log tags from a class's simple name; a 30-character name keeps only its first 23.
 */
package com.gardavex.pm.pnclient;

/**
 * 推送客户端日志工具
 */
public class LogUtil {

	/**
	 * 由类名生成日志标签（不超过23个字符，Log.isLoggable的上限）
	 */
	public static String makeLogTag(Class<?> cls) {
		String tag = cls.getSimpleName();
		return tag.length() > 23 ? tag.substring(0, 23) : tag;
	}
}
