/*
 * Appends areaid and type to the configured base address without encoding, for example
 * ?areaid=A1&type=observe.
 */
package com.symeza.dc.weather;

import com.gardavex.ConfUtil;

/**
 * 天气接口地址：服务地址取自 conf.properties 的 weather.url，按城市 id 与接口类型（forecast3d / observe）拼接。
 */
public class SmartWeatherUrlUtil {

	public static String getInterfaceURL(String areaId, String type) {
		return ConfUtil.get("weather.url", "http://127.0.0.1:8261/weather") + "?areaid=" + areaId + "&type=" + type;
	}
}
