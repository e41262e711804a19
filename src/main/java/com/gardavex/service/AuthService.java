/*
 * Serves the DcAuth commands, and each handler first reads the calling app's is_sso flag through
 * getTokenType. AUTH_SSO_YES selects token rows by token type, shared across apps; any other value
 * selects the row for params[0], the application id. Results are RetFactory strings: code 2
 * unknown app, 3 no token, 4 several tokens, 5 logged out. setUserToken and removeUserToken clear
 * DcCoreService's cached header so getHeader rebuilds it.
 */
package com.gardavex.service;

import android.content.Context;
import android.util.Log;

import com.gardavex.database.DcSQLiteDatabase;
import com.gardavex.database.DcSQLiteDatabaseUtil;
import com.gardavex.database.DcSqlFactory;
import com.gardavex.factory.RetFactory;
import com.gardavex.jni.DcNative;
import com.gardavex.util.DateUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 该类描述 DcAuth的接口服务实现类
 */
public class AuthService extends AbstractDcService {

	@Override
	public String execute(Context context, DcSQLiteDatabase db, String cmdName,
			String[] params) {
		if(cmdName.equals("DcAuth.getAuthToken")){
			return this.getAuthToken(context, db, params);
		}else if(cmdName.equals("DcAuth.removeUserToken")){
			return this.removeUserToken(context, db, params);
		}else if(cmdName.equals("DcAuth.setUserToken")){
			return this.setUserToken(context, db, params);
		}else if(cmdName.equals("DcAuth.getUidToken")){
			return this.getUidToken(context, db, params);
		}else if(cmdName.equals("DcAuth.logOutUserToken")){
			return this.logOutUserToken(context, db, params);
		}
		return RetFactory.createFail(1, "no method for "+cmdName);
	}
	
	/**
	 * Static monitor for setUserToken's check-then-write block, so writers are serialised even
	 * though DcServiceFactory builds a new AuthService per call.
	 */
	private static final byte[] _writeLock = new byte[0];

	/**
	 * Parses getAuthToken's JSON result; ret 1, a missing data.token or a parse error all count as
	 * failure and are reported as code 5. A token starting with "34" loses those two characters,
	 * e.g. "34abc" becomes "abc", before DcNative.dcGetUidToken converts it.
	 */
	public String getUidToken(Context context, DcSQLiteDatabase db,String[] params){
		String token=this.getAuthToken(context, db, params);
		
		JSONObject jobj;
		boolean isSuccess=true;
		try {
			jobj = new JSONObject(token);
			if(jobj.getInt("ret")==1){
				isSuccess=false;
			}else{
				token=jobj.getJSONObject("data").getString("token");
				if(token.startsWith("34")){
					token=token.substring(2,token.length());
					Log.d("dcound", "getUidToken");
				}
				// An empty remainder, as from a token of just "34", also fails.
				isSuccess=(token==null || token.equals("")?false:true);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			isSuccess=false;
		}
		if(isSuccess){
			return com.gardavex.RetFactory.createOK("{token:'"+(DcNative.dcGetUidToken(token))+"'}");
		}
		return com.gardavex.RetFactory.createFail(5, "no token");
	}
	
	/**
	 * Non-SSO apps query rows by application id, and SSO apps query the shared row by type with no
	 * arguments. Exactly one row yields {token:'...'} unless its is_log_out is "0"; zero rows give
	 * code 3, more rows give code 4.
	 */
	public String getAuthToken(Context context,DcSQLiteDatabase db,String[] params){
		String applicationId=params[0];
		int isSSO=this.getTokenType(context, applicationId,db);
		if(isSSO==-1){
			return RetFactory.createFail(2, "invalid token type");
		}
		if(isSSO!=Constant.AUTH_SSO_YES){
			List<Map<String,String>> rs=
				DcSQLiteDatabaseUtil.find(context, db,
					DcSqlFactory.getSql("dc_sql_select_token_by_application_id"),
					new String[]{applicationId});
			if(rs.size()==1 && "0".equals(rs.get(0).get("is_log_out")))
				return RetFactory.createFail(5, "user log out");
			if(rs.size()==1){
				return RetFactory.createOK("{token:'"+rs.get(0).get("token")+"'}");
			}else if(rs.size()==0){
				return RetFactory.createFail(3, "no token");
			}
			return RetFactory.createFail(4, "too many token");
		}
		List<Map<String,String>> rs=
			DcSQLiteDatabaseUtil.find(context, db,
			DcSqlFactory.getSql("dc_sql_select_token_by_token_type"));
		if(rs.size()==1){
			//用户已登出时不返回token
			String isLogOut = rs.get(0).get("is_log_out");
			if( isLogOut!=null && isLogOut.equals("0"))
				return RetFactory.createFail(5, "user log out");
			else
				return RetFactory.createOK("{token:'"+rs.get(0).get("token")+"'}");
		}else if(rs.size()==0){
			return RetFactory.createFail(3, "no token");
		}else {
			return RetFactory.createFail(4, "too many token");
		}
	}
	
	/**
	 * Deletes the app's row, or for SSO every row of that token type, then clears the header so
	 * getHeader rebuilds it from any remaining SSO row or as guest.
	 */
	public String removeUserToken(Context context,DcSQLiteDatabase db,String[] params){
		String applicationId=params[0];
		int isSSO=this.getTokenType(context, applicationId,db);
		if(isSSO==-1){
			return RetFactory.createFail(2, "invalid token type");
		}
		
		if(isSSO!=Constant.AUTH_SSO_YES){
			db.execSQL(DcSqlFactory.getSql("dc_sql_delete_dc_e_token_by_application_id"),
					new String[]{applicationId});
		}else{
			db.execSQL(DcSqlFactory.getSql("dc_sql_delete_dc_e_token_by_token_type"),
					new String[]{String.valueOf(isSSO)});
		}
		DcCoreService.getInstance().setHeader(null);
		return RetFactory.createSimpleOK();
	}
	
	/**
	 * Runs an update rather than a delete, so the row stays; unlike the other two writers it
	 * leaves the cached header untouched.
	 */
	public String logOutUserToken(Context context,DcSQLiteDatabase db,String[] params){
		String applicationId=params[0];
		int isSSO=this.getTokenType(context, applicationId,db);
		if(isSSO==-1){
			return RetFactory.createFail(2, "invalid token type");
		}
		
		if(isSSO==Constant.AUTH_SSO_YES){
			db.execSQL(DcSqlFactory.getSql("dc_sql_update_dc_e_token_by_token_type"));
		}else{
			db.execSQL(DcSqlFactory.getSql("dc_sql_update_dc_e_token_by_application_id"),
											new String[]{applicationId});
		}
		return RetFactory.createSimpleOK();
	}
	
	/**
	 * Needs params[1] as the token. Non-SSO apps get an insert when no row exists for the
	 * application id, otherwise an update; the lock keeps two callers from both seeing zero rows
	 * and inserting twice. SSO apps replace all rows of that type with one row holding a null
	 * application id.
	 */
	public String setUserToken(Context context,DcSQLiteDatabase db,String [] params){
		String applicationId=params[0];
		String token=params[1];
		int isSSO=this.getTokenType(context, applicationId,db);
		if(isSSO==-1){
			return RetFactory.createFail(2, "invalid token type");
		}
		
		synchronized (_writeLock) {
			//移除最后操作时间
			TimeOutService.removeLastOptTime(context);
			if(isSSO!=Constant.AUTH_SSO_YES){
				String sql; 
				List<Map<String,String>> rs=
						DcSQLiteDatabaseUtil.find(context, db,
								DcSqlFactory.getSql("dc_sql_select_token_by_application_id"),
								new String[]{applicationId});
				if(rs.size() == 0)
				{
					sql = DcSqlFactory.getSql("dc_sql_insert_dc_e_token");
					db.execSQL(sql,new String[]{token,String.valueOf(isSSO),applicationId,"1",DateUtil.getCurrentDate()});
				} else {
					db.execSQL(DcSqlFactory.getSql("dc_sql_update_dc_e_token_token_by_application_id"),new String[]{token,DateUtil.getCurrentDate(),applicationId});
				}
				
			}else{
				db.execSQL(DcSqlFactory.getSql("dc_sql_delete_dc_e_token_by_token_type"),
									new String[]{String.valueOf(isSSO)});
				
				String sql = DcSqlFactory.getSql("dc_sql_insert_dc_e_token");
				db.execSQL(sql,new String[]{token,String.valueOf(isSSO),null,"1",DateUtil.getCurrentDate()});
			}
		}
		DcCoreService.getInstance().setHeader(null);
		return RetFactory.createSimpleOK();
	}
	
	/**
	 * Returns -1 when no app row matches, which every caller turns into code 2; a null or
	 * non-numeric is_sso makes parseInt throw NumberFormatException.
	 */
	public int getTokenType(Context context,String applicationId,DcSQLiteDatabase db){
		int isSSO=-1;
		Map<String,String> map=db.findOne(DcSqlFactory.getSql("dc_sql_select_dc_e_app_by_package_name"), 
				new String[]{applicationId});
		if(map.size()>0){
			isSSO=Integer.parseInt(map.get("is_sso"));
		}
		return isSSO;
	}
}
