/*
 * Produces result strings in a loose JSON-like form, with ret 0 for success and ret 1 for failure,
 * by replacing placeholders in fixed templates.
 */
package com.gardavex.factory;

public class RetFactory {
	
	public static final String RET_SIMPLE_OK = "{ret:0,msg:'ok'}";
	
	public static final String RET_OK_TEMPLATE = "{ret:0,msg:'ok',data:${data}}";

	public static final String RET_FAIL_TEMPLATE = "{ret:1,msg:'fail',${error}}";
	
	public static final String RET_OK_STR = "${data}";
	
	public static final String RET_FAIL_STR = "${error}";
	
	public static String createSimpleOK(){
		
		return RET_SIMPLE_OK;
		
	}

	public static String createOK(String data){
		
		// data is inserted verbatim, so it must already be valid value text such as an object or a
		// quoted string.
		return RET_OK_TEMPLATE.replace(RET_OK_STR, data);
		
	}

	public static String createFail(int code,String desc){
		
		StringBuilder error = new StringBuilder();
		
		// For example, createFail(404,"not found") yields
		// {ret:1,msg:'fail',error:{code:404,desc:'not found'}}.
		error.append("error:{code:").append(code).append(",desc:'").append(desc).append("'}");
		
		return RET_FAIL_TEMPLATE.replace(RET_FAIL_STR, error.toString());
		
	}

}
