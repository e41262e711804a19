/*
 * Wraps request data in Constant.REQUEST_TEMPLATE together with the current header from
 * DcCoreService. When the cipher setting is true, the data is first passed through
 * EncryptUtil.encode.
 */
package com.gardavex.factory;

import com.gardavex.service.Constant;
import com.gardavex.service.DcCoreService;
import com.gardavex.util.ConfigUtil;
import com.gardavex.util.EncryptUtil;

public class ReqFactory {
	
	public static String createRequest(String data){
		if (isCipher()) {
			return Constant.REQUEST_TEMPLATE.replace("${header}", DcCoreService.getInstance().getHeader())
			.replace("${data}", EncryptUtil.encode(data));
		}
		else {
			return Constant.REQUEST_TEMPLATE.replace("${header}", DcCoreService.getInstance().getHeader())
			.replace("${data}", data);
		}
	}
	
	public static boolean isCipher() {
		// Boolean.valueOf is true only for the text "true", ignoring case. Any other value, such
		// as "yes" or "1", gives plain data.
		return Boolean.valueOf(ConfigUtil.get("cipher", "false"));
	}

}
