/*
 * Static helper that runs a query through a DcSQLiteDatabase and copies every row into a list of
 * column-name-to-string maps, the same way as the instance method find. The context argument is
 * not read by either overload.
 */
package com.gardavex.database;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DcSQLiteDatabaseUtil {
	
	public static List<Map<String,String>> find(Context context,DcSQLiteDatabase sqliteDatabase,String sql){
		
		return find(context,sqliteDatabase,sql, null);
		
	}
	
	public static List<Map<String,String>> find(Context context,DcSQLiteDatabase sqliteDatabase,String sql,String[] parameters){
		
		Cursor cursor = sqliteDatabase.rawQuery(sql, parameters);
		
		Map<String,String> entity;
		
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		
		if(cursor!=null){
		     
			// With no rows, isAfterLast is already true after moveToFirst, so an empty list is
			// returned.
			cursor.moveToFirst();
		    
			while(!cursor.isAfterLast()){
				
				entity = new HashMap<String,String>();
				
				for(int i=0;i<cursor.getColumnCount();i++){
					
					entity.put(cursor.getColumnName(i), cursor.getString(i));
					
				}
				
				list.add(entity);
				
				cursor.moveToNext();
				
			}
		    
		}

		cursor.close();
		
		return list;
		
	}

}
