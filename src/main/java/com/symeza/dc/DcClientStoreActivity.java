/*
 * Shows a list of downloadable apps fetched from a server. Each time the activity resumes,
 * MyThread runs getData off the UI thread. getData posts an encrypted paging request for 20 rows
 * starting at lastItem and turns the JSON reply into AppRowVD rows. The list is then sent as a
 * message to MyHandler, which hides the progress bar and binds a new AppRowVDListAdapter to the
 * ListView. Tapping a row only shows a toast, the back arrow and back key finish the activity, and
 * the forward icon opens TestListProgress.
 */
package com.symeza.dc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gardavex.util.UrlUtil;
import com.symeza.dc.app.MyApplication;
import com.symeza.dc.download.TestListProgress;
import com.symeza.dc.pojo.AppRowVD;
import com.symeza.dc.utils.DataEncryption;
import com.symeza.dc.utils.HeaderData;
import com.symeza.dc.utils.HeaderObject;
import com.symeza.dc.utils.JudgeAppAction;
import com.symeza.dc.widget.MOPToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class DcClientStoreActivity extends Activity implements
		OnScrollListener {

	/** 打印Log. */
	protected static final String TAG = "DcClientStoreActivity";

	/** ListView. */
	private ListView commonView;

	/** list起始下标. */
	private int lastItem = 0;

	/** 自定义匹配器对象. */
	public AppRowVDListAdapter adapter;

	/**
	 * Set to true by MyHandler once a fetched list has been bound.
	 */
	private boolean loadBool = true;

	/** 进度条. */
	private ProgressBar dialog;

	/** 自定义消息对象. */
	private MyHandler myHandler = new MyHandler();

	/** Icon实体. */
	private Drawable iconDrawable;

	/** 手机密度. */
	private float density;

	/** 导航头. */
	private ImageView imageBack;
	private ImageView imageTo;
	private TextView navigationView;

	
	
	// Set/Get方法.
	public Drawable getIconDrawable() {
		return iconDrawable;
	}

	public void setIconDrawable(Drawable iconDrawable) {
		this.iconDrawable = iconDrawable;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dc_store);
		// 添加到活动栈实例中.
		MyApplication.getInstance().addActivity(this);
		// initHeight must run before initUI, because initUI scales the progress bar margin by
		// density.
		this.initHeight();
		this.initUI();
		this.initTiTile();
		this.initClick();
		this.initAppListView();
	}

	/**
	 * 当前页面暂停时调用.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化高度.
	 */
	private void initHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
	}

	/**
	 * 初始化控件.
	 */
	private void initUI() {
		dialog = (ProgressBar) findViewById(R.id.progressBarLoadingDetailView);
		dialog.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dialog
				.getLayoutParams();
		// Converts a 152 dp top margin to pixels; a density of 2.0 gives 304 px.
		lp.setMargins(0, (int) (152 * density), 0, 0);
	}

	/**
	 * 初始化头部控件.
	 */
	private void initTiTile() {
		imageBack = (ImageView) findViewById(R.id.nav_imgBtn_back);
		imageTo = (ImageView) findViewById(R.id.nav_imgBtn_to);
		navigationView = (TextView) findViewById(R.id.navigationView);
		imageBack.setImageResource(R.drawable.app_store);
		imageBack.setClickable(true);
		imageTo.setImageResource(R.drawable.download_load);
		imageTo.setClickable(true);
		navigationView.setText(R.string.dragon_store);
	}

	/**
	 * 顶部控件事件.
	 */
	private void initClick() {
		imageBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		imageTo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DcClientStoreActivity.this,
						TestListProgress.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new fetch starts on every resume, including the first one after onCreate and each
		// return from TestListProgress, and each one requests rows from lastItem, which
		// handleMessage resets to 0.
		new MyThread().start();
		MobclickAgent.onResume(this);
	}

	/**
	 * 初始化ListView.
	 */
	public void initAppListView() {
		commonView = (ListView) findViewById(R.id.app_common_view_list);
		commonView.setOnScrollListener(this);
		commonView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				AppRowVD data = (AppRowVD) parent.getAdapter()
						.getItem(position);
				MOPToast.makeText(DcClientStoreActivity.this,
						"您选择的是：" + data.getAppName() + ",请点击下载或更新应用。",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 获取服务器数据.
	 */
	private List<AppRowVD> getData() {
		List<AppRowVD> dataArray = new ArrayList<AppRowVD>();
		try {
			String url = UrlUtil.getDcApiUrl("http", "urlGetAppList");
			Map<String, String> map = new HashMap<String, String>();
			// begin is the offset and length is fixed at 20. The map is serialized to JSON,
			// encrypted by DataEncryption, wrapped with the HeaderData header in a HeaderObject
			// and sent as the single form field "data".
			map.put("begin", String.valueOf(lastItem));
			map.put("length", String.valueOf(20));
			String data = DataEncryption.encryption(JSON.toJSONString(map));
			String params = JSON
					.toJSONString(new HeaderObject(HeaderData
							.getInstance(this), data));
			MultiValueMap<String, String> paramsMap = new LinkedMultiValueMap<String, String>();
			paramsMap.add("data", params);
			RestTemplate tm = new RestTemplate(true);
			// A MultiValueMap body is sent by RestTemplate as a form-encoded POST, and the reply
			// is read as a raw string.
			String jsonStr = tm.postForObject(url, paramsMap, String.class);
			JSONObject jsonObject = new JSONObject(jsonStr);
			String ret = jsonObject.get("ret").toString();
			// Rows are parsed only when ret is anything other than "1"; for "1" the empty list is
			// returned.
			if (!"1".equals(ret)) {
				// 获取返回对象中的数据部分.
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						// 获取每个数组的信息.
						JSONObject json = jsonArray.getJSONObject(i);
						// getString throws if any of these fields is absent, which ends the loop
						// in the catch block with the earlier rows kept; fileSize gets an "M"
						// suffix, so "12" becomes "12M".
						AppRowVD rowData = new AppRowVD(json
								.getString("appID"), json.getString("appName"),
								json.getString("iconUrl"), "", json
										.getString("appVer"), json
										.getString("fileSize")
										+ "M", json.getString("appPackage"),
								json.getString("softLevel"), json
										.getString("globalMark"), json
										.getString("absolutePath"));
						// Stores the resource id that JudgeAppAction derives from the row's
						// package name and version.
						rowData.setActionDown(JudgeAppAction.getAppActionResId(rowData.getAppPackage(), rowData.getAppVer(), this));
						dataArray.add(rowData);
					}
				}
			}
		} catch (Exception e) {
			// Any network or parsing failure is logged and told to the user; the rows built so far
			// are returned, possibly none, so the list is still refreshed.
			Log.d(TAG, e.getMessage(), e);
			// getData runs on the worker thread, so the toast is posted to myHandler to be shown
			// on the UI thread.
			myHandler.post(new Runnable() {
				public void run() {
					MOPToast.makeText(DcClientStoreActivity.this, getString(R.string.message_error_got_app_list), Toast.LENGTH_SHORT).show();
				}
			});
		}
		return dataArray;
	}

	/**
	 * 按键事件监听.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 handles only the first press and ignores auto-repeats while the key
		// is held.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 自定义Handler，耗时操作结束后会调用它.
	 */
	@SuppressWarnings("unchecked")
	class MyHandler extends Handler {

		public MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			// An empty adapter is bound first, so the list is cleared even when what is not 1; for
			// what 1 it is replaced by the fetched rows.
			dialog.setVisibility(View.GONE);
			lastItem = 0;
			List<AppRowVD> data = new ArrayList<AppRowVD>();
			adapter = new AppRowVDListAdapter(DcClientStoreActivity.this,
					data, commonView);
			commonView.setAdapter(adapter);
			// 1表示读取LIst信息.
			if (msg.what == 1) {
				// The unchecked cast relies on MyThread always putting a List<AppRowVD> in
				// msg.obj.
				List<AppRowVD> dataArray = (List<AppRowVD>) msg.obj;
				lastItem = 0;
				// 进度完成，将线程得到的数组数据，通过匹配器绑定至ListView.
				adapter = new AppRowVDListAdapter(DcClientStoreActivity.this,
						dataArray, commonView);
				commonView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				loadBool = true;

			}
			super.handleMessage(msg);
		}

	}

	/**
	 * 自定义线程，耗时操作另开线程执行，完毕后通过Handle通知修改界面.
	 */
	class MyThread extends Thread {

		public MyThread() {

		}

		@Override
		public void run() {
			// 从服务器获取补充数据.
			List<AppRowVD> dataArray = getData();
			Message msg = new Message();
			msg.obj = dataArray;
			// 1表示读取LIst信息.
			msg.what = 1;
			myHandler.sendMessage(msg);
			super.run();
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
