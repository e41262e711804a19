/*
 * Builds a per-device UUID string from the telephony device id, the SIM serial and the Android ID,
 * logging each input at verbose level.
 */
package com.gardavex.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.UUID;

/**
 * 获取设备唯一识别码
 *
 */
public class DeviceUUIDUtil
{
    public static String process(Context context)
    {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;

        // Concatenating with "" turns a null result into the text "null", so hashCode below never
        // sees null and a missing value still gives a fixed hash.
        tmDevice = "" + tm.getDeviceId();

        Log.v("DeviceUUIDUtil", "tmDevice-->" + tmDevice);

        tmSerial = "" + tm.getSimSerialNumber();

        Log.v("DeviceUUIDUtil", "tmSerial-->" + tmSerial);

        androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        Log.v("DeviceUUIDUtil", "androidId-->" + androidId);

        // The Android ID hash fills the high 64 bits; the device id hash is shifted into the top
        // of the low 64 bits and OR'd with the SIM serial hash. The same three inputs therefore
        // always give the same UUID, while a different SIM changes it.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32
                                                                      | tmSerial.hashCode()));

        String deviceId = deviceUuid.toString();

        Log.v("DeviceUUIDUtil", "deviceId-->" + deviceId);

        return deviceId;
    }
}
