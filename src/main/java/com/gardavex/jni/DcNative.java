package com.gardavex.jni;

/**
 * JNI bridge. It loads the native library itself, so a call works whichever class runs first.
 */
public class DcNative {
    static {
        System.loadLibrary("dc_sdk");
    }

    /**
     * @param key
     * @param defValue
     * @return
     */
    public static native String dcIniGetConf(String key,String defValue);

    public static native String dcSetConfigString(String filePath);

    public static native String dcSetLicenseFilePath(String filePath);

    public static native String dcSetLicenseString(String license);

    public static native String dcGetUidToken(String pUid);

    public static native String dcGetServerIPWan();

    public static native String dcGetActiveServer(String pActiveID);

    public static native String dcGetServerIPLan();

    public static native String dcGetServerName();

    public static native String dcGetDBKey(String pUid);

    public static native String dcGetUidFromToken(String pToken);

    //Text
    public static native String dcTextEncode(String pString);

    public static native String dcTextDecode(String pString);

}
