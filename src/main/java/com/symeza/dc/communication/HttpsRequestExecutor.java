/*
 * Sends HTTPS POST requests with Basic authentication and device headers: postRun parses the
 * response body into a JSONObject, and postDownLoad streams the body into a file under the
 * external storage path. Both build the Authorization value through getBasicString into the static
 * BasicString right before setting the header. Both report every failure as a return value, null
 * or -1, rather than throwing.
 */
package com.symeza.dc.communication;

import android.util.Log;

import com.symeza.dc.utils.Base64EncryptUtil;
import com.symeza.dc.utils.FileUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class HttpsRequestExecutor {
	private static final String LOG = "https";
	/**
	 * Rewritten on every request and read right after, so it only holds the latest credentials.
	 */
	private static String BasicString;
	// 获取BasicString字符串
	private static void getBasicString(String username,String password){
		String s = new String(username+":"+password);
		// getBytes uses the platform default charset, so non-ASCII credentials encode according to
		// the device.
		BasicString = "Basic "+Base64EncryptUtil.encode(s.getBytes());
	}
	
	/**
	 * 功能：HTTP Post请求，返回Json字符串
	 */
	public static JSONObject postRun(String url_server,String post_parms,String[] Basic) {
		Log.i(LOG, "**********postRun***********post参数:"+post_parms);
		StringBuffer strResponse = new StringBuffer("");
		HttpsURLConnection urlConn = null;
		BufferedReader reader = null;
		try {	
			URL url = new URL(url_server);
			urlConn = (HttpsURLConnection)url.openConnection();
			//post请求必须设置允许输出 设置true就会隐式的将请求方式设置为post方式
			urlConn.setDoOutput(true);		
			urlConn.setDoInput(true);//读入		
			urlConn.setReadTimeout(10*60*1000);//10分钟读取超时
			urlConn.setRequestMethod("POST");
			// 调用 getBasicString方法字符串base64加密
			getBasicString(Basic[0],Basic[1]);
			urlConn.setRequestProperty("deviceId", Basic[2]);
			urlConn.setRequestProperty("deviceType", Basic[3]);
			urlConn.setRequestProperty("Authorization", BasicString); 			
			urlConn.setAllowUserInteraction(false);
			//产生post参数
			BufferedOutputStream out = new BufferedOutputStream(urlConn.getOutputStream());
			OutputStreamWriter writer = new OutputStreamWriter(out,"UTF-8"); 
			writer.write(post_parms ); 
			writer.flush();
			writer.close();
			//请求返回JSON结果
			String line = null;
			// InputStreamReader without a charset decodes with the platform default, while the
			// request body is written as UTF-8.
			reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));		
			//服务器返回的消息 
			while (true) {
			   // Lines are joined without separators, which JSON parsing tolerates because
			   // newlines are only whitespace between tokens.
			   line=reader.readLine();
			   if(line==null){
				   break;
			   }
			   strResponse.append(line);
			}
			System.out.print(strResponse.toString());
			if(strResponse != null){
				// A body that is not a JSON object throws JSONException, caught by the general
				// handler below, so the caller gets null.
				return new JSONObject(strResponse.toString());
			}	
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		finally{			
			// Runs after every return above as well, so the reader and connection are always
			// released.
			if(reader!=null) {
			 	try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(urlConn!=null){
				urlConn.disconnect();
			}
		}
		return null;
	}
	
	/**
	 * 功能：HTTP Post请求，返回成功(0)失败(-1)
	 * 
	 */
	public static int postDownLoad(String url_server, String post_parms,
			String[] Basic, String path,String fileName) {
		Log.i(LOG, "**********postDownLoad***********post参数:" + post_parms);
		HttpsURLConnection urlConn = null;
		try {
			URL url = new URL(url_server);
			urlConn = (HttpsURLConnection) url.openConnection();
			// post请求必须设置允许输出 设置true就会隐式的将请求方式设置为post方式
			urlConn.setDoOutput(true);
			urlConn.setDoInput(true);// 读入
			urlConn.setReadTimeout(10 * 60 * 1000);// 10分钟读取超时
			urlConn.setRequestMethod("POST");
			// 调用 getBasicString方法字符串base64加密
			getBasicString(Basic[0], Basic[1]);
			urlConn.setRequestProperty("deviceId", Basic[2]);
			urlConn.setRequestProperty("deviceType", Basic[3]);
			urlConn.setRequestProperty("Authorization", BasicString);
			urlConn.setAllowUserInteraction(false);
			// 产生post参数
			BufferedOutputStream out = new BufferedOutputStream(urlConn
					.getOutputStream());
			OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
			writer.write(post_parms);
			writer.flush();
			writer.close();
			InputStream is = urlConn.getInputStream();
			// The path argument is relative: it is appended to the external storage root from
			// FileUtils.getSDPATH().
			path = FileUtils.getSDPATH() + path;
			// Success depends only on write2SDFromInput returning non-null; a status of 400 or
			// above makes getInputStream throw, which ends in -1.
			if (FileUtils.write2SDFromInput(path, fileName, is) == null) {
				return -1;
			} else {
				return 0;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
	}
}
