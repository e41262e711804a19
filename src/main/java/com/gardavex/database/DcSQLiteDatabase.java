/*
 * Wraps an Android SQLiteDatabase supplied by the caller, logs each SQL string before it runs, and
 * turns query results into maps of column name to string value. Both execSQL overloads and close
 * share one static lock, so writes are serialized across every instance in the process. Reads take
 * no lock. findOne and find both go through rawQuery and close their cursor before returning.
 */
package com.gardavex.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * dcSQLiteDatabase is a wrapper for SQLITEDatabase wiht an easy use 
 *
 **/
public class DcSQLiteDatabase {

	private SQLiteDatabase sqliteDatabase;
	
	//implementation of concurrency by sync automatically
	private static final byte[] _writeLock = new byte[0];
	
	private DcSQLiteDatabase() {
		
	}
	
	public DcSQLiteDatabase(SQLiteDatabase sqliteDatabase){
		this.sqliteDatabase = sqliteDatabase;
	}
	
	/**
	 * 执行查询类型SQL
	 * @param sql
	 * @param selectionArgs
	 * @return
	 */
	public Cursor rawQuery(String sql,String[] selectionArgs){
		
		Log.d("dcloud", "DcSQLiteDatabase.rawQuery->"+sql);

    	return sqliteDatabase.rawQuery(sql, selectionArgs);

	}
	
	/**
	 * 执行更新类型SQL
	 * @param sql
	 * @param bindArgs
	 */
	public void execSQL(String sql,String[] bindArgs){
		
		// The lock is static, so two wrappers around different databases still wait on each other
		// here.
		synchronized (_writeLock) {
			
			Log.d("dcloud", "DcSQLiteDatabase.execSQL->"+sql);
			
			sqliteDatabase.execSQL(sql, bindArgs);
			
		}

	}
	
	/**
	 * 执行更新类型SQL
	 * @param sql
	 */
	public void execSQL(String sql){
		
		synchronized (_writeLock) {
			
			Log.d("dcloud", "DcSQLiteDatabase.execSQL->"+sql);
			
			sqliteDatabase.execSQL(sql);
			
		}

	}
	
	/**
	 * 使用查询类型SQL查单条数据
	 * @param sql
	 */
	public Map<String,String> findOne(String sql){
		
		return findOne(sql, null);
		
	}
	
	/**
	 * 使用查询类型SQL查单条数据
	 * @param sql
	 * @param selectionArgs
	 */
	public Map<String,String> findOne(String sql,String[] selectionArgs){
		
		Cursor cur = rawQuery(sql, selectionArgs);
		
		Map<String,String> entity = new HashMap<String,String>();
		
		// An empty result gives an empty map, not null. Only the first row is read and any further
		// rows are ignored.
		if(cur!=null && cur.getCount()>0){
			
			cur.moveToFirst();
			
			for(int i=0;i<cur.getColumnCount();i++){
				
				// Columns with the same name collapse into one key, and the last column read wins.
				entity.put(cur.getColumnName(i), cur.getString(i));
				
			}

		}

		cur.close();
		
		return entity;
		
	}
	
	/**
	 * 使用查询类型SQL查多条数据
	 * @param sql
	 */
	public List<Map<String,String>> find(String sql){
		
		return find(sql,null);
		
	}
	
	/**
	 * 使用查询类型SQL查多条数据
	 * @param sql
	 * @param selectionArgs
	 */
	public List<Map<String,String>> find(String sql,String[] selectionArgs){
		Cursor cur = rawQuery(sql, selectionArgs);
		
		Map<String,String> entity;
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		
		if(cur!=null){

	    	// On an empty cursor, moveToFirst leaves isAfterLast true, so the loop runs zero times
	    	// and the list comes back empty.
	    	cur.moveToFirst();
		    
			while(!cur.isAfterLast()){
				
				// Each row gets a fresh map so rows never share entries.
				entity = new HashMap<String,String>();
				
				for(int i=0;i<cur.getColumnCount();i++){
					
					entity.put(cur.getColumnName(i), cur.getString(i));
					
				}
				
				list.add(entity);
				
				cur.moveToNext();
			}
			
		}

		cur.close();
		
		return list;
	}
	
	/**
	 * 关闭数据库
	 */
	public void close(){
		
		// Closing under the write lock keeps close from running in the middle of an execSQL on
		// another thread.
		synchronized (_writeLock) {
			
			sqliteDatabase.close();
			
		}
		
	}
	
	/**
	 * 判断数据库是否被打开
	 * @return
	 */
	public boolean isOpen(){
		
		return sqliteDatabase.isOpen();
		
	}

}
