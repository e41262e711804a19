/*
 * Command names that ProxyDcService allows only from the SDK's own process, here just
 * DcAuth.setUserToken.
 */
package com.gardavex.service;

import java.util.HashSet;
import java.util.Set;

/** 
 * 该类描述  非法的或者非授信的程序将被禁止使用这些接口
 */
public class SecurityService {
	
	private static final Set<String> secSet = new HashSet<String>();
	
	static {
		secSet.add("DcAuth.setUserToken");
	}
	
	public static boolean contains(String str) {
		return secSet.contains(str);
	}
}
