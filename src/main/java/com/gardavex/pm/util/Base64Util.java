/*
 * Wraps android.util.Base64 with NO_WRAP, so the output carries no trailing newline.
 */
package com.gardavex.pm.util;

import android.util.Base64;

/**
 * Base64编码（标准字母表，不换行）
 */
public class Base64Util {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
