/*
 * Delegates to Base64Util, so the output is single-line standard Base64.
 */
package com.symeza.dc.utils;

import com.gardavex.pm.util.Base64Util;

/**
 * Base64编码（不换行）
 */
public class Base64EncryptUtil {

	public static String encode(byte[] data) {
		return Base64Util.encode(data);
	}
}
