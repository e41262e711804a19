/*
 * Immutable pair of a protocol header and a data string. The getters are what the JSON serializer
 * reads.
 */
package com.symeza.dc.utils;

/**
 * 发送请求时的数据包：协议头部加数据，由fastjson序列化为 {"data":…,"header":{…}}
 */
public class HeaderObject {
	private HeaderData header;
	private String data;

	public HeaderObject(HeaderData header, String data) {
		this.header = header;
		this.data = data;
	}

	public HeaderData getHeader() {
		return header;
	}

	public String getData() {
		return data;
	}
}
