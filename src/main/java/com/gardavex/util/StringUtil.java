/*
 * Reads a whole stream into memory and decodes it as UTF-8.
 */
package com.gardavex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 字符串处理
 */
public class StringUtil {

	/**
	 * 读取整个流为UTF-8字符串，读完后关闭流
	 */
	public static String inputStream2String(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int n;
			// Copies 4096-byte chunks until read returns -1. The finally block closes the stream
			// even when a read throws.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return new String(out.toByteArray(), "UTF-8");
	}
}
