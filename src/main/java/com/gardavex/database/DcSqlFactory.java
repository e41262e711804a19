package com.gardavex.database;

import com.gardavex.service.DcCoreService;

/**
 * 
 * How to Use
 * 1) define the sql in dcloud.xml file
 * 2) get sql by the key
 * 
 **/
public class DcSqlFactory {
	
	public static String getSql(String key){
		
		String sqlStr = DcCoreService.getInstance().getResource(key);
		
		// Blank or whitespace-only SQL counts as missing. Callers get either a non-blank statement
		// or a RuntimeException.
		if(sqlStr==null || sqlStr.trim().equals("")){
			
			throw new RuntimeException("can\'t getSql for \""+key+"\",please make sure that the sql was defined in \"dcloud.xml\"");
			
		}
		
		return sqlStr;
		
	}
}
