/*
 * Builds a device identifier string from the telephony device ID, the SIM serial number and the
 * secure Android ID. The three values are turned into strings, logged, hashed and packed into a
 * UUID, whose text form is returned.
 */
package com.gardavex.pm.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.UUID;

public class DeviceUUIDUtil {
	  public static String process(Context pContext)
	   {
	       final TelephonyManager tm = (TelephonyManager) pContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
	       
	       final String tmDevice, tmSerial, androidId;
	       // Concatenating with "" turns a null result into the text "null", so later hashCode
	       // calls never meet a null.
	       tmDevice = "" + tm.getDeviceId();
	       tmSerial = "" + tm.getSimSerialNumber();
	       androidId = "" + Settings.Secure.getString(pContext.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	       
	       Log.v("DeviceUUIDUtil","tmDevice-->"+tmDevice);
	       Log.v("DeviceUUIDUtil","tmSerial-->"+tmSerial);
	       Log.v("DeviceUUIDUtil","androidId-->"+androidId);
	       
	       // The high 64 bits come from the Android ID hash, and the low bits combine the device
	       // hash shifted up 32 with the serial hash. For example, hashes 1 and 2 give
	       // 0x0000000100000002, so equal inputs always yield the same UUID.
	       UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
	       String deviceId = deviceUuid.toString();
	       Log.v("DeviceUUIDUtil","deviceId-->"+deviceId);
	       return deviceId;
	   }
}
