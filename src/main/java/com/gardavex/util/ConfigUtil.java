/*
 * Static helpers that read configuration through the native ini reader and resources through the
 * core service singleton.
 */
package com.gardavex.util;

import com.gardavex.jni.DcNative;
import com.gardavex.service.DcCoreService;

import java.io.UnsupportedEncodingException;

public class ConfigUtil
{
    public static String get(String key, String defValue)
    {
        String value = defValue;
        try
        {
            String confValue = DcNative.dcIniGetConf(key, defValue);
            // The text is encoded to UTF-8 bytes and decoded back with the platform default
            // charset, which is UTF-8 on Android; defValue is returned only if that encoding is
            // rejected.
            value = new String(confValue.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return value;
    }

    public static String getResource(String path)
    {
        return DcCoreService.getInstance().getResource(path);
    }
}
