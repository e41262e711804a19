/*
 * Builds a home screen that pairs a sliding side menu with a content panel showing weather, up to
 * three notices and a grid of installed apps. onCreate inflates both layouts into a
 * MOPSlidingCentreView, reads the app catalogue rows from the local database, matches them against
 * installed non-system packages and fills the grid from the two parallel lists that result.
 * Weather and notice data arrive later as messages on mHandler, which writes them into the views.
 * Tapping an app compares its installed version name with the catalogue version and either
 * launches it or offers the app store; long-pressing offers uninstall, and onActivityResult
 * reloads the catalogue and grid afterwards. The side menu opens logout, password, feedback,
 * history and about screens.
 */
package com.symeza.dc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.gardavex.DcAuth;
import com.gardavex.database.DcSqlFactory;
import com.gardavex.pm.api.PMCService;
import com.gardavex.util.DatabaseUtil;
import com.symeza.config.MOPConfig;
import com.symeza.dc.app.Constant;
import com.symeza.dc.app.MyApplication;
import com.symeza.dc.notice.MOPNotice;
import com.symeza.dc.notice.MOPNoticeBoard;
import com.symeza.dc.statistic.MOPAStatis;
import com.symeza.dc.statistic.MOPAppOperateStatisFactory;
import com.symeza.dc.statistic.MOPIStatisFactory;
import com.symeza.dc.utils.NetWorkUtil;
import com.symeza.dc.utils.SharedPreferencesUtil;
import com.symeza.dc.view.MOPSlidingCentreView;
import com.symeza.dc.weather.MOPCurrentObserve;
import com.symeza.dc.weather.MOPForecast;
import com.symeza.dc.weather.MOPWeatherUtils;
import com.symeza.dc.widget.MOPTextDialog;
import com.symeza.dc.widget.MOPToast;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.IFace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用中心
 */
@SuppressLint("WrongViewCast")
public class MOPCentreActivity extends Activity implements OnClickListener {

	public static final String tag = "MOPCentreActivity";
	/**
	 * Opened in WebViewActivity by the history-version menu item, with no network check before it.
	 */
	public static final String HISTORY_URL_VER = MOPConfig.SERVER_IP_ADDR + "/app/historyEdition";

	/**
	 * Assigned only in loadApps; the adapter, launchApp and the uninstall dialog all read it, so
	 * loadApps must have run before any of them.
	 */
	private PackageManager pManager;
	private GridView appsGrid;
	private AppsAdapter appsAdapter;
	private FrameLayout weatherBackground;
	/**
	 * Parallel to mDbApps: index i in mApps is the resolved activity for the catalogue row at
	 * index i in mDbApps, and onItemClick relies on that pairing to compare versions.
	 */
	private List<ResolveInfo> mApps;
	private List<Map<String, String>> mDbApps;
	private LayoutInflater layoutInflater;
	private RelativeLayout menuLL;
	private LinearLayout contentLL;
	private MOPSlidingCentreView centreView;
	private TextView city;
	private TextView weatherStatus;
	private TextView temperature;
	private TextView humidity;
	private TextView elevation;
	private TextView windStatus;
	private RelativeLayout centretitle;
	private TextView slideUserName;
	private TextView slideDeptName;
	private Button slideExit;
	private ImageView menuSwitcher;
	private LinearLayout weatherDiaplay;
	private MOPTextDialog dialog;
	private MOPIStatisFactory operateFactory;
	private LinearLayout slide_menu;
	private String usrNameStr;
	private String deptNameStr;

	/**
	 * Catalogue rows from the database, each a map with the keys packageName and version; filled
	 * by loadAllApps and read by loadApps.
	 */
	private List<Map<String, String>> listApp;

	private TextView noticeTitleOne;
	private TextView noticeTitletwo;
	private TextView noticeTitlethree;
	private LinearLayout noticeLLOne;
	private LinearLayout noticeLLtwo;
	private LinearLayout noticeLLthree;
	private LinearLayout noticeLL;
	private TextView noticeMore;

	private View opinionLayout;
	private View versionLayout;
	private View aboutLayout;
	private View historyLayout;
	private LocationClient mLocationClient;
	private MOPWeatherUtils weatherUtils;

	// 记录返回键点击的次数
	private int backPressCount = 0;

	/**
	 * Built when the user confirms an uninstall, then executed in onActivityResult for request
	 * code 1234, so it must be set before that result arrives.
	 */
	private MOPAStatis unstallStatis;

	/**
	 * Request code for opening the app store from the extra grid tile; onActivityResult reloads
	 * the grid for any request code, so this value is not checked there.
	 */
	public static final int CODE_REFERSH_APP_GRID = 101;
	/** 重置用户信息 */
	public static final int RESET_USER_INFO = 10001;

	/** 是否已安装预置应用 */
	private boolean checkFlag;

	/**
	 * MOPNoticeBoard and MOPWeatherUtils are handed this handler and post their results to it, so
	 * all view updates from those sources pass through here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MOPNoticeBoard.REFRESH_NOTICE_BOARD:
				int noticeCount = msg.arg1;
				// The notice area is only made visible here when there is at least one notice and
				// a list; otherwise its visibility is left unchanged.
				if (noticeCount != 0 && msg.obj != null) {
					noticeLL.setVisibility(View.VISIBLE);
					List<MOPNotice> noticelist = (List<MOPNotice>) msg.obj;
					initNoticeViews(noticeCount, noticelist);
				}
				break;
			case MOPWeatherUtils.MESSAGE_REFRESH_WEATHER:
				initWeatherViews();
				break;
			case MOPWeatherUtils.MESSAGE_REFRESH_WEATHER_ERROR:
				MOPToast.makeText(MOPCentreActivity.this,
						MOPCentreActivity.this.getResources().getString(R.string.message_error_got_weather),
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 初始化消息内容
	 * @param noticeCount
	 * @param list
	 */
	private void initNoticeViews(int noticeCount, List<MOPNotice> list) {
		Log.i(tag, "notice count:"+noticeCount);
		// Count 1 hides rows two and three and the more link; count 2 hides row three and the more
		// link; count 3 hides the more link and falls into the default, which fills all three
		// rows. Any larger count, for example 5, fills three rows and leaves the more link
		// visible. The list must hold at least min(count, 3) items. Each title's tag receives the
		// notice URL, which onClick reads.
		switch (noticeCount) {
		case 1:
			noticeLLtwo.setVisibility(View.GONE);
			noticeLLthree.setVisibility(View.GONE);
			noticeMore.setVisibility(View.GONE);
			noticeTitleOne.setText(list.get(0).getNoticeTitle());
			noticeTitleOne.setTag(list.get(0).getNoticeUrl());
			break;
		case 2:
			noticeLLthree.setVisibility(View.GONE);
			noticeMore.setVisibility(View.GONE);
			noticeTitleOne.setText(list.get(0).getNoticeTitle());
			noticeTitleOne.setTag(list.get(0).getNoticeUrl());
			noticeTitletwo.setText(list.get(1).getNoticeTitle());
			noticeTitletwo.setTag(list.get(1).getNoticeUrl());
			break;
		case 3:
			noticeMore.setVisibility(View.GONE);
		default:
			noticeTitleOne.setText(list.get(0).getNoticeTitle());
			noticeTitleOne.setTag(list.get(0).getNoticeUrl());
			noticeTitletwo.setText(list.get(1).getNoticeTitle());
			noticeTitletwo.setTag(list.get(1).getNoticeUrl());
			noticeTitlethree.setText(list.get(2).getNoticeTitle());
			noticeTitlethree.setTag(list.get(2).getNoticeUrl());
			break;
		}
	}

	/**初始化天气*/
	private void initWeatherViews() {
		// The city name is written even when forecast or observation data is missing.
		city.setText(weatherUtils.cityName);
		MOPForecast todayForecast = weatherUtils.getTodayForecast();
		MOPCurrentObserve observe = weatherUtils.getCurrentObserve();
		// Both objects are needed; if either is null every other weather field keeps its previous
		// text and the background is not changed.
		if (todayForecast != null && observe != null) {
			// The current daytime weather is preferred and the night weather is the fallback; the
			// background image below follows the same rule.
			if (todayForecast.getCurrentWeather() != null) {
				weatherStatus.setText(String.format(getResources().getString(R.string.formatter_weather_status),
						todayForecast.getCurrentWeather()));
			} else {
				weatherStatus.setText(String.format(getResources().getString(R.string.formatter_weather_status),
						todayForecast.getNightWeather()));
			}
			temperature.setText(String.format(getResources().getString(R.string.formatter_temperature),
					observe.getTemperature()));
			humidity.setText(String.format(getResources().getString(R.string.formatter_humidity), observe.getHumidity()));
			elevation.setText(String.format(getResources().getString(R.string.formatter_elevation),
					todayForecast.getElevation()));
			windStatus.setText(String.format(getResources().getString(R.string.formatter_wind_status),
					observe.getWindDirection(), observe.getWindPower()));
			final Drawable image = todayForecast.getCurrenImage();

			if (image != null) {
				setBackgroudAnimation(image);
			} else {
				setBackgroudAnimation(todayForecast.getNightImage());
			}

		}
	}

	/**
	 * 设置背景图的动画效果，透明渐隐效果
	 * 
	 * @param image
	 */
	private void setBackgroudAnimation(final Drawable image) {
		// The first animation runs on the old background; only when it ends is the new drawable
		// set and the second animation started, so the swap happens between the two animations.
		Animation anim = AnimationUtils.loadAnimation(MOPCentreActivity.this, R.anim.dc_alpha_anim_1);
		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				weatherBackground.setBackgroundDrawable(image);

				weatherBackground.startAnimation(AnimationUtils.loadAnimation(MOPCentreActivity.this,
						R.anim.dc_alpha_anim));
			}
		});

		weatherBackground.startAnimation(anim);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		centreView = new MOPSlidingCentreView(this);
		centreView.setBackgroundDrawable(getResources().getDrawable(R.drawable.slidmenu_bg));
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The menu layout is added to centreView first and the content layout second, and both are
		// later searched by initViews.
		contentLL = (LinearLayout) layoutInflater.inflate(R.layout.centre_layout, null);
		menuLL = (RelativeLayout) layoutInflater.inflate(R.layout.sliding_menu, null);
		centreView.addView(menuLL);
		centreView.addView(contentLL);
		setContentView(centreView);

		// The order matters: views must exist before anything writes to them, initValues creates
		// the lists before loadAllApps fills listApp, loadAllApps must precede refreshAppGrid
		// because loadApps matches against listApp, and LoadData needs the strings read by
		// initValues.
		initViews();
		initValues();
		loadAllApps();
		refreshAppGrid();
		initWeather();
		getNotice();
		LoadData();
		initClick();
	};

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent session tracking is paired here and in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void getNotice() {
		// The board object is not kept; its result comes back to mHandler as REFRESH_NOTICE_BOARD
		// with the count in arg1 and the list in obj.
		new MOPNoticeBoard(MOPNoticeBoard.CODE_GET_TOP_THREE, mHandler);
	}

	/**初始化数据*/
	private void initValues() {
		usrNameStr = SharedPreferencesUtil.queryStringSP(this, "application.workerName");
		deptNameStr = SharedPreferencesUtil.queryStringSP(this, "application.deptName");
		mApps = new ArrayList<ResolveInfo>();
		mDbApps = new ArrayList<Map<String, String>>();
		listApp = new ArrayList<Map<String, String>>();
		// Produces a fresh statistic object each time createStatis is called, for launches and
		// uninstalls alike.
		operateFactory = new MOPAppOperateStatisFactory();

	}

	/**刷新apps gridview */
	private void refreshAppGrid() {
		// loadApps rebuilds mApps and mDbApps in place; the adapter is created once and later only
		// notified, since it reads those lists directly.
		loadApps();
		if (appsAdapter == null) {
			appsAdapter = new AppsAdapter();
			appsGrid.setAdapter(appsAdapter);
		} else {
			appsAdapter.notifyDataSetChanged();
		}
	}

	/**用户姓名，部门 */
	private void LoadData() {
		// The literal string "null" is treated like a missing department and shown as empty; the
		// user name is not normalised this way.
		if ("null".equals(deptNameStr) || deptNameStr == null) {
			deptNameStr = "";
		}
		slideUserName.setText(usrNameStr);
		slideDeptName.setText(deptNameStr);
	}

	/**初始化天气 */
	private void initWeather() {
		mLocationClient = new LocationClient(getApplicationContext());
		// The utility posts MESSAGE_REFRESH_WEATHER or MESSAGE_REFRESH_WEATHER_ERROR to mHandler
		// when it finishes.
		weatherUtils = new MOPWeatherUtils(mHandler, MOPCentreActivity.this, mLocationClient);
	}

	/**获取屏幕宽度动态适配天气和slide_menu宽度*/
	private void getMAX_WIDTH() {
			
		// The width is applied on the first global layout, when the window has been measured; the
		// listener removes itself so it runs only once.
		ViewTreeObserver viewTreeObserver = menuLL.getViewTreeObserver();
		ViewTreeObserver.OnGlobalLayoutListener
				mgll = new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						
						
						int width = getWindowManager().getDefaultDisplay().getWidth();
						// Integer arithmetic, evaluated as (width * 1) / 4: a 1080-pixel screen
						// gives 1080 - 270 = 810 pixels for the menu.
						int distance = width - width * 1/4;
						centreView.setMenuWidth(distance);
						ViewGroup.LayoutParams layoutParams = slide_menu.getLayoutParams();
						layoutParams.width = distance;
						slide_menu.setLayoutParams(layoutParams);
						
						menuLL.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				};
		viewTreeObserver.addOnGlobalLayoutListener(mgll);
	}

	/**apps数据 */
	private void loadAllApps() {
		// Cleared first because onActivityResult calls this again, and rows would otherwise be
		// added twice.
		listApp.clear();
		Cursor cursor = DatabaseUtil.rawQuery(DcSqlFactory.getSql("select_dc_e_app_all"), new String[0]);
		// With no cursor or no rows listApp stays empty, so loadApps matches nothing and the grid
		// shows only the extra tile.
		if ((cursor != null) && (cursor.getCount() > 0)) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Map<String, String> curGroupMap = new HashMap<String, String>();

				curGroupMap.put("packageName", cursor.getString(cursor.getColumnIndexOrThrow("packageName")));
				curGroupMap.put("version", cursor.getString(cursor.getColumnIndexOrThrow("version")));
				listApp.add(curGroupMap);
				cursor.moveToNext();
			}
		}

		Log.i(tag, "load apps from database amount=" + listApp.size());
		if (cursor != null) {
			cursor.close();
		}

	}

	/**
	 * Each call rebuilds mApps and mDbApps from the installed packages and listApp, so loadAllApps
	 * should run first for fresh catalogue data.
	 */
	private void loadApps() {
		mApps.clear();
		mDbApps.clear();
		pManager = this.getPackageManager();
		List<ResolveInfo> resolveList = new ArrayList<ResolveInfo>();
		List<PackageInfo> packages = this.getPackageManager().getInstalledPackages(0);
		// Runs against the full installed list, before system packages are filtered out.
		checkPackageName(packages);

		// 所有非系统应用放置在resolveList
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);

			// Only packages whose FLAG_SYSTEM bit is clear are considered.
			if ((packageInfo.applicationInfo.flags & packageInfo.applicationInfo.FLAG_SYSTEM) == 0) {
				// First looks for an activity answering an intent whose action is the package
				// name; only if none is found does it fall back to the package's launcher
				// activity. Only the first match is kept for each package.
				Intent resolveIntent = new Intent(packageInfo.packageName, null);
				resolveIntent.setPackage(packageInfo.packageName);
				List<ResolveInfo> apps = pManager.queryIntentActivities(resolveIntent, 0);
				if (apps.size() == 0) {
					Intent resolveIntent1 = new Intent(Intent.ACTION_MAIN, null);
					resolveIntent1.addCategory(Intent.CATEGORY_LAUNCHER);
					resolveIntent1.setPackage(packageInfo.packageName);
					apps = pManager.queryIntentActivities(resolveIntent1, 0);
				}
				if (apps.size() > 0) {
					ResolveInfo ri = apps.get(0);
					if (ri != null) {
						resolveList.add(ri);
					}

				}
			}
		}

		// An installed app appears in the grid only when a catalogue row has its package name and
		// that name is not in Constant.NOPACKAGE. Grid order follows installed-package order, and
		// a package with two matching catalogue rows is added twice.
		for (int i = 0; i < resolveList.size(); i++) {
			ResolveInfo resolve = resolveList.get(i);
			for (Map<String, String> map : listApp) {
				if (map.get("packageName").equals(resolve.activityInfo.packageName)) {
					if (!Arrays.asList(Constant.NOPACKAGE).contains(map.get("packageName"))) {
						mApps.add(resolve);
						mDbApps.add(map);
					}
				}

			}

		}

	}

	/**
	 * Returns the installed version name of the given package; onItemClick compares it with the
	 * catalogue version. For example installed "1.2" against catalogue "1.3" does not match, so
	 * the update dialog is shown.
	 */
	private String getVersionName(String appPackage, Context context) {
		PackageInfo pInfo = null;
		try {
			pInfo = context.getPackageManager().getPackageInfo(appPackage, PackageManager.GET_META_DATA);
			if (pInfo != null && pInfo.versionName != null) {
				return pInfo.versionName;
			}
		} catch (NameNotFoundException e) {
			Log.w("getVersionName()", "未发现此包名应用版本");
		}
		// An empty string, not null, signals an unknown package or one without a version name, so
		// callers can call equals on the result.
		return "";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for every request code and result code, including a cancelled uninstall.
		Log.i(tag, "tester: " + "requestCode=" + requestCode);
		switch (requestCode) {
		// 1234 is the request code used for the uninstall intent in the long-click handler, so the
		// statistic prepared there is executed here.
		case 1234:
			unstallStatis.excute();
		}

		// The catalogue, grid and notices are reloaded after any returning activity, which picks
		// up installs or removals done meanwhile.
		loadAllApps();
		refreshAppGrid();
		getNotice();

	}

	@Override
	public void onBackPressed() {

		// The first press shows a confirmation toast and starts a three-second timer that resets
		// the count; a second press within those three seconds exits through MyApplication.
		if (backPressCount == 0) {
			MOPToast.makeText(this, getResources().getString(R.string.mop_app_exit_confirm), Toast.LENGTH_SHORT).show();
			backPressCount++;
			new CountDownTimer(3000, 1000) {
				public void onTick(long millisUntilFinished) {
				}

				public void onFinish() {
					backPressCount = 0;
				}
			}.start();
		} else {
			MyApplication.getInstance().exit();
		}

	}

	/**
	 * On confirm, the user token is removed, PMCService.exist is called, the stored user name,
	 * password and telephone are overwritten with empty strings and islogin is set to false before
	 * the app exits.
	 */
	public void showTextDialog() {
		dialog = new MOPTextDialog(MOPCentreActivity.this);
		dialog.setTitle(getResources().getString(R.string.mop_slide_exit))
				.setContent(getResources().getString(R.string.mop_exit_tip))
				.setCancelClickListener(getResources().getString(R.string.mop_dialog_cancel), new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.setConfirmClickListener(getResources().getString(R.string.mop_dialog_confirm), new OnClickListener() {
			@Override
			public void onClick(View v) {

				DcAuth.removeUserToken();
				PMCService.exist();
				SharedPreferencesUtil.saveSP(MOPCentreActivity.this, "application.userName", "", true);
				SharedPreferencesUtil.saveSP(MOPCentreActivity.this, "application.password", "", true);
				SharedPreferencesUtil.saveSP(MOPCentreActivity.this, "application.telphone", "", true);
				SharedPreferencesUtil.saveSP(MOPCentreActivity.this, "application.islogin", false, true);

				dialog.dismiss();

				MyApplication.getInstance().exit();

			}
		});
		dialog.show();
	}

	/**
	 * Content widgets are looked up in contentLL and menu widgets in menuLL, so both must already
	 * be inflated and added.
	 */
	private void initViews() {
		slide_menu = (LinearLayout) menuLL.findViewById(R.id.slide_menu);
		appsGrid = (GridView) contentLL.findViewById(R.id.gv_apps);
		centretitle = (RelativeLayout) contentLL.findViewById(R.id.title);
		menuSwitcher = (ImageView) contentLL.findViewById(R.id.menu_switcher);
		weatherDiaplay = (LinearLayout) contentLL.findViewById(R.id.weather_info_layout);

		city = (TextView) contentLL.findViewById(R.id.city);
		weatherStatus = (TextView) contentLL.findViewById(R.id.status);
		temperature = (TextView) contentLL.findViewById(R.id.temperature);
		humidity = (TextView) contentLL.findViewById(R.id.humidity);
		elevation = (TextView) contentLL.findViewById(R.id.elevation);
		windStatus = (TextView) contentLL.findViewById(R.id.wind);
		weatherBackground = (FrameLayout) contentLL.findViewById(R.id.bg_weather);

		slideUserName = (TextView) contentLL.findViewById(R.id.usr_name);
		slideDeptName = (TextView) contentLL.findViewById(R.id.usr_organization);

		noticeLL = (LinearLayout) contentLL.findViewById(R.id.notice_list);
		noticeLLtwo = (LinearLayout) contentLL.findViewById(R.id.notice_item_2);
		noticeLLthree = (LinearLayout) contentLL.findViewById(R.id.notice_item_3);
		noticeLLOne = (LinearLayout) contentLL.findViewById(R.id.notice_item_1);
		noticeTitleOne = (TextView) contentLL.findViewById(R.id.notice_title_1);
		noticeTitletwo = (TextView) contentLL.findViewById(R.id.notice_title_2);
		noticeTitlethree = (TextView) contentLL.findViewById(R.id.notice_title_3);
		noticeMore = (TextView) contentLL.findViewById(R.id.notice_more);

		opinionLayout = menuLL.findViewById(R.id.slide_opinion);
		versionLayout = menuLL.findViewById(R.id.slide_ver);
		aboutLayout = menuLL.findViewById(R.id.slide_about);
		historyLayout = menuLL.findViewById(R.id.slide_history_ver);
		slideExit = (Button) menuLL.findViewById(R.id.slide_exit);
		// Called last because the layout listener it registers writes to slide_menu, which is
		// assigned above.
		getMAX_WIDTH();
	}

	/**
	 * 判断网络是否连接
	 * 
	 * @return
	 */
	private boolean checkNetworkStatus() {
		if (!NetWorkUtil.isAvailable()) {
			dialog = new MOPTextDialog(MOPCentreActivity.this);
			dialog.setTitle(getResources().getString(R.string.mop_dialog_title_network_error))
					.setContent(getResources().getString(R.string.mop_dialog_network_invalid))
					.setCancelClickListener(getResources().getString(R.string.mop_dialog_cancel),
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
			dialog.setConfirmClickListener(getResources().getString(R.string.mop_dialog_confirm), new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					startActivity(intent);
					dialog.dismiss();
				}
			});
			dialog.show();
			return false;
		}
		return true;

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.notice_title_1:
		case R.id.notice_title_2:
		case R.id.notice_title_3:
			// The tag read below holds the URL that initNoticeViews stored on this title.
			if (checkNetworkStatus()) {
				Intent webIntent = new Intent(this, WebViewActivity.class);
				webIntent.putExtra("notice_url", (String) view.getTag());
				// The flag extra distinguishes this use of WebViewActivity from the
				// history-version one, which passes "version".
				webIntent.putExtra("flag", "notice");
				startActivity(webIntent);
			}

			break;

		case R.id.notice_more:
			if (checkNetworkStatus()) {
				Intent moreIntent = new Intent(this, MOPNoticeListActivity.class);
				startActivity(moreIntent);
			}
			break;
		case R.id.slide_exit:
			showTextDialog();
			break;
		case R.id.slide_ver:
			Intent intent = new Intent();
			intent.setClass(this, MOPModifyPwActivity.class);
			startActivity(intent);
			break;

		case R.id.slide_opinion:
			Intent vintent = new Intent();
			vintent.setClass(this, DcOpinionActivity.class);
			startActivity(vintent);
			break;
		/* 历史版本 */
		case R.id.slide_history_ver:

			Intent webIntent = new Intent(this, WebViewActivity.class);
			webIntent.putExtra("notice_url", HISTORY_URL_VER);
			webIntent.putExtra("flag", "version");
			startActivity(webIntent);
			break;
		case R.id.slide_about:
			Intent aintent = new Intent(this, MOPAboutActivity.class);
			startActivity(aintent);
			break;
		case R.id.menu_switcher:
			// getMenuState decides the toggle: if it reports the menu as shown, the menu is
			// closed, otherwise opened.
			if (centreView.getMenuState()) {
				centreView.closeMenu();
			} else {
				centreView.showMenu();
			}
			break;
		}

	}

	/**
	 * All click targets route to onClick in this activity; the grid gets its own item listeners
	 * below.
	 */
	private void initClick() {
		menuSwitcher.setOnClickListener(this);
		slideExit.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		historyLayout.setOnClickListener(this);
		opinionLayout.setOnClickListener(this);
		versionLayout.setOnClickListener(this);
		noticeTitleOne.setOnClickListener(this);
		noticeTitletwo.setOnClickListener(this);
		noticeTitlethree.setOnClickListener(this);
		noticeMore.setOnClickListener(this);
		appsGrid.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view, final int position, long arg3) {
				// Position mApps.size() is the extra tile added by the adapter, so it offers no
				// uninstall; the long press is still consumed by returning true.
				if (position != mApps.size()) {
					final MOPTextDialog dialog = new MOPTextDialog(MOPCentreActivity.this);
					dialog.setTitle(getResources().getString(R.string.mop_dialog_title_uninstall)).setContent(
							getResources().getString(R.string.mop_dialog_title_uninstall_message));
					dialog.setConfirmClickListener(getResources().getString(R.string.mop_dialog_confirm),
							new OnClickListener() {

								@Override
								public void onClick(View view) {
									dialog.dismiss();
									ResolveInfo info = mApps.get(position);
									String packageName = info.activityInfo.packageName;
									PackageInfo pkginfo;
									// Stays null if the package lookup fails, and is passed on
									// that way in the statistic parameters.
									String appVersion = null;
									try {
										pkginfo = pManager.getPackageInfo(packageName, 0);
										appVersion = pkginfo.versionName;
									} catch (Exception e) {
										Log.e(tag, "post app launch error!!!");
										e.printStackTrace();
									}

									// Only prepared here; it is executed in onActivityResult when
									// the uninstall screen returns with request code 1234. Its
									// fourth parameter is "3", where launchApp passes "0".
									unstallStatis = operateFactory.createStatis();
									String[] param = {
											String.valueOf(pManager.getApplicationLabel(info.activityInfo.applicationInfo)),
											packageName, appVersion, "3" };
									unstallStatis.setParam(param);

									Uri packageUri = Uri.parse("package:" + packageName);
									Intent unInstall = new Intent(Intent.ACTION_DELETE, packageUri);
									startActivityForResult(unInstall, 1234);

								}
							});
					dialog.setCancelClickListener(getResources().getString(R.string.mop_dialog_cancel),
							new OnClickListener() {

								@Override
								public void onClick(View view) {
									dialog.dismiss();
								}
							});
					dialog.show();
				}
				return true;
			}
		});
		appsGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

				// The extra tile opens the app store for a result, so the grid is refreshed when
				// the user comes back.
				if (position == mApps.size()) {
					if (checkNetworkStatus()) {
						Intent intent = new Intent(MOPCentreActivity.this, MOPAppStoreActivity.class);
						startActivityForResult(intent, CODE_REFERSH_APP_GRID);

					}
				} else {
					// mDbApps.get(position) is the catalogue row paired with this entry by
					// loadApps.
					final ResolveInfo info = mApps.get(position);
					// 判断应用是否需要升级
					if (getVersionName(info.activityInfo.packageName, MOPCentreActivity.this).equals(
							mDbApps.get(position).get("version"))) {
						launchApp(info);

					} else {
						Log.i(tag,
								"need update version " + mDbApps.get(position).get("version") + " to"
										+ getVersionName(info.activityInfo.packageName, MOPCentreActivity.this));
						// 提示更新
						final MOPTextDialog dialog = new MOPTextDialog(MOPCentreActivity.this);
						dialog.setTitle(getResources().getString(R.string.mop_dialog_title_update));
						dialog.setContent(getResources().getString(R.string.mop_dialog_title_update_message_content));
						dialog.setConfirmClickListener(getResources().getString(R.string.mop_dialog_confirm),
								// 点击进入应用商店
								new OnClickListener() {
									@Override
									public void onClick(View view) {
										Intent intent = new Intent(MOPCentreActivity.this, MOPAppStoreActivity.class);
										intent.putExtra("type", MOPAppStoreActivity.TYPE_APP_INSTALLED);
										startActivity(intent);
										dialog.dismiss();
									}
								});
						dialog.setCancelClickListener(getResources().getString(R.string.mop_dialog_cancel),
								// 取消进入升级
								new OnClickListener() {
									@Override
									public void onClick(View view) {
										// Cancelling the update still launches the installed
										// version.
										launchApp(info);
										dialog.dismiss();
									}
								});
						dialog.show();

					}
				}
			}

		});
	}

	/**
	 * 加载应用
	 * @param info
	 */
	private void launchApp(ResolveInfo info) {
		// Records a launch statistic with fourth parameter "0", executed immediately, then starts
		// the app. The two lookups below mirror loadApps in reverse: the launcher activity first,
		// then the activity answering an intent whose action is the package name.
		PackageInfo pkginfo;
		
		// Stays null if getPackageInfo fails, and is then passed as null in the statistic.
		String appVersion = null;
		try {
			pkginfo = pManager.getPackageInfo(info.activityInfo.packageName, 0);
			appVersion = pkginfo.versionName;
		} catch (NameNotFoundException e1) {
			Log.e(tag, "get packageinfo error!!!");
			e1.printStackTrace();
		} catch (Exception e) {
			Log.e(tag, "post app launch error!!!");
			e.printStackTrace();
		}

		String[] param = {
				String.valueOf(pManager.getApplicationLabel(info.activityInfo.applicationInfo)),
				info.activityInfo.applicationInfo.packageName, appVersion, "0" };
		operateFactory.createStatis().setParam(param).excute();
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(info.activityInfo.packageName);
		List<ResolveInfo> apps = pManager.queryIntentActivities(resolveIntent, 0);

		// A launcher activity exists, so the package manager's own launch intent is used, with a
		// new task and a reset of that task if needed.
		if (apps.size() > 0) {
			// 找到对应的包名
			String packageName = apps.get(0).activityInfo.packageName;
			// 该应用有启动界面
			Intent intent1 = getPackageManager().getLaunchIntentForPackage(packageName);
			intent1.setAction(Intent.ACTION_MAIN);
			intent1.addCategory(Intent.CATEGORY_LAUNCHER);
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(intent1);
		} else { // 该应用无启动界面
			// With no launcher activity, the first activity answering the package-name action is
			// started through an explicit ComponentName.
			Intent conIntent = new Intent(info.activityInfo.packageName, null);
			conIntent.setPackage(info.activityInfo.packageName);
			List<ResolveInfo> apps1 = pManager.queryIntentActivities(conIntent, 0);
			String packageName = apps1.get(0).activityInfo.packageName;
			String className = apps1.get(0).activityInfo.name; // 类名
			Intent intent1 = new Intent(Intent.ACTION_MAIN);
			intent1.addCategory(Intent.CATEGORY_LAUNCHER);
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			ComponentName cn = new ComponentName(packageName, className);
			intent1.setComponent(cn);
			startActivity(intent1);
		}
	}

	/**
	 * 检查是否预加载应用
	 * 
	 * @param info
	 */
	private void checkPackageName(List<PackageInfo> info) {
		// Sets checkFlag when any installed package matches an entry in app_array. The flag is
		// never set back to false, so once a match is found later calls skip IFace.openService for
		// the life of the activity.
		String[] packageName = getResources().getStringArray(R.array.app_array);
		for (PackageInfo _info : info) {
			for (int i = 0; i < packageName.length; i++) {
				if (_info.packageName.equals(packageName[i])) {
					checkFlag = true;
				}
			}
		}
		if (!checkFlag) {
			IFace.openService(this);
		}

	}

	/**
	 * Shows one cell per entry in mApps plus one extra tile at the end; the click listeners treat
	 * position mApps.size() as that tile.
	 */
	class AppsAdapter extends BaseAdapter {

		/**
		 * Shared holder reference, reassigned at each getView call from the recycled view's tag or
		 * a new holder.
		 */
		ViewHolder viewholder = null;

		public AppsAdapter() {
		}

		@Override
		public int getCount() {
			// One more than the app count, for the trailing extra tile; with no apps the grid
			// holds only that tile.
			return mApps.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return mApps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled cells keep their holder in the view tag, so findViewById runs only when a
			// new cell is inflated.
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.app_grid_item, null);
				viewholder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				viewholder.label = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}

			// Positions below the app count show that app's icon and label; the last position
			// shows the more_app drawable with an empty label.
			if (position < mApps.size()) {
				ResolveInfo info = mApps.get(position);
				viewholder.icon.setImageDrawable(info.activityInfo.loadIcon(pManager));
				viewholder.label.setText(info.loadLabel(pManager).toString());
			} else {
				viewholder.icon.setImageDrawable(getResources().getDrawable(R.drawable.more_app));
				viewholder.label.setText("");
			}
			return convertView;
		}

		/**
		 * Caches the icon and label views of one grid cell.
		 */
		private class ViewHolder {
			public ImageView icon;
			public TextView label;
		}

	}

}
