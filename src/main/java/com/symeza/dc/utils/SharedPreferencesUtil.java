/*
 * Static helpers that read and write single values in two stores: the private client_preferences
 * file and the context's default shared preferences. Each call opens the store again, so nothing
 * is cached here. Writes use commit, whose result is ignored.
 */
package com.symeza.dc.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferencesUtil {
	
	/*
	 * save application configuration in dcClient
	 * @param context  appcontext
	 * @param key  property key
	 * @param value
	 * @param isOverWrite  overwrite an existing value
	 */
	public static void saveSP(Context context,String key,String value,boolean isOverWrite){
		// With isOverWrite false, the value is written only when the key is absent or holds an
		// empty string, since both read back as the default.
		SharedPreferences sp = context.getSharedPreferences("client_preferences",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if(isOverWrite){
			editor.putString(key, value);
		}else{
			if("".equals(sp.getString(key, ""))){
				editor.putString(key, value);
			}
		}
		editor.commit();
	} 
	
	public static void saveSP(Context context,String key,int value,boolean isOverWrite){
		SharedPreferences sp = context.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if(isOverWrite){
			editor.putInt(key, value);
		}else{
			// A stored 0 counts as unset: with isOverWrite false, a key holding 0 is replaced, so
			// 0 becomes 5 after saveSP(...,5,false), but a key holding 3 stays 3.
			if(sp.getInt(key, 0)==0){
				editor.putInt(key, value);
			}
		}
		editor.commit();
	}

	public static void saveSP(Context context,String key,boolean value,boolean isOverWrite){
		SharedPreferences sp = context.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if(isOverWrite){
			editor.putBoolean(key, value);
		}else{
			// Only false counts as unset, so with isOverWrite false a stored true is never
			// replaced and a stored false can be.
			if(!sp.getBoolean(key, false)){
				editor.putBoolean(key, value);
			}
		}
		editor.commit();
	}
	
	public static String queryStringSP(Context context,String key){
		SharedPreferences sp = context.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
		// A missing key reads as the empty string, so callers cannot tell an absent key from an
		// empty value.
		return sp.getString(key, "");
	}

	public static boolean queryBoolSP(Context context,String key){
		SharedPreferences sp = context.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
		return sp.getBoolean(key, false);
	}
	public static int queryIntSP(Context context,String key){
		SharedPreferences sp = context.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
		// A missing key reads as 0, matching the unset test in the int saveSP.
		return sp.getInt(key,0);
	}
	
/*
 * =====================================================================================
 * androido setting shared preferences
 * =====================================================================================
 */
	/**
	 * get android settings string
	 *
	 * @param context appcontext
	 * @param key property key
	 */
	public static String getStringSysSP(Context context,String key){
		// Reads the default shared preferences, not client_preferences, and returns "无" when the
		// key is absent.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String temp = settings.getString(key, "无");
		return temp;
	}
	
	public static void setStringSysSP(Context context,String key,String value){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor=settings.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * get android settings Boolean
	 *
	 * @param context appcontext
	 * @param key property key
	 */
	public static boolean getBoolSysSp(Context context,String key){
		// A missing key reads as false.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context); 
		return settings.getBoolean(key, false);
	}
	

}
