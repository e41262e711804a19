/*
 * Turns the MD5 digest into a decimal digit string.
 */
package com.symeza.dc.utils;

import java.math.BigInteger;

/**
 * MD5加密，结果为摘要的十进制数字串
 */
public class MD5Num implements MD5Interface {

	@Override
	public String encrypt(String content) {
		// Reads the 32 hex digits as a positive number and prints it in decimal, so leading zeros
		// vanish and the length varies up to 39 digits.
		return new BigInteger(new MD5LowerHex().encrypt(content), 16).toString();
	}
}
