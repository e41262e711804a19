/*
 * Turns numeric code strings into app resources: one method maps a weather code to a background
 * Drawable, and three map weather, wind power and wind direction codes to strings. Every method
 * takes the same steps: null or empty input returns null, the text is parsed with Integer.valueOf,
 * a failed parse leaves the code at -1 so null is returned, and a switch fetches the resource
 * through the application context from ApplicationExt. A code with no case also yields null, so
 * callers must handle null for unknown, malformed or missing input. No state is kept between
 * calls.
 */
package com.symeza.dc.weather;

import android.graphics.drawable.Drawable;

import com.symeza.dc.R;
import com.symeza.dc.app.ApplicationExt;

public class DecompileCodeUtils {
	
	/**
	 * Several codes share one drawable: 0, 1 and 2 each get their own, 4 and 5 both give
	 * bg_thundery, and 3, 6 to 12, 19 and 21 to 25 all give bg_rainy; 13 to 18, 20 and anything
	 * above 25 have no case and return null.
	 */
	public static Drawable decompileWeatherCodeToImage(String _code){
		
		Drawable icon = null;
		// -1 marks "no usable code", and it is checked again after parsing, so the input "-1"
		// returns null just like unparsable text.
		int code = -1;
		
		if(_code == null || "".equals(_code)) return icon;
		
		try {
			
			// Integer.valueOf accepts only an optional sign and decimal digits, so text such as
			// "3.0", " 3" or "rain" throws NumberFormatException.
			code = Integer.valueOf(_code);
			
		} catch (Exception e) {
			
			// The exception is only printed; execution continues with code still -1, which the
			// next check turns into a null result.
			e.printStackTrace();
		}
		
		if(code == -1) return icon;
		
		switch (code) {
		case 0:
			// Every case fetches the resource again through the context returned by
			// ApplicationExt.getInstance(), so that instance and its context must be available
			// whenever this runs.
			icon = (ApplicationExt.getInstance().getAppContext()).getResources().getDrawable(R.drawable.bg_sunny);
			break;
		case 1:
			icon = (ApplicationExt.getInstance().getAppContext()).getResources().getDrawable(R.drawable.bg_cloudy);
			break;
		case 2:
			icon = (ApplicationExt.getInstance().getAppContext()).getResources().getDrawable(R.drawable.bg_overcast);
			break;
		case 3:
			icon = (ApplicationExt.getInstance().getAppContext()).getResources().getDrawable(R.drawable.bg_rainy);
			break;
		case 4:
			icon = (ApplicationExt.getInstance().getAppContext()).getResources().getDrawable(R.drawable.bg_thundery);
			break;
		case 5:
			icon = (ApplicationExt.getInstance().getAppContext()).getResources().getDrawable(R.drawable.bg_thundery);
			break;
		case 6:
			icon = (ApplicationExt.getInstance().getAppContext()).getResources().getDrawable(R.drawable.bg_rainy);
			break;
		case 7:
			icon = (ApplicationExt.getInstance().getAppContext()).getResources().getDrawable(R.drawable.bg_rainy);
			break;
		case 8:
			icon = (ApplicationExt.getInstance().getAppContext()).getResources().getDrawable(R.drawable.bg_rainy);
			break;
		case 9:
			icon = (ApplicationExt.getInstance().getAppContext()).getResources().getDrawable(R.drawable.bg_rainy);
			break;
		case 10:
			icon = (ApplicationExt.getInstance().getAppContext()).getResources().getDrawable(R.drawable.bg_rainy);
			break;
		case 11:
			icon = (ApplicationExt.getInstance().getAppContext()).getResources().getDrawable(R.drawable.bg_rainy);
			break;
		case 12:
			icon = (ApplicationExt.getInstance().getAppContext()).getResources().getDrawable(R.drawable.bg_rainy);
			break;
		case 19:
			icon = (ApplicationExt.getInstance().getAppContext()).getResources().getDrawable(R.drawable.bg_rainy);
			break;
		case 21:
			icon = (ApplicationExt.getInstance().getAppContext()).getResources().getDrawable(R.drawable.bg_rainy);
			break;
		case 22:
			icon = (ApplicationExt.getInstance().getAppContext()).getResources().getDrawable(R.drawable.bg_rainy);
			break;
		case 23:
			icon = (ApplicationExt.getInstance().getAppContext()).getResources().getDrawable(R.drawable.bg_rainy);
			break;
		case 24:
			icon = (ApplicationExt.getInstance().getAppContext()).getResources().getDrawable(R.drawable.bg_rainy);
			break;
		case 25:
			icon = (ApplicationExt.getInstance().getAppContext()).getResources().getDrawable(R.drawable.bg_rainy);
			break;
		// Unlisted codes, including negative ones other than -1, leave icon null.
		default:
			break;
		}
		
		
		return icon;
	}
	
	/**
	 * 天气现象
	 */
	public static String decompileWeatherCode(String _code){
		
		// Handles codes 0 to 31 plus 53 and 99, each with its own string resource named after the
		// number; 32 to 52, 54 to 98, negatives and larger values return null.
		String status = null;
		int code = -1;
		
		if(_code == null || "".equals(_code)) return status;
		
		try {
			
			// Parsing and the -1 check behave exactly as in the drawable lookup, so " 7" or "7a"
			// yields null instead of a status.
			code = Integer.valueOf(_code);
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		if(code == -1) return status;
		
		switch (code) {
		case 0:
			status = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_status_0);
			break;
		case 1:
			status = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_status_1);
			break;
		case 2:
			status = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_status_2);
			break;
		case 3:
			status = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_status_3);
			break;
		case 4:
			status = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_status_4);
			break;
		case 5:
			status = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_status_5);
			break;
		case 6:
			status = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_status_6);
			break;
		case 7:
			status = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_status_7);
			break;
		case 8:
			status = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_status_8);
			break;
		case 9:
			status = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_status_9);
			break;
		case 10:
			status = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_status_10);
			break;
		case 11:
			status = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_status_11);
			break;
		case 12:
			status = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_status_12);
			break;
		case 13:
			status = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_status_13);
			break;
		case 14:
			status = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_status_14);
			break;
		case 15:
			status = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_status_15);
			break;
		case 16:
			status = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_status_16);
			break;
		case 17:
			status = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_status_17);
			break;
		case 18:
			status = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_status_18);
			break;
		case 19:
			status = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_status_19);
			break;
		case 20:
			status = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_status_20);
			break;
		case 21:
			status = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_status_21);
			break;
		case 22:
			status = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_status_22);
			break;
		case 23:
			status = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_status_23);
			break;
		case 24:
			status = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_status_24);
			break;
		case 25:
			status = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_status_25);
			break;
		case 26:
			status = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_status_26);
			break;
		case 27:
			status = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_status_27);
			break;
		case 28:
			status = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_status_28);
			break;
		case 29:
			status = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_status_29);
			break;
		case 30:
			status = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_status_30);
			break;
		case 31:
			status = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_status_31);
			break;
		case 53:
			status = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_status_53);
			break;
		case 99:
			status = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_status_99);
			break;
		// Any code outside 0 to 31, 53 and 99 ends here with status still null.
		default:
			break;
		}
		
		return status;
	}
	
	/**
	 * 风力大小
	 */
	public static String decompileWindPowerCode(String _code){
		// Codes 0 to 9 map to weather_wind_power_0 through weather_wind_power_9; 10 and above,
		// negatives, and malformed text return null.
		String wind = null;
		int code = -1;
		
		if(_code == null || "".equals(_code)) return wind;
		
		try {
			
			code = Integer.valueOf(_code);
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		// Reached with -1 either from the literal input "-1" or from a failed parse.
		if(code == -1) return wind;
		
		switch (code) {
		case 0:
			wind = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_wind_power_0);
			break;
		case 1:
			wind = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_wind_power_1);
			break;
		case 2:
			wind = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_wind_power_2);
			break;
		case 3:
			wind = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_wind_power_3);
			break;
		case 4:
			wind = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_wind_power_4);
			break;
		case 5:
			wind = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_wind_power_5);
			break;
		case 6:
			wind = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_wind_power_6);
			break;
		case 7:
			wind = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_wind_power_7);
			break;
		case 8:
			wind = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_wind_power_8);
			break;
		case 9:
			wind = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_wind_power_9);
			break;
		default:
			break;
		}
		
		return wind;
	}
	
	/**
	 * 风力方向
	 */
	public static String decompileWindDirectionCode(String _code){
		
		// Codes 0 to 9 map to weather_wind_direction_0 through weather_wind_direction_9;
		// MOPCurrentObserve calls this to turn its direction code into display text.
		String direction = null;
		int code = -1;
		
		// A null or empty direction code passed to MOPCurrentObserve ends here, leaving that
		// object's direction null.
		if(_code == null || "".equals(_code)) return direction;
		
		try {
			
			code = Integer.valueOf(_code);
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		if(code == -1) return direction;
		
		switch (code) {
		case 0:
			direction = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_wind_direction_0);
			break;
		case 1:
			direction = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_wind_direction_1);
			break;
		case 2:
			direction = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_wind_direction_2);
			break;
		case 3:
			direction = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_wind_direction_3);
			break;
		case 4:
			direction = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_wind_direction_4);
			break;
		case 5:
			direction = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_wind_direction_5);
			break;
		case 6:
			direction = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_wind_direction_6);
			break;
		case 7:
			direction = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_wind_direction_7);
			break;
		case 8:
			direction = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_wind_direction_8);
			break;
		case 9:
			direction = (ApplicationExt.getInstance().getAppContext()).getResources().getString(R.string.weather_wind_direction_9);
			break;
		// A two-digit or larger direction code has no case and returns null.
		default:
			break;
		}
		
		return direction;
	}
	
}
