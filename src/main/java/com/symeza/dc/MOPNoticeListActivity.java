/*
 * Shows a paged list of notices fetched as JSON from the server's cms content endpoint, with
 * keyword search and loading of further pages on scroll. Each load runs a new NoticeObtainTask:
 * onPreExecute builds the request URL from curIndex and showLimit, doInBackground fetches and
 * parses one page, and onPostExecute posts that page to mHandler with the refresh code as the
 * message what. On the main thread, the handler either installs a new adapter (first load,
 * pull-down or search) or appends to the list on screen (scroll-up). The fields curIndex,
 * totalContent and hasMoreData are shared by every task and the handler, so each load builds on
 * the values the previous one left.
 */
package com.symeza.dc;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.symeza.config.MOPConfig;
import com.symeza.dc.app.MyApplication;
import com.symeza.dc.notice.MOPNotice;
import com.symeza.dc.notice.MOPNoticeAdapter;
import com.symeza.dc.view.MOPPullToRefreshBase;
import com.symeza.dc.view.MOPPullToRefreshListView;
import com.symeza.dc.widget.MOPProgressDialog;
import com.symeza.dc.widget.MOPToast;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MOPNoticeListActivity extends Activity implements View.OnClickListener {
	private MOPPullToRefreshListView mPullListView;
	private ImageView back;
	private List<MOPNotice> noticeList;
	private MOPNoticeAdapter noticeAdapter;
	private ListView noticeLV;
	private MOPProgressDialog progressDialog;
	private ImageView search;
	private EditText contentSearch;
	/**
	 * Offset of the page to request. onPreExecute resets it to 0 or sets it to the size of the
	 * list on screen, and onPostExecute then advances it by the page size.
	 */
	private int curIndex = 0;
	/**
	 * Page size, sent as the limit parameter.
	 */
	private int showLimit = 20;
	/**
	 * Total count from the last response that parsed this far; a request that fails earlier leaves
	 * the old value.
	 */
	private int totalContent = 0;
	/**
	 * Whether the list may still load more rows; it is passed to the pull view after each load.
	 */
	private boolean hasMoreData = true;
	private int noticeTotalCount;
	private List<MOPNotice> searchList;
	private MOPNoticeAdapter searchAdapter;
	/** keyword of the search results on screen; null while the full list is shown */
	private String searchKey;
	private static final String tag = "MOPNoticeListActivity";
	private static final int CODE_REFRESH_NORMAL = 110;
	private static final int CODE_REFRESH_DOWN = 111;
	private static final int CODE_REFRESH_UP = 112;
	private static final int CODE_REFRESH_SEARCH = 113;

	/**
	 * Created on the main thread, so its messages run there and may touch views. msg.obj is always
	 * the List<MOPNotice> a task returned, which may be empty.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CODE_REFRESH_NORMAL:
				noticeList = (List<MOPNotice>) msg.obj;
				noticeAdapter = new MOPNoticeAdapter(MOPNoticeListActivity.this,
						noticeTotalCount, noticeList);
				noticeLV.setAdapter(noticeAdapter);
				progressDialog.dismiss();
				break;
			case CODE_REFRESH_DOWN:
				// Clearing the box fires afterTextChanged at once, which restores the old
				// full-list adapter and clears searchKey before the new page replaces that adapter
				// below.
				contentSearch.setText("");
				noticeList = (List<MOPNotice>) msg.obj;
				noticeAdapter = new MOPNoticeAdapter(MOPNoticeListActivity.this,
						noticeTotalCount, noticeList);
				noticeLV.setAdapter(noticeAdapter);
				mPullListView.onPullDownRefreshComplete();
				mPullListView.setHasMoreData(hasMoreData);
				MOPToast.makeText(
						MOPNoticeListActivity.this,
						getResources().getString(
								R.string.toast_refresh_notice_complete),
						Toast.LENGTH_SHORT).show();
				break;
			case CODE_REFRESH_UP:
				// Appends to the list on screen (the search results while a search is shown)
				// instead of replacing it, so earlier pages stay on screen.
				for (MOPNotice notice : (List<MOPNotice>) msg.obj) {
					(searchKey != null ? searchList : noticeList).add(notice);
				}
				(searchKey != null ? searchAdapter : noticeAdapter).notifyDataSetChanged();
				mPullListView.onPullUpRefreshComplete();
				mPullListView.setHasMoreData(hasMoreData);
				break;
			case CODE_REFRESH_SEARCH:
				searchList = (List<MOPNotice>) msg.obj;
				// The key is read from the box when the results arrive. Later scroll-up loads pass
				// it on, so they page through the same search.
				searchKey = contentSearch.getText().toString().trim();
				searchAdapter = new MOPNoticeAdapter(
						MOPNoticeListActivity.this, noticeTotalCount,
						searchList);
				noticeLV.setAdapter(searchAdapter);
				mPullListView.setHasMoreData(hasMoreData);
				progressDialog.dismiss();
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.notice_list_activity_layout);
		initViews();
		registerListener();
		// The first load shows the progress dialog and fills the full list.
		new NoticeObtainTask(CODE_REFRESH_NORMAL, null).execute();
	}

	private void registerListener() {
		contentSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// an emptied search box restores the full list
				if ("".equals(s) || s.length() == 0 || s == null) {
					noticeLV.setAdapter(noticeAdapter);
					searchKey = null;
					// The full list is treated as having more rows again, because paging through
					// search results may have set hasMoreData to false.
					mPullListView.setHasMoreData(true);
				}
			}
		});
		mPullListView
				.setOnRefreshListener(new MOPPullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							MOPPullToRefreshBase<ListView> refreshView) {
						new NoticeObtainTask(CODE_REFRESH_DOWN, null).execute();
					}

					@Override
					public void onPullUpToRefresh(
							MOPPullToRefreshBase<ListView> refreshView) {
						// While search results are shown, searchKey carries the keyword so the
						// next page comes from the same search; otherwise it is null and the full
						// list is paged.
						new NoticeObtainTask(CODE_REFRESH_UP, searchKey).execute();
					}
				});
		back.setOnClickListener(this);
		search.setOnClickListener(this);
		mPullListView.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initViews() {
		mPullListView = (MOPPullToRefreshListView) findViewById(R.id.notice_view);
		back = (ImageView) findViewById(R.id.back);
		search = (ImageView) findViewById(R.id.search);
		contentSearch = (EditText) findViewById(R.id.search_content);
		// Only scroll loading is enabled here; pull-down and pull-up gestures are turned off.
		mPullListView.setPullRefreshEnabled(false);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		noticeLV = mPullListView.getRefreshableView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MOPNoticeListActivity.this.finish();
			break;
		case R.id.search:
			// Empty or whitespace-only input starts no search.
			String searchStr = contentSearch.getText().toString().trim();
			if (searchStr != null && !"".equals(searchStr)) {
				new NoticeObtainTask(CODE_REFRESH_SEARCH, searchStr).execute();
				// Moves focus from the search box to the list.
				mPullListView.requestFocus();
			}
			break;
		}
	}

	/**
	 * Loads one page in the background. refreshCode selects both the offset rule in onPreExecute
	 * and the handler branch, and a non-empty keyWord is sent as contentName. An AsyncTask can run
	 * only once, so each load creates a new instance.
	 */
	class NoticeObtainTask extends AsyncTask<String, Integer, List<MOPNotice>> {
		String nUrl = null;
		int refreshCode = 0;
		String keyWord = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Normal, search and pull-down loads restart from offset 0. A scroll-up load fetches
			// the page after the rows of the list on screen (full list or search results).
			if (refreshCode == CODE_REFRESH_NORMAL
					|| refreshCode == CODE_REFRESH_SEARCH) {
				curIndex = 0;
				progressDialog = new MOPProgressDialog(
						MOPNoticeListActivity.this);
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}
			if (refreshCode == CODE_REFRESH_DOWN) {
				curIndex = 0;
			}
			if (refreshCode == CODE_REFRESH_UP) {
				curIndex = (keyWord != null ? searchList : noticeList).size();
			}
			// Example: a scroll-up with 20 rows on screen and the keyword a b builds
			// start=20&limit=20&contentName=a+b. Without a keyword, the query ends in a bare
			// contentName with no value.
			if (keyWord != null && !"".equals(keyWord)) {
				String encodedKeyWord = keyWord;
				try {
					encodedKeyWord = URLEncoder.encode(keyWord, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				nUrl = MOPConfig.SERVER_IP_ADDR + "/cms/cmsContentAll?start="
						+ curIndex + "&limit=" + showLimit + "&contentName="
						+ encodedKeyWord;
			} else {
				nUrl = MOPConfig.SERVER_IP_ADDR + "/cms/cmsContentAll?start="
						+ curIndex + "&limit=" + showLimit + "&contentName";
			}
		}

		public NoticeObtainTask(int code, String keyWord) {
			this.refreshCode = code;
			this.keyWord = keyWord;
		}

		@Override
		protected void onPostExecute(List<MOPNotice> result) {
			Log.i(tag, "dev:notice list size:" + result.size());
			// && binds tighter than ||, so any load other than scroll-up sets hasMoreData to true.
			// A scroll-up keeps it true only when the offset it requested was below the server
			// total and the page was non-empty. Example: with totalContent 45 and 40 rows on
			// screen, the request at 40 returns 5 rows, so the flag stays true; the next request
			// at 45 returns 0 rows, so the flag becomes false and the no-more toast shows.
			if (curIndex < totalContent && result.size() != 0
					|| refreshCode != CODE_REFRESH_UP) {
				hasMoreData = true;
			} else {
				hasMoreData = false;
				MOPToast.makeText(
						MOPNoticeListActivity.this,
						getResources().getString(
								R.string.toast_no_more_notice),
						Toast.LENGTH_SHORT).show();
			}
			curIndex += result.size();
			Message msg = mHandler.obtainMessage();
			msg.what = refreshCode;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}

		@Override
		protected List<MOPNotice> doInBackground(String... params) {
			// Any failure in the request or the parsing is caught below. The list is then returned
			// as filled so far, which is empty when the failure came before the loop.
			List<MOPNotice> noitceList = new ArrayList<MOPNotice>();
			HttpGet request = new HttpGet(nUrl);
			HttpResponse response;
			String result = null;
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toString(response.getEntity(), "UTF-8");
				}
				// Expected reply shape: an object whose data member holds list, the array of
				// notices, and totalCount.
				JSONObject noticeData = new JSONObject(result)
						.getJSONObject("data");
				JSONArray noticeArray = noticeData.getJSONArray("list");
				// Written on the background thread and read by this task's onPostExecute on the
				// main thread.
				totalContent = noticeData.getInt("totalCount");
				for (int i = 0; i < noticeArray.length(); i++) {
					JSONObject json = noticeArray.getJSONObject(i);
					MOPNotice notice = new MOPNotice(json.getInt("contentId"),
							json.getString("contentName"),
							json.getString("updateTime"));
					noitceList.add(notice);
				}
				return noitceList;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// releases the connection, also one whose reply was not read (a status other than OK)
				client.getConnectionManager().shutdown();
			}
			return noitceList;
		}
	}
}
