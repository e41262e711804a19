/*
 * Holds one set of current weather readings as strings. Temperature, humidity, wind power and
 * release time are stored as given, while the wind direction code is converted to display text
 * once, at construction, by the wind-direction lookup.
 */
package com.symeza.dc.weather;

public class MOPCurrentObserve {
	/**
	 * 气温c
	 */
	private String temper = null;
	/**
	 * 湿度百分比
	 */
	private String humidity = null;
	/**
	 * 风力
	 */
	private String windPower = null;
	/**
	 * 风力方向
	 */
	private String windDirection = null;
	/**
	 * 上报时间
	 */
	private String releaseTime = null;
	
	public MOPCurrentObserve(String _temper,String _humidity,String _windPower,
			String _directionCode,String _releaseTime){
		this.temper = _temper;
		this.humidity = _humidity;
		this.windPower = _windPower;
		this.releaseTime = _releaseTime;
		// An unknown, empty or malformed direction code leaves windDirection null, so
		// getWindDirection can return null.
		this.windDirection = DecompileCodeUtils.decompileWindDirectionCode(_directionCode);
	}

	public String getTemperature(){
		return this.temper;
	}
	
	public String getHumidity(){
		return this.humidity;
	}
	
	public String getWindPower(){
		return this.windPower;
	}
	
	public String getWindDirection(){
		return this.windDirection;
	}
	
	public String getReleaseTime(){
		return this.releaseTime;
	}
}
