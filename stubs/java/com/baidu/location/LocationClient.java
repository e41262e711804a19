// Stand-in for the Baidu location SDK's LocationClient (outside device/location service).
// It reports the location held in conf.properties: location.city (the city name, as the device
// would report it) and location.type (the fix type, TypeNetWorkLocation by default). An empty
// city gives a failed fix. Fixes are posted on the main looper after start(), again every
// scan span (when it is 1000 ms or more), until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gardavex.ConfUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	private LocationClientOption option = new LocationClientOption();

	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = readLocation();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	/**
	 * The context is ignored here, whereas the SDK's client needs it to bind its location service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(deliver);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	private static BDLocation readLocation() {
		String city = ConfUtil.get("location.city", "").trim();
		if (city.length() == 0) {
			return new BDLocation(BDLocation.TypeFailed, null);
		}
		int type = Integer.parseInt(ConfUtil.get("location.type", String.valueOf(BDLocation.TypeNetWorkLocation)).trim());
		return new BDLocation(type, city);
	}
}
