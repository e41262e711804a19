/*
 * Serves two setting lookups chosen by method name: a plain read from the app's "dcloud.setting"
 * preferences, and an application config value. The config value is read from a local table first
 * and, only when absent, fetched from the remote API and cached into that table. execute is the
 * only dispatcher, and both handlers share one params layout: index 1 is the key and index 2 the
 * fallback value returned when nothing is found.
 */
package com.gardavex.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.gardavex.database.DcSQLiteDatabase;
import com.gardavex.database.DcSqlFactory;
import com.gardavex.factory.ReqFactory;
import com.gardavex.util.UrlUtil;

import java.util.Map;

import org.springframework.web.client.RestTemplate;

/**
 * 设置
 */
public class SettingService extends AbstractDcService
{
    @Override
    public String execute(Context context, DcSQLiteDatabase db, String method, String[] params)
    {
        String result = "";
        // The match is exact and case-sensitive on the full method string; any other name ends in
        // the RuntimeException below rather than an empty result.
        if (method.equals("DcSetting.get"))
        {
            result = get(context, db, method, params);
        } else if (method.equals("DcSetting.getOnlineSetting"))
        {
            result = getOnlineSetting(context, db, method, params);
        } else
        {
            throw new RuntimeException("no method for" + method);
        }
        return result;
    }

    public String get(Context context, DcSQLiteDatabase db, String method, String[] params)
    {
        // 获取设置
        SharedPreferences settings = context.getSharedPreferences("dcloud.setting", Context.MODE_PRIVATE);
        // params[0] is not read here; params[1] is the preference key and params[2] the value
        // returned when that key was never stored, so a missing key yields the caller's default,
        // possibly null.
        return settings.getString(params[1], params[2]);
    }

    public String getOnlineSetting(Context context, DcSQLiteDatabase db, String method, String[] params)
    {
        String applicationId = params[0];
        String confKey = params[1];
        String confValue = params[2];
        Map<String, String> map = db.findOne(DcSqlFactory.getSql("dc_sql_select_dc_e_app_config_by_application_id_and_conf_key"), new String[]
        { applicationId, confKey });
        // A found row skips the network entirely, so once a value is cached this method never asks
        // the server for it again.
        if (map != null && map.size() > 0)
        {
            confValue = map.get("conf_value");
        } else
        {
            RestTemplate restTemplate = new RestTemplate(true);
            // This hand-built body leaves its keys unquoted and is handed whole to
            // ReqFactory.createRequest before sending.
            String body = "{"
                    + "applicationId:\"" + applicationId + "\",confKey:\"" + confKey + "\""
                    + "}";
            String enBody = ReqFactory.createRequest(body);
            String url = UrlUtil.getDcApiUrl("http", "urlGetAppConfValue");
            // The encoded body travels as the URI template variable {data}, which RestTemplate
            // expands and URL-encodes from the third getForObject argument.
            url += "?data={data}";
            url = url.trim();

            String retStr = restTemplate.getForObject(url, String.class, enBody);
            JSONObject json = JSONObject.parseObject(retStr);
            if (json != null && json.getInteger("ret") == 0)
            {
                String tmpConfValue = json.getJSONObject("data").getString("confValue");
                // Empty and literal "null" answers count as no value, so the caller's default from
                // params[2] is returned and nothing is cached.
                if (tmpConfValue != null && !tmpConfValue.equals("") && !tmpConfValue.equals("null"))
                {
                    confValue = tmpConfValue;
                    // Deleting before inserting keeps at most one stored row per application id
                    // and key pair, so the next call is answered by the local lookup above.
                    db.execSQL(DcSqlFactory.getSql("dc_sql_delete_dc_e_app_config"), new String[]
                    { applicationId, confKey });
                    db.execSQL(DcSqlFactory.getSql("dc_sql_insert_dc_e_app_config"), new String[]
                    { applicationId, confKey, confValue });
                }
            }
        }
        return confValue;
    }
}
