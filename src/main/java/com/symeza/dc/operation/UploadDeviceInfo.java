/*
 * Uploads device information to the server once, recording completion under the "uploadDeviceInfo"
 * key in the private "dc" preferences and skipping the upload whenever that key exists.
 */
package com.symeza.dc.operation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.gardavex.factory.ReqFactory;
import com.gardavex.util.DeviceUtil;
import com.gardavex.util.UrlUtil;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class UploadDeviceInfo {
	/**
	 * 上传设备信息
	 * @param activity
	 */
	public static void uploadDeviceInfo(Activity activity) {
		try {
			SharedPreferences ps = activity.getSharedPreferences("dc",
					Context.MODE_PRIVATE);
			if (!ps.contains("uploadDeviceInfo")) {
				MultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();
				map.set("data",
						ReqFactory.createRequest(JSONObject
								.toJSONString(DeviceUtil
										.getDeviceInfo(activity),
										SerializerFeature.WriteMapNullValue)));
				RestTemplate rest = new RestTemplate(true);
				// Posts synchronously on the calling thread; the body is the device info
				// serialized with null fields included, wrapped by ReqFactory.createRequest.
				String rs = rest.postForObject(
						UrlUtil.getDcApiUrl("http", "urlUploadDeviceInfo"),
						map, String.class);
				JSONObject j = JSONObject.parseObject(rs);
				if (j != null && j.getInteger("ret") == 0)
					Log.d("dcloud", "upload device info success");
				else
					Log.d("dcloud", "upload device info failed");
				// The marker is written whether ret is 0 or not, so a rejected upload is not
				// retried; an exception before this line skips it, so the next call tries again.
				ps.edit().putBoolean("uploadDeviceInfo", true).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("dcloud", "upload device info failed:" + e.getMessage());
		}
	}
}
