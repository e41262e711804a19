/*
 * Shows the store's app catalogue, split into an installed tab and a not-installed tab. Each load
 * runs a LoadAppDataTask that posts an encrypted, header-wrapped request for the first page of
 * apps and parses the JSON reply into AppRowVD rows on a worker thread. On the main thread the
 * task sorts the rows into the two lists by their download action, and mHandler then shows the
 * list for the requested type. Tab clicks, package-install broadcasts and a finished uninstall all
 * start a fresh load, and installType records the type to reload.
 */
package com.symeza.dc;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gardavex.util.UrlUtil;
import com.symeza.dc.app.MyApplication;
import com.symeza.dc.download.TestListProgress;
import com.symeza.dc.pojo.AppRowVD;
import com.symeza.dc.statistic.MOPAStatis;
import com.symeza.dc.statistic.MOPAppOperateStatisFactory;
import com.symeza.dc.statistic.MOPIStatisFactory;
import com.symeza.dc.utils.DataEncryption;
import com.symeza.dc.utils.HeaderData;
import com.symeza.dc.utils.HeaderObject;
import com.symeza.dc.utils.JudgeAppAction;
import com.symeza.dc.widget.MOPProgressDialog;
import com.symeza.dc.widget.MOPToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class MOPAppStoreActivity extends Activity implements View.OnClickListener{

	private final static String tag = "MOPAppStoreActivity";
	/**
	 * The installed and not-installed lists are replaced by every finished load; appListData is
	 * created in init, but each task fills its own list instead.
	 */
	private ArrayList<AppRowVD> appInstalListData,appUnInstalListData,appListData;
	private ListView appList;
	private Button instalBtn,unInstalBtn;
	/**
	 * Set in onPreExecute when a load starts, not when it finishes; onClick uses it to skip
	 * reloading the tab already shown, and the reset message uses it to pick which tab to reload.
	 */
	private boolean isShowInstalledApp = false;
	private TextView title;
	private ImageView back,download;
	public static final int TYPE_APP_INSTALLED = 101; // 已安装应用
	public static final int TYPE_APP_UNINSTALLED = 102; // 未安装应用
	/**
	 * Last requested list type; the install receiver reloads this type, and comparing it with the
	 * int constants unboxes it.
	 */
	private Integer installType;


	private MOPAppInstallReceiver receiver = null; // 应用安装广播
	private MOPProgressDialog progressDialog;
	// 自定义HAndler
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_REFRESH_APP_LIST:
				// 刷新listview
				if (msg.arg1 == TYPE_APP_INSTALLED) {
					showAppList(appInstalListData);
				} else {
					showAppList(appUnInstalListData);
				}
				break;
			// Sent after an uninstall returns, and reloads whichever tab is currently shown.
			case MESSAGE_REFRESH_RESET_APP_LIST:
				if (isShowInstalledApp) {
					installType = TYPE_APP_INSTALLED;
						LoadListAppDataByType(TYPE_APP_INSTALLED);
				} else {
					installType = TYPE_APP_UNINSTALLED;
						LoadListAppDataByType(TYPE_APP_UNINSTALLED);
				}
				break;
			// Posted from doInBackground on failure; onPostExecute still runs afterwards,
			// dismisses the dialog again and shows whatever rows were parsed.
			case MESSAGE_ERROR_GET_APP_LIST:
				progressDialog.dismiss();
				MOPToast.makeText(MOPAppStoreActivity.this,MOPAppStoreActivity.this.getResources().getString(R.string.message_error_got_app_list), Toast.LENGTH_SHORT)
				.show();
				break;
			}
		}
	};
	
	private final static int MESSAGE_ERROR_GET_APP_LIST = 105;
	/**
	 * 刷新应用程序列表
	 */
	private final static int MESSAGE_REFRESH_RESET_APP_LIST = 104;
	/**
	 * 刷新应用程序是否安装列表
	 */
	private final int MESSAGE_REFRESH_APP_LIST = 103;
	private MOPIStatisFactory operateFactory;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.app_store_layout);
		init ();
		// With no "type" extra the not-installed tab opens first.
		int listType = this.getIntent().getIntExtra("type", TYPE_APP_UNINSTALLED);
		installType = listType;
		LoadListAppDataByType (listType);
		initClick();
		
		// 注册应用安装广播
		receiver = new MOPAppInstallReceiver();
		IntentFilter intentFileter = new IntentFilter();
		intentFileter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFileter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		// Package broadcasts carry a package: URI, and a filter with no data scheme would not
		// match them.
		intentFileter.addDataScheme("package");
		// Stays registered from onCreate until onDestroy, so installs reload the list even while
		// this activity is in the background.
		registerReceiver(receiver, intentFileter);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void init (){
		appListData = new ArrayList<AppRowVD>();
		instalBtn = (Button)findViewById(R.id.btn_installed);
		unInstalBtn = (Button)findViewById(R.id.btn_uninstalled);
		appList = (ListView)findViewById(R.id.app_list);
		title = (TextView)findViewById(R.id.top_opinion_title);
		back = (ImageView)findViewById(R.id.top_btn_left);
		download = (ImageView)findViewById(R.id.top_btn_right);
		operateFactory = new MOPAppOperateStatisFactory();

		title.setText(R.string.dragon_store);
		download.setVisibility(View.VISIBLE);
	}
	
	private void initClick() {
		instalBtn.setOnClickListener(this);
		unInstalBtn.setOnClickListener(this);
		back.setOnClickListener(this);
		download.setOnClickListener(this);
	}
	
	
	private void LoadListAppDataByType(int type) {
		LoadAppDataTask load = new LoadAppDataTask(type);
		load.execute(new String[]{});
	}

	private void showAppList(ArrayList<AppRowVD> data) {
		if (data != null) {
			// A new adapter is built on every refresh; a null list leaves the current adapter in
			// place.
			AppRowVDListAdapter adapter = new AppRowVDListAdapter(this, data, appList);
			appList.setAdapter(adapter);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_uninstalled:
			// A click on the tab already shown does nothing, because isShowInstalledApp is updated
			// as soon as the load starts.
			if (isShowInstalledApp) {
				installType = TYPE_APP_UNINSTALLED;
						LoadListAppDataByType(TYPE_APP_UNINSTALLED);
			}
			break;
		case R.id.btn_installed:
			if (!isShowInstalledApp) {
				installType = TYPE_APP_INSTALLED;
						LoadListAppDataByType(TYPE_APP_INSTALLED);
			}
			break;
		case R.id.top_btn_left:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.top_btn_right:
			Intent intent = new Intent(this, TestListProgress.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked; any return with this request code sends the uninstall
		// statistics and reloads the current tab.
		if (requestCode == AppRowVDListAdapter.CODE_DELETE_APP_COMPLETE) {
			MOPAStatis unstallStatis = operateFactory.createStatis();
			unstallStatis.setParam(AppRowVDListAdapter.getUnstallRusultParams()).excute();
			mHandler.sendEmptyMessage(MESSAGE_REFRESH_RESET_APP_LIST);
		}
	}
	@Override
	protected void onDestroy() {
		Log.d("MOPAppStoreActivity", "mop:app list is destroied;");
		super.onDestroy();
		if (receiver != null) {
			// 注销应用安装广播
			this.unregisterReceiver(receiver);
		}
	}

	class LoadAppDataTask extends AsyncTask<String, Integer, ArrayList<AppRowVD>> {
		/**
		 * lastItem is never advanced, so every load asks for the list starting at 0 with length
		 * 20.
		 */
		int lastItem = 0;
		int mType = 0;
		// this load's own rows, in place of the activity's list: a later load (tab switch, install
		// broadcast) neither clears nor adds to them
		ArrayList<AppRowVD> appListData = new ArrayList<AppRowVD>();

		public LoadAppDataTask(int type) {
			mType = type;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			appListData.clear();
			// progressDialog is shared by all tasks; an older dialog is closed before the new one
			// is shown so that they do not stack.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = new MOPProgressDialog(MOPAppStoreActivity.this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			// Tab styles and the flag change when the load starts, before any data arrives.
			switch (mType) {
			case TYPE_APP_INSTALLED:
				isShowInstalledApp = true;
				unInstalBtn.setBackgroundResource(R.drawable.appstore_btn_uninstall_unpressed_shape);
				unInstalBtn.setTextColor(getResources().getColor(R.color.text_color));
				instalBtn.setTextColor(Color.WHITE);
				instalBtn.setBackgroundResource(R.drawable.appstore_btn_install_pressed_shape);
				break;
			case TYPE_APP_UNINSTALLED:
				isShowInstalledApp = false;
				unInstalBtn.setBackgroundResource(R.drawable.appstore_btn_uninstall_pressed_shape);
				unInstalBtn.setTextColor(Color.WHITE);
				instalBtn.setTextColor(getResources().getColor(R.color.text_color));
				instalBtn.setBackgroundResource(R.drawable.appstore_btn_install_unpressed_shape);
				break;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<AppRowVD> result) {
			// Both lists are rebuilt from this load's rows only; a null result leaves both empty,
			// which makes the list go blank.
			appInstalListData = new ArrayList<AppRowVD>();
			appUnInstalListData = new ArrayList<AppRowVD>();
			// the server's error reply yields no list
			if (result != null) {
				for (AppRowVD rowVD : result) {
					String appPackage = rowVD.getAppPackage();
					String appVer = rowVD.getAppVer();
					// Returns a string resource id; only R.string.app_action_down puts a row in
					// the not-installed list, and every other action counts as installed. For
					// example, a package absent from the device gets app_action_down and lands in
					// the not-installed tab.
					int down_action = JudgeAppAction.getAppActionResId(appPackage, appVer, MOPAppStoreActivity.this);
					rowVD.setActionDown(down_action);
					switch (down_action) {
					case R.string.app_action_down:
						appUnInstalListData.add(rowVD);
						break;
					default:
						appInstalListData.add(rowVD);
						break;
					}
				}
			}
			Message msg = mHandler.obtainMessage();
			msg.what = MESSAGE_REFRESH_APP_LIST;
			// Both lists are built, but arg1 makes the handler show only the one for this task's
			// type.
			msg.arg1 = mType;
			mHandler.sendMessage(msg);
			// The list appears slightly later, when the handler processes the message posted
			// above.
			progressDialog.dismiss();
		}

		@Override
		protected ArrayList<AppRowVD> doInBackground(String... params) {
			try {
				String url = UrlUtil.getDcApiUrl("http", "urlGetAppList");

				Map<String, String> map = new HashMap<String, String>();
				map.put("begin", String.valueOf(lastItem));
				map.put("length", String.valueOf(20));

				// The paging map is encrypted first, then wrapped together with the device header
				// in a HeaderObject and sent as the form field "data".
				String data = DataEncryption.encryption(JSON.toJSONString(map));

				String postData = JSON.toJSONString(new HeaderObject(HeaderData.getInstance(MOPAppStoreActivity.this),
						data));
				MultiValueMap<String, String> paramsMap = new LinkedMultiValueMap<String, String>();
				paramsMap.add("data", postData);

				// The true argument makes RestTemplate register its default message converters,
				// which the String response and the form body use.
				RestTemplate tm = new RestTemplate(true);
				String jsonStr = tm.postForObject(url, paramsMap, String.class);
				JSONObject jsonObject = new JSONObject(jsonStr);
				// ret equal to "1" marks a server error and returns null; a reply without "ret"
				// throws and ends in the catch block below.
				if ("1".equals(jsonObject.get("ret").toString())) {
					return null;
				} else {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); ++i) {
							JSONObject json = jsonArray.getJSONObject(i);
							// fileSize gets "M" appended for display. A missing key throws, which
							// stops the loop but keeps the rows already added.
							AppRowVD rowData = new AppRowVD(json.getString("appID"), json.getString("appName"),
									json.getString("iconUrl"), "", json.getString("appVer"), json.getString("fileSize") + "M", json.getString("appPackage"), json.getString("softLevel"), json.getString("globalMark"),json.getString("absolutePath"));
							appListData.add(rowData);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Posted from the worker thread to the main-thread handler; the method still
				// returns the rows collected so far.
				mHandler.sendEmptyMessage(MESSAGE_ERROR_GET_APP_LIST);
			}
			return appListData;
		}

	}

	/**
	 * 程序安装广播
	 */
	public class MOPAppInstallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only ACTION_PACKAGE_ADDED starts a reload; replaced-package broadcasts pass the
			// filter but are ignored here.
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				Log.d(tag, "MOP:package_added or package_removed or package_replaced receive broadcast;");

				if (installType == TYPE_APP_INSTALLED) {
					Log.d(tag,"已安装列表");
				}else if (installType == TYPE_APP_UNINSTALLED) {
					Log.d(tag,"未安装列表");
				}
				
				// Reloads the last requested type, so the tab the user chose stays shown.
				LoadAppDataTask load = new LoadAppDataTask(installType);
				load.execute(new String[]{});
			}
		}
	}
}
