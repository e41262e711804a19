/*
 * Fetches notices from the server on an AsyncTask and hands them to a caller's Handler. The
 * constructor picks the top-three URL or the paged all-notices URL from the code and starts the
 * download at once. The task parses data.list into notices and data.totalCount into a field. Back
 * on the UI thread, it sends REFRESH_NOTICE_BOARD with the total in arg1 and the list in obj. An
 * empty result, including every failure, sends no message.
 */
package com.symeza.dc.notice;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.symeza.config.MOPConfig;
import com.symeza.dc.app.ApplicationExt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MOPNoticeBoard
{
	public static final String tag = "MOPNoticeBoard";
	public static final String NOTICE_URL_TOP_THREE = MOPConfig.SERVER_IP_ADDR + "/cms/cmsContentTop3";
	public static final String NOTICE_URL_ALL = MOPConfig.SERVER_IP_ADDR + "/cms/cmsContentAll?";

	private Handler mHandler;
	public static final int REFRESH_NOTICE_BOARD = 10;

	public static final int CODE_GET_TOP_THREE = 11; //显示公告三行
	public static final int CODE_GET_ALL = 12; //显示所有公告


	private int showLimit = 20; //默认获取20条
	private int lineNumbers = 0; //默认start=0
    private int nTotalAccount = 0;
	public MOPNoticeBoard(int code, Handler handler)
	{
		mHandler = handler;
		String nUrl;
		if (code == CODE_GET_TOP_THREE) {
			nUrl = NOTICE_URL_TOP_THREE;
		} else {
			// Any code other than CODE_GET_TOP_THREE lands here; with the field defaults the query
			// ends in start=0&limit=20&contentName.
			nUrl = NOTICE_URL_ALL + "start=" + lineNumbers + "&limit=" + showLimit + "&contentName";
		}
		new NoticeObtainTask().execute(nUrl);
	}

	class NoticeObtainTask extends AsyncTask<String, Integer, List<MOPNotice>>
	{
		@Override
		protected void onPostExecute(List<MOPNotice> result) {
			Log.i(tag, "notice list size:" + result.size());
			if(result.size() != 0){
				Message msg = mHandler.obtainMessage();
				msg.what = REFRESH_NOTICE_BOARD;
				// arg1 is the server's totalCount, which can be larger than this page; for
				// example, 45 notices give a 20-item list with arg1 = 45.
				msg.arg1 = nTotalAccount;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}

		@Override
		protected List<MOPNotice> doInBackground(String... urls)
		{
			List<MOPNotice> noitceList = new ArrayList<MOPNotice>();
			HttpGet request = new HttpGet(urls[0]);
			String result = null;

			try
			{
				HttpResponse response = ApplicationExt.getClient().execute(request);
				// For a non-200 status, result stays null, so the parsing below fails and the
				// catch-all path returns an empty list.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				}

				JSONObject noticeData = new JSONObject(result).getJSONObject("data");
				JSONArray noticeArray = noticeData.getJSONArray("list");
				nTotalAccount = noticeData.getInt("totalCount");
				
				for(int i=0; i <noticeArray.length(); i++){
					JSONObject json = noticeArray.getJSONObject(i);
					// Every entry needs contentId, contentName and updateTime; a missing field or
					// a non-numeric updateTime throws and discards the whole page.
					MOPNotice notice = new MOPNotice(json.getInt("contentId"), json.getString("contentName"), json.getString("updateTime"));
					noitceList.add(notice);
				}
				return noitceList;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
			noitceList.clear(); // 出错时不显示残缺的列表
			return noitceList;
		}

	}
}
