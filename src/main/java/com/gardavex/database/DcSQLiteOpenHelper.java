/*
 * Opens a named database at version 1 and builds it from SQL held in the DcCoreService resource
 * map. On creation it runs every resource whose key starts with dc_sql_create. On upgrade it walks
 * the upgrade map and runs each named statement, sending statements that start with select through
 * rawQuery and all others through execSQL. Statements run in the iteration order of the maps that
 * DcCoreService.getInstance() returns.
 */
package com.gardavex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.gardavex.service.DcCoreService;

import java.util.Iterator;
import java.util.Map;

/**
 * 
 * 创建数据库、数据表、处理数据库更新操作
 * 操作步骤如下：
 * 1）数据库创建时，执行资源配置中以dc_sql_create开头命名的SQL语句，用于表的创建。
 * 
 *   另外，在建表过程中，如果还需同时执行其它的SQL语句，可以再SQLiteOpenHelper类中实现这部分功能。
 * 
 * 2）数据库升级时，依次执行升级配置中各项所引用的SQL语句。
 * 
 **/
public class DcSQLiteOpenHelper extends SQLiteOpenHelper {

	private String DBName;
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on existing databases, passing the
	 * old and new versions.
	 */
	public static final int DB_VERSION=1;
	
	public static final String tag = "DcSQLiteOpenHelper";
			
	public DcSQLiteOpenHelper(Context context, String name) {
		
		super(context, name, null, DB_VERSION);
		
		this.DBName = name;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		createTable(db);
		
	}
	
	/**
	 * 通过以“dc_sql_create”开头的sql配置节来建表
	 * 
	 */
	private void createTable(SQLiteDatabase db){
		
		String key = "";
		
		String value = "";
		
		Map<String,String> mp = DcCoreService.getInstance().getResourceMap();
		
		Iterator<Map.Entry<String,String>> iter = mp.entrySet().iterator();
		
		Map.Entry<String,String> entry = null;
		
		while (iter.hasNext()) {
			
			entry = iter.next();
			
			key = entry.getKey();
			
			// The prefix match is case-sensitive. Other resources in the same map, such as
			// queries, are skipped.
			if(!key.startsWith("dc_sql_create")){
				
				continue;
				
			}
			
			value = entry.getValue();
			
			db.execSQL(value);
			
			Log.i(DcSQLiteOpenHelper.tag,"sql with key \""+key+"\" has executed,sql is \""+value+"\"");
		
		}
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Map<Integer,String[]> upgradeSqlMap = DcCoreService.getInstance().getUpgradeSqlMap();

		Iterator<Map.Entry<Integer,String[]>> iter = upgradeSqlMap.entrySet().iterator();
		
		String sql = "";
		
		Map<String,String> resourceMap = DcCoreService.getInstance().getResourceMap();

		while (iter.hasNext()) {
			
			Map.Entry<Integer,String[]> entry = iter.next();
			
			String[] sqlNameArray = entry.getValue();
			
			// oldVersion and newVersion are never compared with the map keys, so every listed
			// statement runs on any upgrade.
			for(int idx=0;idx<sqlNameArray.length;idx++){
				
				sql = resourceMap.get(sqlNameArray[idx]);
				
				// execSQL is not meant for statements that return rows, so a select is run as a
				// query and moved to its first row before the cursor is closed. The check matches
				// lowercase select only.
				if(sql.startsWith("select")){
					
					Cursor cursor = db.rawQuery(sql, null);
					cursor.moveToFirst();
					cursor.close();
					
				}else{
					
					db.execSQL(sql);			
					
				}	

			}

		}

	}

}
