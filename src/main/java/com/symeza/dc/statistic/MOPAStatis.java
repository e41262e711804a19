/*
 * Base for statistics reports that are sent to a server on a background thread. A subclass
 * supplies the target URL and the parameter map, and its setParam fills the fields that the map is
 * built from. excute starts a new thread that builds the map and calls postParams. postParams
 * turns the map into JSON, passes it through DataEncryption and wraps it with a newly built
 * HeaderData in a HeaderObject. It then posts that JSON as the single form field "data".
 */
package com.symeza.dc.statistic;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.symeza.dc.utils.DataEncryption;
import com.symeza.dc.utils.HeaderData;
import com.symeza.dc.utils.HeaderObject;

import java.util.Map;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public abstract class MOPAStatis {
	
	public static final String tag="MOPIStatistic";
	
	public abstract Map<String,String> setPostParamsMap();
	
	public abstract String setPostUrl();
	
	public abstract MOPAStatis setParam(String ...params);
	
	/**
	 * Call setParam first, because setPostParamsMap runs later on the new thread and reads
	 * whatever fields setParam stored.
	 */
	public void excute(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Log.i(tag, "app operate statis thread running");
				postParams(setPostParamsMap());
			}
		}).start();
	}
	
	public void postParams(Map<String, String> params){
		String postData = DataEncryption.encryption(JSON.toJSONString(params));
		String data = JSON.toJSONString(new HeaderObject(new HeaderData(), postData));
		MultiValueMap<String, String> formParams = new LinkedMultiValueMap<String, String>();
		formParams.add("data", data);
		Log.i(tag, "alex: post data=" + formParams);
		try {
			RestTemplate tm = new RestTemplate(true);
			// Any failure, network errors included, is caught and only printed, so the caller gets
			// neither the response nor an error.
			tm.postForObject(this.setPostUrl(), formParams, String.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
