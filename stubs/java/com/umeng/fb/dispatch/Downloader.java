// Stand-in for the Umeng "fb" promotion SDK's Downloader (outside ad/promotion service). No
// network: a "download" copies a local file (file:// URL or absolute path) into the app's
// folders; any other address fails.
package com.umeng.fb.dispatch;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class Downloader {

	/** Folders under the app's files folder, without a trailing "/"; set by init. */
	static String DOWNLOAD_DIR;
	static String IMAGE_DIR;
	static String PAGE_DIR;

	static void init(Context context) {
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		base = new File(base, "umeng_fb");
		DOWNLOAD_DIR = new File(base, "download").getPath();
		IMAGE_DIR = new File(base, "image").getPath();
		PAGE_DIR = new File(base, "page").getPath();
	}

	/** Downloads an APK into DOWNLOAD_DIR under the url's file name; null when that fails. */
	static File download(String url) {
		File target = new File(DOWNLOAD_DIR + url.substring(url.lastIndexOf("/")));
		return copy(url, target) ? target : null;
	}

	static boolean copy(String source, File target) {
		File from = new File(source.startsWith("file://") ? source.substring("file://".length()) : source);
		if (!from.isAbsolute() || !from.isFile()) {
			Log.w("Downloader", "not a local file: " + source);
			return false;
		}
		target.getParentFile().mkdirs();
		try {
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			return true;
		} catch (IOException e) {
			Log.w("Downloader", "copy failed: " + source, e);
			target.delete();
			return false;
		}
	}
}
