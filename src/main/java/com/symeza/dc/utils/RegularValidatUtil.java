/*
 * Checks email syntax. A null address gives false, and the domain must end in a label of at least
 * two letters, so "a@x" fails.
 */
package com.symeza.dc.utils;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class RegularValidatUtil {

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * 校验邮箱格式
	 */
	public static boolean checkEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
