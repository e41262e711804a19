/*
 * Single-method contract for the implementations MD5Factory chooses, each turning content into an
 * encoded string.
 */
package com.symeza.dc.utils;

public interface MD5Interface {
	
	public String encrypt(String content);
	
}
