package com.gardavex;

import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

public class ConfUtil {

	public static final Properties prop = new Properties();

	static {
		// Loaded once when the class loads. With the file missing or on an IOException the table
		// stays empty and every get returns its default.
		try {
			ConfUtil u = new ConfUtil();
			InputStream in = u.getClass().getResource("/conf.properties").openStream();
			prop.load(in);
			in.close();
		} catch (Exception ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Returns the file's value when the key exists, otherwise defaultValue; both paths log at
	 * debug level.
	 */
	public static String get(String key, String defaultValue) {
		String value = null;
		if (prop.containsKey(key)) {
			value = prop.getProperty(key);
			Log.d(DcCore.TAG, "find value by key,key=" + key + ",value=" + value);
		} else {
			value = defaultValue;
			Log.d(DcCore.TAG, "find default value by key,make sure that you set the key and value in \"conf.properties\",key=" + key + ",defaultValue=" + defaultValue);
		}

		return value;
	}
	 
}
