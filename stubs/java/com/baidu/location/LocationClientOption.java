// Stand-in for the Baidu location SDK's LocationClientOption (outside device/location service):
// the options LocationClient is started with.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	/**
	 * LocationClient reads only scanSpan; the SDK's client applies these other settings too.
	 */
	LocationMode locationMode = LocationMode.Hight_Accuracy;

	String coorType;

	/** Time between fixes in ms; under 1000 only one fix is reported. */
	int scanSpan;

	boolean isNeedAddress;

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
