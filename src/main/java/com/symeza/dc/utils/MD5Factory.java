/*
 * Creates one MD5Interface implementation on the first call, chosen by the "md5" config key.
 * Lowercase hex is the default, and the same instance is returned afterwards.
 */
package com.symeza.dc.utils;

import com.gardavex.util.ConfigUtil;

public class MD5Factory {

	private static MD5Interface md5Instance;
	
	/** 加密方式 */
	private static final String[] MD5_FLAG = {"md5lowerhex", "md5upperhex", "md5num"};
	
	public static MD5Interface getInstance(){
		if(null == md5Instance){
			// The setting is read only on the first call, so later config changes have no effect.
			// Unrecognized values fall back to MD5LowerHex.
			String md5Flag = ConfigUtil.get("md5", MD5_FLAG[0]);
			if(MD5_FLAG[0].equals(md5Flag)){
				md5Instance = new MD5LowerHex();
			}else if(MD5_FLAG[1].equals(md5Flag)){
				md5Instance = new MD5UpperHex();
			}else if(MD5_FLAG[2].equals(md5Flag)){
				md5Instance = new MD5Num();
			}else{
				md5Instance = new MD5LowerHex();
			}
		}
		return md5Instance;
	}
	
}
