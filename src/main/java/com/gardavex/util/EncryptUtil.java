/*
 * Thin wrappers over the native text encode and decode routines; encode also writes its output to
 * the debug log under the "dcloud" tag.
 */
package com.gardavex.util;

import android.util.Log;

import com.gardavex.jni.DcNative;

public class EncryptUtil
{
    public static String encode(String str)
    {
        String _str = DcNative.dcTextEncode(str);
        Log.d("dcloud", "EncryptUtil.encode after->" + _str);
        return _str;
    }

    public static String decode(String str)
    {
        return DcNative.dcTextDecode(str);
    }
}
