/*
 * Loads named SQL statements from the sql.json asset into one JSONObject and hands them out by
 * key. The static initializer tries the load when the class is first used. If that fails, the pool
 * stays null and getSql tries again on each call.
 */
package com.symeza.dc.db;

import com.symeza.dc.app.ApplicationExt;
import com.symeza.dc.utils.IOUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SqlFactory {
    /**
     * This is declared before the static block, so it is already set when initSql runs there.
     */
    private static ApplicationExt application = ApplicationExt.getInstance();
    private static JSONObject sqlPool = null;
    private static boolean isAvailable = false;
    private static final String SQL_CONFIG_FILE_NAME = "sql.json";

    static {
        try {
            if(SqlFactory.sqlPool == null) {
                synchronized (SqlFactory.class) {
                    initSql();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void initSql() throws JSONException, IOException {
        SqlFactory.sqlPool = new JSONObject(IOUtil.inputStream2String(application.getAssets().open(SQL_CONFIG_FILE_NAME)));
        isAvailable = true;
    }

    public static String getSql(String sqlId)
    {
        try {
            if(sqlPool == null) {
                synchronized (SqlFactory.class) {
                    initSql();
                }
            }
            return sqlPool.getString(sqlId);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached when loading fails or the key is absent from the JSON, since getString throws
        // JSONException for a missing key.
        return null;
    }

    public static boolean isAvailable()
    {
        return isAvailable;
    }
}
