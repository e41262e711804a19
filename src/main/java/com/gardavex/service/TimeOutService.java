/*
 * Decides whether the user has been idle longer than a configurable number of minutes. Each
 * execute first refreshes the cycle length from the paint setting table, at most every ten
 * minutes. It then compares now against the last operation time, which is held in a static field
 * and mirrored in the "dcloud" preferences. It answers {result:0} for timed out or {result:1}
 * otherwise, and records now as the new last operation. All state is static, so every instance
 * shares it.
 */
package com.gardavex.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.gardavex.database.DcSQLiteDatabase;
import com.gardavex.database.DcSqlFactory;
import com.gardavex.factory.RetFactory;

import java.util.Map;

public class TimeOutService extends AbstractDcService {
    // 最后操作时间
    private static long LAST_OPT_TIME = 0l;
    // 周期分钟数
    private static int CYCLE_MINUTE = 60; // 默认60分钟
    // 缓存参数时间
    private static int CACHE_MINUTE = 10; // 缓存十分钟
    // 最后缓存时间
    private static long LAST_CACHE_TIME = 0l;

    @Override
    public String execute(Context context, DcSQLiteDatabase db, String method,
            String[] params) {
        String result = "";
        // 获取设置
        SharedPreferences settings = context.getSharedPreferences("dcloud",
                Context.MODE_PRIVATE);
        // 1.刷新周期
        refreshCycleMinute(db);
        // 2.判断过期
        if (LAST_OPT_TIME == 0l) {
            // The check is repeated inside the lock so that concurrent first calls load the stored
            // time only once; with nothing stored the default is now, so a fresh install never
            // starts out timed out.
            synchronized (TimeOutService.class) {
                if (LAST_OPT_TIME == 0l)
                    LAST_OPT_TIME = settings.getLong("LAST_OPT_TIME",
                            System.currentTimeMillis());
            }
        }
        Log.d("dcloud",
                " (System.currentTimeMillis() - LAST_OPT_TIME) / 1000d / 60d->"
                        + ((System.currentTimeMillis() - LAST_OPT_TIME) / 1000d / 60d));
        // 0 为禁用，1440 为永不过期（见 DcClientTabSettingSpszActivity）
        if (CYCLE_MINUTE > 0 && CYCLE_MINUTE < 1440 && (System.currentTimeMillis() - LAST_OPT_TIME) / 1000d / 60d > CYCLE_MINUTE) {
            // The stored time is removed, but the static field is reset to now, so the next call
            // in this process counts from this moment.
            settings.edit().remove("LAST_OPT_TIME").commit();
            LAST_OPT_TIME = System.currentTimeMillis();
            result = RetFactory.createOK("{result:0}");
        } else {
            // Every call that is not timed out counts as activity and pushes the deadline forward.
            settings.edit().putLong("LAST_OPT_TIME", System.currentTimeMillis())
                    .commit();
            LAST_OPT_TIME = System.currentTimeMillis();
            result = RetFactory.createOK("{result:1}");
        }
        return result;
    }

    /**
     * 删除上一次操作时间
     *
     * @param context
     */
    public static void removeLastOptTime(Context context) {
        // 获取设置
        SharedPreferences settings = context.getSharedPreferences("dcloud",
                Context.MODE_PRIVATE);
        // Only the preference is cleared; the static LAST_OPT_TIME keeps its value, so this takes
        // effect once that field is 0 again, as in a new process.
        settings.edit().remove("LAST_OPT_TIME").commit();
    }

    /**
     * 刷新超时周期
     */
    public static void refreshCycleMinute(DcSQLiteDatabase db) {
        // LAST_CACHE_TIME starts at 0, so the first call always queries; it is stamped before the
        // query, so a failed or empty lookup still waits ten minutes before the next try.
        if ((System.currentTimeMillis() - LAST_CACHE_TIME) / 1000d / 60d > CACHE_MINUTE) {
            LAST_CACHE_TIME = System.currentTimeMillis();
            Map<String, String> map = db.findOne(DcSqlFactory.getSql("dc_sql_select_dc_t_paint_setting"), new String[] { "timeOut" });
            if (map.size() > 0 && map.containsKey("VALUE") && map.get("VALUE") != null && !map.get("VALUE").trim().equals(""))
                try {
                    // A non-numeric value leaves CYCLE_MINUTE at its previous setting, which is 60
                    // unless changed earlier.
                    CYCLE_MINUTE = Integer.parseInt(map.get("VALUE"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
        }
    }
}
