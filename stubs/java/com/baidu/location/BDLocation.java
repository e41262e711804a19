// Stand-in for the Baidu location SDK's BDLocation (outside device/location service):
// one location fix as LocationClient reports it.
package com.baidu.location;

public class BDLocation {

	/** A fix from the network (the only type the app accepts). */
	public static final int TypeNetWorkLocation = 161;

	/** No fix could be had (the stand-in's setting holds no city). */
	static final int TypeFailed = 167;

	private final int locType;

	private final String city;

	BDLocation(int locType, String city) {
		this.locType = locType;
		this.city = city;
	}

	public int getLocType() {
		return locType;
	}

	public String getCity() {
		return city;
	}
}
