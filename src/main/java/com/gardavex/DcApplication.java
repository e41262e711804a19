/*
 * Application subclass that publishes itself through a static accessor and keeps a string-keyed
 * object map where DcCore stores its service binder, package name and argument array.
 */
package com.gardavex;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK与被依赖项目（被嵌入项目）的入口
 * 
 */
public class DcApplication extends Application {

	private static DcApplication dcApplication = null;

	public static DcApplication getInstance() {
		return dcApplication;
	}

	private Map<String, Object> cacheMap = null;

	@Override
	public void onCreate() {
		super.onCreate();
		cacheMap = new HashMap<String, Object>();
		// Set only after the map exists, so code that reaches the cache through getInstance never
		// sees a null map.
		dcApplication = this;
	}

	public void putCache(String key, Object value) {
		cacheMap.put(key, value);
	}

	public Object getCache(String key) {
		return cacheMap.get(key);
	}

}
