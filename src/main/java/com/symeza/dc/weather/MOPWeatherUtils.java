/*
 * Finds the device's city, fetches its weather and reports the outcome to a Handler. The
 * constructor registers a listener on the given LocationClient and starts it. The first
 * network-type fix gives a city name, which is cut at "市" and looked up in the citycode.txt asset
 * to get an area id; two background tasks then request forecast and observation JSON. Each result
 * is parsed into three MOPForecast objects or one MOPCurrentObserve. MESSAGE_REFRESH_WEATHER is
 * sent once both have parsed, and MESSAGE_REFRESH_WEATHER_ERROR on a failure.
 */
package com.symeza.dc.weather;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.symeza.dc.app.ApplicationExt;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MOPWeatherUtils {
	private static final String tag = "MOPWeatherUtils";
	private Handler mHandler = null;
	/**
	 * Static, so it is shared by all instances and holds the context of the most recently built
	 * one; getIdViaCityName reads the assets through it.
	 */
	private static Context mContext = null;
	
	/**
	 * 天气数据获取结果状态
	 */
	public static final int MESSAGE_REFRESH_WEATHER = 0x6f;//天气数据获取成功
	public static final int MESSAGE_REFRESH_WEATHER_ERROR = 0x70;//天气数据错误
	
	/**
	 * Set only after a successful parse and never cleared; both flags must be true before the
	 * success message goes out.
	 */
	private boolean isObsInit = false;
	private boolean isForeInit = false;
	
	private MOPForecast todayForecast;
	private MOPForecast tomorrowForecast;
	private MOPForecast afterTomorrowForecast;
	private MOPCurrentObserve currentObserve;
	/**
	 * Null when the city has no matching line in citycode.txt.
	 */
	public String aredId;
	public String cityName;
	private LocationClient mLocationClient=null;
	
	public static final int TYPE_INT_FORECAST = 0x71;
	public static final int TYPE_INT_OBSERVE = 0x72;
	public static final int TYPE_INT_INDEX = 0x73;
	public static final String TYPE_FORECAST = "forecast3d";
	public static final String TYPE_OBSERVE = "observe";
	public static final String TYPE_INDEX = "index";
	private MyLocationListener myLocationListener;

	/**
	 * 获取天气数据构造器
	 */
	public MOPWeatherUtils(Handler handler, Context context,LocationClient locationClient) {
		mHandler = handler;
		mContext = context;
		mLocationClient = locationClient;
		// Location starts at once, so the handler can receive messages any time after construction
		// returns.
		initWeatherByLocation();
	}
	
	public void initWeatherByLocation(){
		initCityByLocation();
	}
	
	/**
	 * 方法名：	initCityByLocation
	 * @see		注册定位监听器，设置定位参数并启动定位
	 */
	private void initCityByLocation(){
		myLocationListener = new MyLocationListener(); 
		mLocationClient.registerLocationListener(myLocationListener);

		LocationClientOption option = InitLocalOption();
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	

	/**
	 * 方法名：	InitLocalOption
	 * 返回对象：	LocationClientOption
	 * @see		设置百度定位SDK参数
	 * @see		定位模式：				Hight_Accuracy（高精度）
	 * @see		坐标系：				gcj02
	 * @see		返回地址信息：			true
	 * @see		定位时间间隔：			3000
	 */
	private LocationClientOption InitLocalOption() {
		LocationClientOption option = new LocationClientOption();  
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); 
        option.setCoorType("gcj02");
        // Fixes keep arriving every 3000 ms until onReceiveLocation stops the client.
        option.setScanSpan(3000);
        option.setIsNeedAddress(true);
		return option;
	}
	
	/**
	 * 类名： 		MyLocationListener
	 * @see		实现BDLocationListener实例对象方法
	 * @see		调用BDLocation实例对象的getCity方法获取当前城市
	 * @see 	调用LocationClient实例对象的stop方法关闭该Listener
	 * @see 	调用stopListener方法
	 */
	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only network-based fixes are used. Other fix types are ignored and the client keeps
			// running, so no weather is fetched until one of these arrives.
			if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				cityName = location.getCity();
				// Stopping here ends the repeated fixes, so the lookup and the weather requests
				// run once per construction.
				mLocationClient.stop();
				stopListener();
			}
		}
	}
	
	/**
	 * 方法名：		stopListener
	 * @see		关闭Listener
	 */
	private void stopListener(){
		if (cityName != null) {
			// Keeps the text before the first "市", so "北京市" becomes "北京"; getIdViaCityName also
			// accepts the name with "市" appended.
			String city = cityName.split("市")[0];
			aredId = getIdViaCityName(city);
			Log.i(tag, "Location：city="+ city + " ,id="+ aredId);
			initWeatherData();
		}
	}

	/**
	 * 方法名：	initWeatherData
	 * @see		获取城市天气数据
	 */
	private void initWeatherData() {
		// The two tasks run independently and may finish in either order, which is why the success
		// check runs in each onPostExecute.
		new ResetWeatherTask(TYPE_INT_FORECAST).execute(SmartWeatherUrlUtil.getInterfaceURL(aredId, TYPE_FORECAST));
		new ResetWeatherTask(TYPE_INT_OBSERVE).execute(SmartWeatherUrlUtil.getInterfaceURL(aredId, TYPE_OBSERVE));
	}

	/**
	 * 方法名：	initData
	 * @see		解析天气数据
	 * @see 	若解析天气数据失败或数据源出错，则记录错误日志并发送错误消息
	 * @param 	weathertype是天气的类型
	 * @param 	jsonResult是解析出来的天气内容
	 */
	private void initData(int weathertype,String jsonResult){
		JSONObject weatherObject = null;
		try {
			weatherObject = new JSONObject(jsonResult);
			switch(weathertype){
			case TYPE_INT_FORECAST:
				// The forecast JSON is read as object "f", holding release time "f0" and the day
				// array "f1", plus object "c", whose "c15" is the elevation passed to every day.
				JSONObject forecastinfo = new JSONObject(weatherObject.getString("f"));
				JSONArray weatherArray = forecastinfo.getJSONArray("f1");
				String releaseTime = forecastinfo.getString("f0");
				JSONObject jsonElevation = new JSONObject(weatherObject.getString("c"));
				String elevation = jsonElevation.getString("c15");//获取海拔高度
				
				for (int i = 0; i < weatherArray.length(); i++) {
					JSONObject dayinfo = weatherArray.getJSONObject(i);
					
					// Array entries 0, 1 and 2 fill today, tomorrow and the day after; further
					// entries are ignored, and a shorter array leaves the later days as they were.
					// Keys fa to fi map in order to the day and night weather codes, temperatures,
					// wind-direction codes, wind-power codes and the sun-light string.
					switch (i) {
					case 0:
						todayForecast = new MOPForecast(releaseTime,dayinfo.getString("fa"),dayinfo.getString("fb"),
								dayinfo.getString("fc"),dayinfo.getString("fd"),dayinfo.getString("fe"),dayinfo.getString("ff"),
								dayinfo.getString("fg"),dayinfo.getString("fh"),dayinfo.getString("fi"),elevation);
						break;
						
					case 1:
						tomorrowForecast = new MOPForecast(releaseTime,dayinfo.getString("fa"),dayinfo.getString("fb"),
								dayinfo.getString("fc"),dayinfo.getString("fd"),dayinfo.getString("fe"),dayinfo.getString("ff"),
								dayinfo.getString("fg"),dayinfo.getString("fh"),dayinfo.getString("fi"),elevation);
						break;
						
					case 2:
						afterTomorrowForecast = new MOPForecast(releaseTime,dayinfo.getString("fa"),dayinfo.getString("fb"),
								dayinfo.getString("fc"),dayinfo.getString("fd"),dayinfo.getString("fe"),dayinfo.getString("ff"),
								dayinfo.getString("fg"),dayinfo.getString("fh"),dayinfo.getString("fi"),elevation);
						break;
					}

				}
				// Reached only after every entry has parsed; a failure part way leaves the earlier
				// days replaced but the flag unchanged.
				isForeInit = true;
				break;
				
			case TYPE_INT_OBSERVE:
				JSONObject observeinfo = new JSONObject(weatherObject.getString("l"));
				
				currentObserve = new MOPCurrentObserve(observeinfo.getString("l1"),observeinfo.getString("l2"),
						observeinfo.getString("l3"),observeinfo.getString("l4"),observeinfo.getString("l7"));
				isObsInit = true;
				break;
			
			case TYPE_INT_INDEX:
				
				break;
				}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(tag, "parse weather json error! my the json data has changed weathertype="+weathertype);
			mHandler.sendEmptyMessage(MESSAGE_REFRESH_WEATHER_ERROR);
		}catch (Exception e){
			e.printStackTrace();
			Log.e(tag, "parse weather json error! my the json data has changed weathertype="+weathertype);
			mHandler.sendEmptyMessage(MESSAGE_REFRESH_WEATHER_ERROR);
		}
	}
	
	public MOPCurrentObserve getCurrentObserve(){
		return currentObserve;
		
	}
	
	public MOPForecast getTodayForecast(){
		return todayForecast;
		
	}
	
	public MOPForecast getTomorrowForecast(){
		return tomorrowForecast;
		
	}
	
	public MOPForecast getAfterTomorrowForecast(){
		return afterTomorrowForecast;
	}
	
	/**
	 * 后台请求天气接口并解析返回的数据
	 */
	class ResetWeatherTask extends AsyncTask<String, Integer, String> {
		String city = null;
		String cityId = null;
		int mType = 0;

		ResetWeatherTask(int type) {
			mType = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// When the result is null or "data error", the error is sent here and initData is
			// skipped; a result that fails to parse sends the error from initData. Either way the
			// flags keep their old values.
			if("data error".equals(result)||result == null){
				//提示数据存在问题
				mHandler.sendEmptyMessage(MESSAGE_REFRESH_WEATHER_ERROR);
			} else {
				initData(mType,result);
			}
			//如果init成功，则发送成功消息
			if(isObsInit&&isForeInit){
				Log.i(tag, "get weather info successfuly");
				mHandler.sendEmptyMessage(MESSAGE_REFRESH_WEATHER);
			}
		}

		/**
		 * Returns the body only for HTTP 200; any other status or any exception leaves it null,
		 * which onPostExecute reports as an error.
		 */
		@Override
		protected String doInBackground(String... weatherurl) {
			String jsonResult = null;
			Log.i(tag, "weather url="+weatherurl[0]);
			HttpGet request = new HttpGet(weatherurl[0]);
			try {
				HttpResponse response = ApplicationExt.getClient().execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					jsonResult = EntityUtils.toString(response.getEntity(),"UTF-8");
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
			}catch (Exception e){
				e.printStackTrace();
			}
			return jsonResult;
		}

	}
	
	/**
	 * 方法名：	getIdViaCityName
	 * @see		通过asset中citycode.txt文件输出city对应的id
	 * @return	返回对应城市id
	 * @param 	city 需要获取id的city
	 */
	private String getIdViaCityName(String city) {
		// Each asset line is read as "id=name". Lines that do not split into exactly two parts, or
		// that have an empty name, are skipped. The first line whose name equals city, or city
		// plus "市", wins: "123=北京市" gives "123" for "北京".
		String cityId = null;

		if (city == null || "".equals(city)) {
			return cityId;
		}
		
		BufferedReader bufReader = null;
		try {
			// No charset is given, so the file is decoded with the platform default charset.
			InputStreamReader inReader = new InputStreamReader(mContext.getResources().getAssets().open("citycode.txt"));
			bufReader = new BufferedReader(inReader);
			do {
				String codeLine = bufReader.readLine();

				if (codeLine == null) {
					break;
				}

				String[] cityRow = codeLine.split("=");
				if (cityRow.length != 2 || cityRow[1] == null || "".equals(cityRow[1])) {
					continue;
				}
				if (city.equals(cityRow[1]) || (city + "市").equals(cityRow[1])) {
					cityId = cityRow[0];
					break;
				}
			} while (true);
		} catch (IOException e) {
			// Read failures are reported to analytics, and the method returns null, or the id if
			// one was already found.
			MobclickAgent.reportError(ApplicationExt.getInstance().getAppContext(), "getIdViaCityName  error! city ="+city);
			e.printStackTrace();
		}catch (Exception e){
			MobclickAgent.reportError(ApplicationExt.getInstance().getAppContext(), "getIdViaCityName  error! city ="+city);
			e.printStackTrace();
		}finally{
			// Closing in finally releases the asset stream whether the loop matched, ran out or
			// threw; a failing close is ignored.
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException e) {
				}
			}
		}
		return cityId;
	}
}
