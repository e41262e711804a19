/*
 * Delegates to StringUtil, which reads the whole stream and then closes it.
 */
package com.symeza.dc.utils;

import com.gardavex.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * 流处理
 */
public class IOUtil {

	/**
	 * 读取整个流为UTF-8字符串
	 */
	public static String inputStream2String(InputStream in) throws IOException {
		return StringUtil.inputStream2String(in);
	}
}
