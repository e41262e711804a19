/*
 * Looks up the app row whose package name equals params[0] and returns its app_id, app_name,
 * version, force_update, sign and is_sso as a single-quoted JSON-like string through
 * RetFactory.createOK, or failure code 1 when nothing matches.
 */
package com.gardavex.service;

import android.content.Context;

import com.gardavex.database.DcSQLiteDatabase;
import com.gardavex.database.DcSqlFactory;
import com.gardavex.factory.RetFactory;

import java.util.Map;

/** 
 * 该类描述  实现DcSystem.getAppInfo接口的接口服务实现
 */
public class AppService extends AbstractDcService {
	
	public String execute(Context context,DcSQLiteDatabase db,String cmdName,String[] params){
		String applicationId=params[0];
		Map<String,String> map=db.findOne(DcSqlFactory.getSql("dc_sql_select_dc_e_app_by_package_name"), 
				new String[]{applicationId});
		// findOne yields an empty map when no row matches.
		if(map.size()>0){
			String rs="{app_id:'"+map.get("app_id")+"',app_name:'"+map.get("app_name")+
							"',version:'"+map.get("version")+"',force_update:'"+map.get("force_update")+"',sign:'"+
							map.get("sign")+"',is_sso:'"+map.get("is_sso")+"'}";
			return RetFactory.createOK(rs);
		}
		return RetFactory.createFail(1, "no app info");
	}
	
}
