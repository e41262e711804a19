/*
 * Holds one day's forecast. The constructor stores the raw release time, temperatures and
 * elevation, and turns each weather, wind-direction and wind-power code into stored values through
 * helper calls. It also splits the sun-light string into sunrise and sunset, then decides once
 * whether it is now day or night. The current weather and image are copies of the day or night
 * values picked at that moment, and every getter only returns a field set in the constructor.
 */
package com.symeza.dc.weather;

import android.graphics.drawable.Drawable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MOPForecast{
	
	private String releaseTime = null;//发布时间
	private String dayTemper = null;//白天气温
	private String nightTemper = null;//夜间气温
	private String sunLightTime = null;//日出日落
	private Drawable dayImage = null;//白天图片
	private Drawable nightImage = null;//夜间图片
	
	private String dayWeather = null;//白天天气
	private String nightWeather = null;//夜间天气
	private String dayWindDirection = null;//白天风力方向
	private String nightWindDirection = null;//夜间风力方向
	private String dayWindPower = null;//白天风力级别
	private String nightWindPower = null;//夜间风力级别
	private String sunRiseTime = null;//日出时间
	private String sunSetTime = null;//日落时间
	/**
	 * Stays -1, with currentWeather and currentImage left null, when the sunrise or sunset text
	 * cannot be parsed as HH:mm.
	 */
	private int currentStatus = -1;//0代表白天、1代表夜间
	private String currentWeather = null;//当前天气
	private Drawable currentImage = null;//当前图片
	private String elevation = null;//海拔高度

	
	public MOPForecast(String _releaseTime,String _dayWeatherCode,String _nightWeatherCode,
			String _dayTemper,String _nightTemper,String _dayWindDirectionCode,String _nightWindDirectionCode,
			String _dayWindPowerCode,String _nightWindPowerCode,String _sunLightTime,String _elevation){
		releaseTime = _releaseTime;
		dayImage = DecompileCodeUtils.decompileWeatherCodeToImage(_dayWeatherCode);
		nightImage = DecompileCodeUtils.decompileWeatherCodeToImage(_nightWeatherCode);
		dayWeather = DecompileCodeUtils.decompileWeatherCode(_dayWeatherCode);
		nightWeather = DecompileCodeUtils.decompileWeatherCode(_nightWeatherCode);
		dayTemper = _dayTemper;
		nightTemper = _nightTemper;
		dayWindDirection = DecompileCodeUtils.decompileWindDirectionCode(_dayWindDirectionCode);
		nightWindDirection = DecompileCodeUtils.decompileWindDirectionCode(_nightWindDirectionCode);
		dayWindPower = DecompileCodeUtils.decompileWindPowerCode(_dayWindPowerCode);
		nightWindPower = DecompileCodeUtils.decompileWindPowerCode(_nightWindPowerCode);
		// The sun-light string must hold at least 11 characters: the first five become sunrise,
		// characters 6 to 10 become sunset, and the one at index 5 is skipped. A value starting
		// "05:30" and ending "18:45" gives those two times; a shorter value throws
		// StringIndexOutOfBoundsException out of the constructor.
		sunRiseTime = _sunLightTime.substring(0, 5);
		sunSetTime = _sunLightTime.substring(6, 11);
		elevation = _elevation;
		
		// Formatting the current time as HH:mm and parsing it again drops the date, so all three
		// parsed values fall on the same day and only clock times are compared.
		DateFormat df = new SimpleDateFormat("HH:mm");
		Date date = new Date(System.currentTimeMillis());
		String currentTime = df.format(date);
		
		try {
			
			// It is day only when now is strictly between sunrise and sunset. With 05:30 and
			// 18:45, 12:00 gives day (0), while 18:45 itself or 23:10 gives night (1).
			if(df.parse(currentTime).getTime()<df.parse(sunSetTime).getTime()&&df.parse(currentTime).getTime()>df.parse(sunRiseTime).getTime()){
				currentStatus = 0;
				currentWeather = dayWeather;
				currentImage = dayImage;
			}else{
				currentStatus = 1;
				currentWeather = nightWeather;
				currentImage = nightImage;
			}
		} catch (ParseException e) {
			// A parse failure only prints the trace, and the object is still built with the
			// undecided status.
			e.printStackTrace();
		}
	}
	
	/**
     * 获取海拔高度
     */
    public String getElevation(){
    	return elevation;
    }
    
	/**
	 * 获取当前天气图片
	 * @return
	 */
	public Drawable getCurrenImage(){
		// Fixed at construction, so an object kept past sunset still returns the daytime image.
		return currentImage;
	}
	
	/**
	 * 获取当前天气
	 * @return
	 */
	public String getCurrentWeather(){
		return currentWeather;
	}
	
	/**
	 * 获取当前状态
	 * @return
	 */
	public int getCurrentStatus(){
		return currentStatus;
	}	
		
	
	/**
     * 获取日落时间
     * @return 日落时间
     */
	public String getsunSetTime(){
		return sunSetTime;
	}
	
	/**
     * 获取日出时间
     * @return 日出时间
     */
	public String getsunRiseTime(){
		return sunRiseTime;
	}
	
	/**
     * 获取夜间风力级别
     * @return 夜间的风力
     */
	public String getNightWindPower(){
		return nightWindPower;
	}
	
	/**
     * 获取白天风力级别
     * @return 白天的风力
     */
	public String getDayWindPower(){
		return dayWindPower;
	}
	
	/**
     * 获取夜间风力方向
     * @return 夜间的风力方向
     */
	public String getNightWindDirection(){
		return nightWindDirection;
	}
	
	/**
     * 获取白天风力方向
     * @return 白天风力方向
     */
	public String getDayWindDirection(){
		return dayWindDirection;
	}
	
	/**
	 * 获取当天夜间的天气图标
	 * @return
	 */
	public Drawable getNightImage(){
		return nightImage;
	}
	
	/**
	 * 获取当天白天的天气图标
	 * @return
	 */
	public Drawable getDayImage(){
		return dayImage;
	}
	
	public String getNightWeather(){
		return nightWeather;
	}
	
	public String getDayWeather(){
		return dayWeather;
	}
	
	/**
     * 获取夜间气温
     * @return 夜间温度
     */
	public String getNightTempreature(){
		return nightTemper;
	}
	
	/**
     * 获取白天气温
     * @return 白天温度
     */
	public String getDayTempreature(){
		return dayTemper;
	}
	
	 /**
     * 获取天气发布时间
     * @return 天气发布时间
     */
	public String getReleaseTime(){
		return releaseTime;
	}
	
}
