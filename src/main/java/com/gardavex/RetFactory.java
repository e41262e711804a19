/*
 * Builds reply strings in invoke's format by substituting placeholders into fixed templates; keys
 * are unquoted and strings single-quoted, which org.json's lenient parser accepts.
 */
package com.gardavex;

/**
 * 统一返回数据格式
 * 
 */
public class RetFactory {

	public static final String RET_OK_TEMPLATE = "{ret:0,msg:'ok',data:${data}}";

	public static final String RET_OK_STR = "${data}";

	public static final String RET_SIMPLE_OK = "{ret:0,msg:'ok'}";

	public static final String RET_FAIL_TEMPLATE = "{ret:1,msg:'fail',${error}}";

	public static final String RET_FAIL_STR = "${error}";

	/**
	 * 简单成功回调
	 * 
	 */
	public static String createSimpleOK() {
		return RET_SIMPLE_OK;
	}

	/**
	 * 成功回调
	 */
	public static String createOK(String data) {
		// data is inserted raw, so it must be JSON text: createOK("[1]") gives
		// {ret:0,msg:'ok',data:[1]}.
		return RET_OK_TEMPLATE.replace(RET_OK_STR, data);
	}

	/**
	 * 
	 * 失败回调
	 * 
	 * 
	 * 
	 * @param errorCode
	 * 
	 *            错误码 123...
	 * 
	 * 
	 * 
	 * @param errorInfo
	 * 
	 *            错误信息
	 * 
	 * 
	 * 
	 * @return String
	 */
	public static String createFail(int errorCode, String errorInfo) {
		StringBuilder sb = new StringBuilder();
		// Example: createFail(999, "x") gives {ret:1,msg:'fail',error:{code:999,desc:'x'}}.
		sb.append("error:{code:").append(errorCode).append(",desc:'")
				.append(errorInfo).append("'}");
		return RET_FAIL_TEMPLATE.replace(RET_FAIL_STR, sb.toString());
	}

}
