/*
 * Static shortcuts that forward every query and statement to the database held by the
 * DcCoreService singleton. Each call fetches that database again, so they always use whatever
 * database the service holds at that moment. The single-argument overloads pass null parameters,
 * meaning the SQL carries no placeholders.
 */
package com.gardavex.util;

import android.database.Cursor;

import com.gardavex.service.DcCoreService;

import java.util.List;
import java.util.Map;

public class DatabaseUtil
{
    public static Cursor rawQuery(String sql, String[] selectionArgs)
    {
        // The caller owns the returned Cursor and must close it.
        return DcCoreService.getInstance().getDatabase().rawQuery(sql, selectionArgs);
    }

    public static void execSQL(String sql, String[] bindArgs)
    {
        DcCoreService.getInstance().getDatabase().execSQL(sql, bindArgs);

    }

    public static void execSQL(String sql)
    {
        DcCoreService.getInstance().getDatabase().execSQL(sql);
    }

    public static Map<String, String> findOne(String sql)
    {
        return findOne(sql, null);
    }

    public static Map<String, String> findOne(String sql, String[] parameters)
    {
        return DcCoreService.getInstance().getDatabase().findOne(sql, parameters);
    }

    public static List<Map<String, String>> find(String sql)
    {
        return find(sql, null);
    }

    public static List<Map<String, String>> find(String sql, String[] parameters)
    {
        return DcCoreService.getInstance().getDatabase().find(sql, parameters);
    }

}
