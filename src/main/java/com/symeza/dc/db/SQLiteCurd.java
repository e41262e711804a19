/*
 * Runs raw SQL against the database handles that ApplicationExt supplies, and logs each statement
 * with its bound values first. Queries use the readable handle, while updates, deletes and inserts
 * use the writable one.
 */
package com.symeza.dc.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.symeza.dc.app.ApplicationExt;

public class SQLiteCurd {
    public static enum DB_TYPE
    {
        readAble,
        writeAble
    }

    /**
     * 执行Select语句
     * @param sql sql语句
     * @return cursor 游标
     */
    public static Cursor query(String sql, String[] param){
        Log.d("sql", "rawQuery->" +sql + ",param->" + getParamValueStr(param));
        SQLiteDatabase db = ApplicationExt.getInstance().getDataBase(DB_TYPE.readAble);
        // The returned cursor stays open until the caller closes it.
        return db.rawQuery(sql, param);
    }

    public static void execUDISQL(String sql, Object[] param) {
        Log.d("sql", "execSQL->" + sql + ",param->" + getParamValueStr(param));
        // SQLiteDatabase.execSQL with bind arguments rejects a null array, so a null param takes
        // the overload without arguments.
        if(null == param)
            ApplicationExt.getInstance().getDataBase(DB_TYPE.writeAble).execSQL(sql);
        else
            ApplicationExt.getInstance().getDataBase(DB_TYPE.writeAble).execSQL(sql, param);
    }

    public static String getParamValueStr(Object[] param)
    {
        if(param != null) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < param.length; i++) {
                // String.valueOf keeps null elements visible, so {"a", 3, null} logs as a,3,null.
                b.append(String.valueOf(param[i]));
                if (i < param.length - 1)
                    b.append(",");
            }
            return b.toString();
        }
        return "";
    }
}
