// Stand-in for the Umeng "fb" promotion SDK's run-time settings (outside ad/promotion service):
// comma-separated lists kept for the life of the process. ID_LIST holds the ids of the
// downloads finished by StatService.
package com.umeng.fb.dispatch;

import java.util.HashMap;
import java.util.Map;

final class Prefs {

	static final String ID_LIST = "id_list";

	private static final Map<String, String> values = new HashMap<String, String>();

	static synchronized String get(String key) {
		String value = values.get(key);
		return value == null ? "" : value;
	}

	static synchronized void add(String key, String item) {
		String value = get(key);
		values.put(key, value.length() == 0 ? item : value + "," + item);
	}
}
