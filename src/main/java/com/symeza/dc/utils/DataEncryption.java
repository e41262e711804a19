/*
 * Both methods return their input string unchanged.
 */
package com.symeza.dc.utils;

public class DataEncryption {
	
	public static String encryption(String data) {
		return data;
	}
	
	public static String decryption(String data) {
		return data;
	}
	
}
