/*
 * Hosts two login tabs, text login through DcClientLoginActivity and pattern login through
 * PointPathMainActivity, and switches between them with two radio buttons. onCreate builds both
 * tab intents and forwards callBackAction and packageName to them. On every resume, DcSystem.init
 * runs with a callback that picks the starting tab. That tab is text login when no account is
 * saved, and the pattern tab when the stored paint-setting value is present and not "0". Each
 * resume also starts DcCoreService, records LAST_OPT_TIME and uploads device info on a background
 * thread.
 */
package com.symeza.dc;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.gardavex.DcSystem;
import com.gardavex.IDcCallBack;
import com.gardavex.database.DcSqlFactory;
import com.gardavex.service.DcCoreService;
import com.gardavex.util.DatabaseUtil;
import com.symeza.dc.app.MyApplication;
import com.symeza.dc.operation.UploadDeviceInfo;
import com.symeza.dc.utils.PointPathMainActivity;
import com.symeza.dc.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class DcClientLoginTabsActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener {
	private TabHost mTabHost;
	private RadioButton loginText;
	private RadioButton loginPaint;
	private Intent loginTextIntent;
	private Intent loginPaintIntent;
	/**
	 * Public; read from the "lockScreen" extra, defaulting to false.
	 */
	public boolean lockScreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dc_login_tabs);
		MyApplication.getInstance().addActivity(this);
		initUI();
		initFromInfo();
		initIntent();
		setupIntent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initData, and with it the choice of starting tab, runs only from this callback, not
		// directly in onResume.
		DcSystem.init(this, new IDcCallBack() {
			public void action() {
				Log.d("simida","DcSystem call back invoked!");
				initData();
			}
		});
		DcCoreService.initalize(this);
		// 保存最后操作时间
		SharedPreferences sp = getSharedPreferences("dcloud", Context.MODE_PRIVATE);
		// Written as the negative of the current time in milliseconds. commit() writes it
		// synchronously.
		sp.edit().putLong("LAST_OPT_TIME", -System.currentTimeMillis()).commit();

		// 上传设备信息
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A new thread is started on every resume, keeping the upload off the UI thread.
				UploadDeviceInfo.uploadDeviceInfo(DcClientLoginTabsActivity.this);
			}
		}).start();

		// 统计应用运行时长
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 统计应用运行时长
		MobclickAgent.onPause(this);
	}

	/*
	 * 标签初始化
	 */
	private void initUI() {
		mTabHost = getTabHost();
		loginText = (RadioButton) findViewById(R.id.login_text);
		loginPaint = (RadioButton) findViewById(R.id.login_paint);

		loginText.setOnCheckedChangeListener(this);
		loginPaint.setOnCheckedChangeListener(this);

	}

	/*
	 * 从Intent中获取锁屏标志
	 */
	private void initFromInfo() {
		lockScreen = getIntent().getBooleanExtra("lockScreen", false);
	}

	/*
	 * 初始化数据，若用户名为空，则默认选中文本登录，若不为空，则根据之前的数据判断
	 */
	private void initData() {
		String account = SharedPreferencesUtil.queryStringSP(DcClientLoginTabsActivity.this, "application.userName");
		
		System.out.println("用户账号:application.userName");
			// Checking a radio button fires onCheckedChanged, which switches the visible tab.
			if (account.length() == 0) // 默认文本登录
				loginText.setChecked(true);
			else {

				Map<String, String> map =
				 DatabaseUtil.findOne(
				 DcSqlFactory.getSql("dc_sql_select_dc_t_paint_setting"),
				 new String[] { "timeOut" });
				 // For example, a VALUE of "5" selects the pattern tab, while "0", a missing VALUE
				 // or no row selects text login.
				 if (map != null && map.get("VALUE") != null &&
				 !map.get("VALUE").equals("0"))
				 loginPaint.setChecked(true);
				 else
				 loginText.setChecked(true);
			}
	
	}
	public void changeToLogin(){
		// Goes through the radio button so the tab switch runs in onCheckedChanged.
		loginText.setChecked(true);
	}

	private void initIntent() {
		loginTextIntent = new Intent(this, DcClientLoginActivity.class);

		loginPaintIntent = new Intent(this, PointPathMainActivity.class);
		loginPaintIntent.putExtra("flag", "setting");
		
		String callBackAction = getIntent().getStringExtra("callBackAction");
		String packageName = getIntent().getStringExtra("packageName");
		Log.d("dcloud","#######################");
		Log.d("dcloud","packageName->"+packageName+",callBackAction->"+callBackAction);
		Log.d("dcloud","#######################");
		// The extras are forwarded only when callBackAction is present. A packageName sent on its
		// own is dropped.
		if (callBackAction != null) {
			loginTextIntent.putExtra("callBackAction" ,callBackAction);
			loginTextIntent.putExtra("packageName" ,packageName);
			
			loginPaintIntent.putExtra("callBackAction" ,callBackAction);
			loginPaintIntent.putExtra("packageName" ,packageName);
		}

	}

	private void setupIntent() {
		Log.d("sssssssss", "tab is null:" + (mTabHost == null));
		// These tags must match the ones used in onCheckedChanged.
		mTabHost.addTab(buildTabSpec("login_text", R.string.login_text, loginTextIntent));
		mTabHost.addTab(buildTabSpec("login_paint", R.string.login_paint, loginPaintIntent));

	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, Intent content) {
		return this.mTabHost.newTabSpec(tag).setIndicator(getString(resLabel)).setContent(content);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the button becoming checked switches tabs; the unchecked events from the other
		// button are ignored.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.login_text:
				mTabHost.setCurrentTabByTag("login_text");
				break;
			case R.id.login_paint:
				mTabHost.setCurrentTabByTag("login_paint");
				break;

			}
		}
	}

}
