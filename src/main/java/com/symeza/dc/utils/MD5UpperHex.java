/*
 * Same digest as MD5LowerHex, with the letters a to f uppercased.
 */
package com.symeza.dc.utils;

import java.util.Locale;

/**
 * MD5加密，结果为32位大写十六进制
 */
public class MD5UpperHex implements MD5Interface {

	@Override
	public String encrypt(String content) {
		return new MD5LowerHex().encrypt(content).toUpperCase(Locale.US);
	}
}
