/*
 * Builds a header string by filling the userId, deviceId, applicationId and version placeholders
 * of Constant.HEAD_TEMPLATE. The device id and version are taken from DcCoreService.
 */
package com.gardavex.factory;

import com.gardavex.service.Constant;
import com.gardavex.service.DcCoreService;
import com.gardavex.util.DeviceUUIDUtil;

public class HeaderFactory {
	
	public static String createHeader(String userId,String applicationId){
		
		return Constant.HEAD_TEMPLATE.replace("${userId}", userId)
		.replace("${deviceId}", DeviceUUIDUtil.process(DcCoreService.getInstance().getContext()))
		.replace("${applicationId}", applicationId)
		.replace("${version}", DcCoreService.getInstance().getVersion());
		
	}

}
