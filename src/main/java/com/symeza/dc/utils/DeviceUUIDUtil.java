/*
 * Builds a device identifier string from the telephony device id, the SIM serial and the Android
 * ID, logging each input and the result.
 */
package com.symeza.dc.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.symeza.dc.app.ApplicationExt;

import java.util.UUID;

public class DeviceUUIDUtil {
	
	public static String process() {
		final TelephonyManager tm = (TelephonyManager) ApplicationExt.getInstance()
				.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		// Prefixing with an empty string turns a null result into the text "null", so the hashCode
		// calls below always have an object to work on.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(
						ApplicationExt.getInstance().getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);

		Log.v("DeviceUUIDUtil", "tmDevice-->" + tmDevice);
		Log.v("DeviceUUIDUtil", "tmSerial-->" + tmSerial);
		Log.v("DeviceUUIDUtil", "androidId-->" + androidId);
		
		// The Android ID hash fills the high 64 bits. The low 64 bits are the device-id hash
		// shifted left by 32, ORed with the SIM-serial hash. A negative SIM hash is sign-extended
		// and so sets all of the upper 32 bits of that half.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32)
				| tmSerial.hashCode());
		String deviceId = deviceUuid.toString();
		
		Log.v("DeviceUUIDUtil", "deviceId-->" + deviceId);
		return deviceId;
	}
	
}
