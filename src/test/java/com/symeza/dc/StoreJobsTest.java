/*
 * Robolectric tests drive the app store screens, the download service, the download list, the
 * app-list sync and the sync dialog against a stub server. They assert on list rows, dialogs,
 * started intents, toasts, notifications and the statistics posts the server records. setUp clears
 * the server's record and its download stepping, then resets two static fields of
 * TestListProgress. Each test has at most one DownloadService, built lazily by start(); its binder
 * supplies the progress list the checks read. Work finishes on other threads, so most checks poll
 * through waitFor. A Semaphore given to stepDownloads holds a transfer part way until the test
 * releases permits.
 */
package com.symeza.dc;

import static com.symeza.dc.TestEnv.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardavex.util.DatabaseUtil;
import com.symeza.config.MOPConfig;
import com.symeza.dc.app.Constant;
import com.symeza.dc.download.DownloadService;
import com.symeza.dc.download.IGetProcess;
import com.symeza.dc.download.TestListProgress;
import com.symeza.dc.receiver.SyncDataReceiver;
import com.symeza.dc.service.DownloadSoftwareService;
import com.symeza.dc.utils.JudgeAppAction;
import com.symeza.dc.utils.SharedPreferencesUtil;
import com.symeza.dc.widget.MOPTextDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J32-J39, J42: app store, downloads, app-list sync, statistics, sync dialog, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

	/**
	 * Path the statistics posts arrive on; stat() reads the n-th of them.
	 */
	static final String STAT = "/dc/api/service/insertAppStatistics";
	static final String APK = "application/vnd.android.package-archive";
	Application app;
	ServiceController<DownloadService> service;
	/**
	 * Start id for the next startCommand, so each start() passes a new id.
	 */
	int starts;

	@Before
	public void setUp() throws Exception {
		app = TestEnv.sdk(); // the app list's address comes from the SDK's settings
		TestEnv.server().clearReceived();
		// Null turns stepping off, so downloads run straight through unless a test hands in a
		// Semaphore.
		TestEnv.server().stepDownloads(null);
		SharedPreferencesUtil.saveSP(app, "application.userName", "zhangsan", true);
		// Static fields keep their values across activities, so firstBind goes back to true and
		// downloadServiceBinder to null before any test opens the download list.
		for (String f : new String[] { "firstBind", "downloadServiceBinder" }) {
			Field s = TestListProgress.class.getDeclaredField(f);
			s.setAccessible(true);
			s.set(null, f.equals("firstBind") ? (Object) true : null);
		}
	}

	// ---- J32 app store, J33 old app store, J34 rows

	@Test
	public void appStoreTabsReloadOnInstallAndPostTheUninstall() throws Exception {
		install("com.symeza.mail", "2.0");
		install("com.symeza.oa", "1.5");
		MOPAppStoreActivity a = store(MOPAppStoreActivity.TYPE_APP_INSTALLED);
		ListView list = (ListView) a.findViewById(R.id.app_list);
		// Three rows: row 0 is the client itself, whose action button is hidden. The mail app has
		// an older version installed than the server offers, so it shows update; oa shows
		// uninstall.
		waitRows(list, 3);
		assertEquals(View.GONE, button(list, 0).getVisibility()); // the client itself
		assertEquals("更新", button(list, 1).getText().toString());
		assertEquals("卸载", button(list, 2).getText().toString());
		Screens.shot(a, "j32-store-installed");
		a.findViewById(R.id.btn_uninstalled).performClick();
		// Only the news app is on the server and not installed.
		waitRows(list, 1);
		assertEquals("企业资讯", ((TextView) row(list, 0).findViewById(R.id.row_app_name)).getText().toString());
		assertEquals("下载", button(list, 0).getText().toString());
		Screens.shot(a, "j32-store-not-installed");
		install("com.symeza.news", "1.1");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.symeza.news")));
		// Installing news and broadcasting PACKAGE_ADDED makes the open not-installed tab reload,
		// and it drops to zero rows.
		waitRows(list, 0);
		a.findViewById(R.id.btn_installed).performClick();
		// Installed tab now holds the client plus three installed apps.
		waitRows(list, 4);
		button(list, 2).performClick();
		// Confirming the uninstall dialog starts the system uninstaller for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		Intent delete = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.symeza.oa", delete.getDataString());
		// Handing RESULT_OK back makes the store post the uninstall statistic, with operate_type
		// 3.
		shadowOf(a).receiveResult(delete, Activity.RESULT_OK, null);
		JSONObject uninstall = stat(1).getJSONObject("data");
		assertEquals("com.symeza.oa", uninstall.getString("pkg_name"));
		assertEquals("3", uninstall.getString("operate_type"));
		a.findViewById(R.id.top_btn_right).performClick();
		// The right top button opens the download list.
		assertEquals(TestListProgress.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aTabTappedWhileTheStoreLoadsListsEachAppOnce() throws Exception {
		install("com.symeza.mail", "2.0");
		install("com.symeza.oa", "1.5");
		MOPAppStoreActivity a = store(MOPAppStoreActivity.TYPE_APP_UNINSTALLED);
		// The tab is tapped before the first load ends; the list must settle at three rows with no
		// app listed twice.
		a.findViewById(R.id.btn_installed).performClick(); // the first load is still running
		waitRows((ListView) a.findViewById(R.id.app_list), 3);
	}

	@Test
	public void oldStoreListsRowsWithTheirActionsAndKeepsIconsWithoutSdCard() throws Exception {
		DcClientStoreActivity a = Robolectric.buildActivity(DcClientStoreActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.app_common_view_list);
		// The old store shows all four server apps, the client's button hidden like in the new
		// store.
		waitRows(list, 4);
		assertEquals(View.GONE, a.findViewById(R.id.progressBarLoadingDetailView).getVisibility());
		assertEquals(View.GONE, button(list, 0).getVisibility());
		assertEquals("下载", button(list, 1).getText().toString());
		waitIcons(list);
		Screens.shot(a, "j33-old-store");
		// Opening the old store must not fire the app-list update alarm action.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			assertNotEquals("android.alarm.download.update", i.getAction());
		}
		// With no SD card mounted, the icon is kept in the app's files as <appId>.png.
		assertTrue(new File(app.getFilesDir(), "1004.png").length() > 0);
		int fetched = TestEnv.server().received("/dc/icon/1004.png").size();
		waitIcons((ListView) Robolectric.buildActivity(DcClientStoreActivity.class).setup().get()
				.findViewById(R.id.app_common_view_list));
		// A second store fills its icons without another request, so the kept file was used.
		assertEquals("a kept icon is not fetched again", fetched, TestEnv.server().received("/dc/icon/1004.png").size());
		a.findViewById(R.id.nav_imgBtn_to).performClick();
		assertEquals(TestListProgress.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rowsUpdateThroughTheVersionDialogAndDownload() throws Exception {
		// A mounted card makes downloads land in apkDir().
		mountSd();
		install("com.symeza.mail", "2.0");
		MOPAppStoreActivity a = store(MOPAppStoreActivity.TYPE_APP_INSTALLED);
		ListView list = (ListView) a.findViewById(R.id.app_list);
		waitRows(list, 2);
		View own = row(list, 0);
		assertEquals(View.GONE, own.findViewById(R.id.row_app_action_btn).getVisibility());
		// Passing the client's row as convertView checks that a recycled row shows its button
		// again and does not keep the hidden state.
		View reused = list.getAdapter().getView(1, own, list);
		Button update = (Button) reused.findViewById(R.id.row_app_action_btn);
		assertEquals(View.VISIBLE, update.getVisibility());
		update.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof MOPTextDialog);
		assertEquals("当前版本:2.0, 发现新版本:2.3, 是否更新?", ((TextView) d.findViewById(R.id.alert_content)).getText().toString());
		// Runs pending main-looper tasks before the dialog is captured.
		idle(0);
		Screens.shot(d.getWindow().getDecorView(), "j34-update-dialog");
		d.findViewById(R.id.btn_confirm).performClick();
		// Confirming starts DownloadService; the installer it opens points at the app name plus
		// server version plus .apk.
		Intent installer = download(shadowOf(app).getNextStartedService());
		assertEquals(new File(apkDir(), "移动邮件2.3.apk"), new File(installer.getData().getPath()));
		JSONObject posted = stat(1).getJSONObject("data");
		assertEquals("com.symeza.mail", posted.getString("pkg_name"));
		// An update is posted with operate_type 2.
		assertEquals("2", posted.getString("operate_type"));
		a.findViewById(R.id.btn_uninstalled).performClick();
		waitRows(list, 2);
		// On the not-installed tab, row 0 is oa; its button starts the service with the extras
		// downloadIntent also builds, operate_type 1 meaning a download.
		button(list, 0).performClick();
		Intent down = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), down.getComponent().getClassName());
		assertEquals(MOPConfig.SERVER_IP_ADDR + "/api/service/downloadApp", down.getStringExtra("down_url"));
		assertEquals("1003", down.getStringExtra("appId"));
		assertEquals("移动办公1.5.apk", down.getStringExtra("install_app_name"));
		assertEquals("1", down.getStringExtra("operate_type"));
	}

	@Test
	public void rowIconsShowWhenTheSdCardCannotKeepThem() throws Exception {
		mountSd();
		File dir = new File(Environment.getExternalStorageDirectory(), "DCCLIENT");
		dir.mkdirs();
		// A plain file where the image folder should go keeps the folder from being created; icons
		// must still reach the rows.
		new File(dir, "image").createNewFile(); // a file where the image folder goes
		ListView list = (ListView) Robolectric.buildActivity(DcClientStoreActivity.class).setup().get()
				.findViewById(R.id.app_common_view_list);
		waitRows(list, 4);
		waitIcons(list);
	}

	// ---- J35 download service and its rules

	@Test
	public void downloadServiceFetchesTheApkReportsProgressAndOpensTheInstallerOnce() throws Exception {
		mountSd();
		MOPAppStoreActivity a = store(MOPAppStoreActivity.TYPE_APP_UNINSTALLED);
		ListView list = (ListView) a.findViewById(R.id.app_list);
		waitRows(list, 3);
		// Row 2 of the not-installed tab is the news app.
		button(list, 2).performClick();
		Intent installer = download(shadowOf(app).getNextStartedService());
		File apk = new File(apkDir(), "企业资讯1.1.apk");
		assertEquals(apk, new File(installer.getData().getPath()));
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(APK, installer.getType());
		assertTrue(apk.length() > 0);
		idle(100);
		// After 100 ms more, no second installer has been started.
		assertNull("the installer opens once", shadowOf(app).getNextStartedActivity());
		Intent progress = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			// Keeps the last progress broadcast; the finished download reports current 100.
			progress = "android.intent.action.test".equals(i.getAction()) ? i : progress;
		}
		assertEquals(100, progress.getIntExtra("current", 0));
		assertTrue(ShadowToast.showedToast("您的程序将被下载安装,请进入提示窗口查看下载进度！"));
		JSONObject posted = stat(1).getJSONObject("data");
		assertEquals("com.symeza.news", posted.getString("pkg_name"));
		assertEquals("1", posted.getString("operate_type"));
		// The finished task stays in the binder's list at 100.
		assertEquals(100, binder().getProcessList().get(0).get("current"));
		Semaphore steps = new Semaphore(0);
		TestEnv.server().stepDownloads(steps);
		start(downloadIntent("1003", "移动办公", "com.symeza.oa", "1.5"));
		// The oa download is held part way, so two tasks exist and the second has begun.
		waitRunning(2);
		LoginJobsTest.online(app, null);
		// After online(app, null), the connectivity broadcast makes the service drop the
		// unfinished oa task; the finished news task remains.
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		idle(0);
		// Two permits let the held transfer move on, and the removal toast is awaited after that.
		steps.release(2);
		waitToast("已删除该任务");
		assertEquals("the network drop ends the unfinished task only", 1, binder().getProcessList().size());
		// The news apk already downloaded is left on the card.
		assertTrue(apk.exists());
	}

	@Test
	public void anApkAlreadyDownloadedInstallsWithoutDownloadingAgain() throws Exception {
		mountSd();
		Intent i = downloadIntent("1002", "移动邮件", "com.symeza.mail", "2.3");
		String first = download(i).getData().getPath();
		stat(1);
		// The same intent again opens the installer on the existing file, with no second statistic
		// and no second task.
		assertEquals(first, download(i).getData().getPath());
		assertEquals(1, TestEnv.server().received(STAT).size());
		assertEquals(1, binder().getProcessList().size());
	}

	@Test
	public void aSecondStartOfARunningDownloadIsRefused() throws Exception {
		mountSd();
		Semaphore steps = new Semaphore(0);
		TestEnv.server().stepDownloads(steps);
		Intent i = downloadIntent("1004", "企业资讯", "com.symeza.news", "1.1");
		start(i);
		waitRunning(1);
		// A second start while the first is held shows the refusal toast.
		start(i);
		waitToast("文件正在下载中，请不要重复下载");
		steps.release(2);
		// Once released, the one task finishes and the installer opens; the list still has one
		// entry.
		nextActivity();
		assertEquals(1, binder().getProcessList().size());
	}

	@Test
	public void aFailedDownloadTellsTheUser() throws Exception {
		mountSd();
		// The server serves no app with id 9999, so the download fails.
		start(downloadIntent("9999", "无此应用", "com.symeza.none", "1.0"));
		waitToast("无此应用1.0.apk下载失败!");
		assertNull(shadowOf(app).getNextStartedActivity());
		// A failed download starts no installer and leaves no notification.
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
		ShadowToast.reset();
		start(downloadIntent("9999", "无此应用", "com.symeza.none", "1.0"));
		waitToast("无此应用1.0.apk下载失败!"); // tried again, not taken as still running
	}

	// ---- J36 download list

	@Test
	public void downloadListShowsProgressPausesResumesInstallsAndDeletes() throws Exception {
		mountSd();
		Semaphore steps = new Semaphore(0);
		TestEnv.server().stepDownloads(steps);
		start(downloadIntent("1004", "企业资讯", "com.symeza.news", "1.1"));
		waitRunning(1);
		ActivityController<TestListProgress> c = Robolectric.buildActivity(TestListProgress.class).setup();
		TestListProgress a = c.get();
		// Advances the main looper 600 ms before the rows are read.
		idle(600);
		ListView list = (ListView) a.findViewById(R.id.list_progress);
		View row = list.getChildAt(0);
		assertEquals("企业资讯", text(row, R.id.textview1));
		assertEquals("下载中", text(row, R.id.textview2));
		// The held transfer reports 33 at this point.
		assertEquals(33, ((ProgressBar) row.findViewById(R.id.progress1)).getProgress());
		list.performItemClick(row, 0, 0);
		// A tap on the row shows its hidden button bar.
		assertEquals(View.VISIBLE, row.findViewById(R.id.linearLayout2).getVisibility());
		row.findViewById(R.id.pause).performClick();
		assertEquals("已暂停", text(row, R.id.textview2));
		steps.release();
		// The released step lets the service notice the pause; it posts a paused notification and
		// starts no installer.
		waitNotification("已暂停企业资讯1.1.apk");
		assertNull(shadowOf(app).getNextStartedActivity());
		Screens.shot(a, "j36-download-list-paused");
		c.pause().resume(); // the list is redrawn: one tap on the paused row resumes it
		idle(600);
		row = list.getChildAt(0);
		// The same button now resumes the download.
		row.findViewById(R.id.pause).performClick();
		assertEquals("下载中", text(row, R.id.textview2));
		steps.release();
		// The final permit lets the download finish and the installer open.
		Intent installer = nextActivity();
		waitText(row, R.id.textview2, "已完成");
		assertEquals(100, ((ProgressBar) row.findViewById(R.id.progress1)).getProgress());
		row.findViewById(R.id.pause).performClick();
		// On a finished row the same button opens the installer again for the same file.
		assertEquals(installer.getData(), nextActivity().getData());

		start(downloadIntent("1003", "移动办公", "com.symeza.oa", "1.5"));
		waitRunning(2);
		c.pause().resume();
		idle(600);
		View second = list.getChildAt(1);
		list.performItemClick(second, 1, 1);
		// Deleting the held oa task removes its row at once and its partial apk file.
		second.findViewById(R.id.delete).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(new File(apkDir(), "移动办公1.5.apk").exists());
		// Releasing the held step lets the service finish removing the task and toast it.
		steps.release();
		waitToast("已删除该任务");
		Screens.shot(a, "j36-download-list");
	}

	// ---- J37 legacy download service

	@Test
	public void legacyDownloadServiceDownloadsFromItsIntent() throws Exception {
		// The legacy service takes the full address in install_apk_name and names the saved file
		// after install_app_name plus .apk.
		Intent i = new Intent(app, DownloadSoftwareService.class)
				.putExtra("install_apk_name", MOPConfig.SERVER_IP_ADDR + "/api/service/downloadApp?appId=1002")
				.putExtra("install_app_name", "移动邮件");
		ServiceController<DownloadSoftwareService> s = Robolectric.buildService(DownloadSoftwareService.class, i).create();
		s.get().onStartCommand(null, 0, 9); // a sticky restart brings no intent
		s.startCommand(0, 1);
		// The ongoing notification uses the app's own layout.
		Notification ongoing = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals(R.layout.notification, ongoing.contentView.getLayoutId());
		Intent installer = nextActivity();
		assertEquals(APK, installer.getType());
		File apk = app.getFileStreamPath("移动邮件.apk"); // no SD card: the app's files
		assertEquals(Uri.fromFile(apk), installer.getData());
		Notification done = waitNotification("安装移动邮件.apk");
		// Tapping the finished notification opens the same apk.
		assertEquals(Uri.fromFile(apk), shadowOf(done.contentIntent).getSavedIntent().getData());
		s.startCommand(0, 2);
		assertEquals(Uri.fromFile(apk), nextActivity().getData());
		// The second start downloads again and overwrites the file; its bytes equal what the
		// server serves.
		assertArrayEquals("a second download replaces the file", serverApk("1002"), Files.readAllBytes(apk.toPath()));
		// Port 1 over https fails, which must end in the no-file toast and never the success
		// toast.
		s.withIntent(new Intent(i).putExtra("install_apk_name", "https://127.0.0.1:1/移动邮件.apk"));
		s.startCommand(0, 3); // nothing serves https here: the address is tried and fails
		waitToast("没有可提供下载的文件");
		assertFalse(ShadowToast.showedToast("文件已下载,系统将打开文件"));
	}

	// ---- J38 app-list sync

	@Test
	public void alarmRefillsTheAppTableLoadsConfigsAndAutoDownloads() throws Exception {
		// Emptying the config table makes the sync reload it from the server.
		DatabaseUtil.execSQL("delete from dc_e_app_config");
		// The alarm triggers the sync; the wait collects each DownloadService start it causes.
		app.sendBroadcast(new Intent("android.alarm.demo.action"));
		final List<Intent> downloads = new ArrayList<Intent>();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent i = shadowOf(app).getNextStartedService();
				if (i != null) {
					downloads.add(i);
				}
				return downloads.size() == 3; // all but the client itself
			}
		});
		// Four apps stored, the three config keys loaded, and the server time saved.
		assertEquals(4, DatabaseUtil.find("select * from dc_e_app").size());
		assertEquals(3, DatabaseUtil.find("select * from dc_e_app_config where conf_key in ('syncInterval','lockMinutes','pageSize')", null).size());
		assertFalse(SharedPreferencesUtil.queryStringSP(app, "serverTime").isEmpty());
		Intent mail = downloads.get(0);
		// Automatic downloads carry the autoDown flag.
		assertEquals("autoDown", mail.getStringExtra("flag"));
		assertEquals(MOPConfig.SERVER_IP_ADDR + "/api/service/downloadApp", mail.getStringExtra("down_url"));
		start(mail);
		Notification done = waitNotification("安装移动邮件");
		Intent tap = shadowOf(done.contentIntent).getSavedIntent();
		// This path saves the file under the bare app name, without .apk.
		File apk = app.getFileStreamPath("移动邮件"); // no SD card: the app's files
		assertEquals(Uri.fromFile(apk), tap.getData());
		start(mail); // the next hour's auto-download
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				List<Map<String, Object>> l = binder().getProcessList();
				// The first task finished, so the repeat start adds a second task rather than
				// being refused; the wait ends when that one reaches 100.
				return l.size() == 2 && l.get(1).get("current").equals(100);
			}
		});
		// The repeat download replaced the file with the server's bytes.
		assertArrayEquals(serverApk("1002"), Files.readAllBytes(apk.toPath()));

		DatabaseUtil.execSQL("delete from dc_e_app");
		TestEnv.onDevice(new Runnable() { // the sync asks the server off the main thread
			public void run() {
				app.sendBroadcast(new Intent("android.alarm.download.update"));
				idle(0);
			}
		});
		// The update alarm refills the emptied app table with all four apps.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DatabaseUtil.find("select * from dc_e_app").size() == 4;
			}
		});
		// 检查更新 with the server unreachable (nothing listens on the port): the list stays
		String ini = com.gardavex.util.StringUtil.inputStream2String(app.getAssets().open("dcloud.ini"));
		// Port 1 has no listener, so the check cannot reach the server; the original config is
		// restored afterwards for later tests.
		com.gardavex.jni.DcNative.dcSetConfigString(ini.replace("http_port=8261", "http_port=1"));
		app.sendBroadcast(new Intent("android.alarm.demo.action").putExtra("isCheck", true));
		idle(0);
		TestEnv.syncEnded();
		com.gardavex.jni.DcNative.dcSetConfigString(ini);
		// A failed check leaves the stored app list as it was.
		assertEquals(4, DatabaseUtil.find("select * from dc_e_app").size());
	}

	// ---- J39 statistics: launch in CentreJobsTest; download, update, uninstall in the tests above

	// ---- J42 sync dialog

	@Test
	public void syncDialogShowsWhileRunningAndClosesWithTheInfoDialog() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		SyncDataReceiver.initReceiver(a, a, "正在同步数据…");
		// A running broadcast shows a progress dialog over the screen.
		app.sendBroadcast(new Intent(Constant.broadcastType.syncDataRunning.toString()));
		idle(0);
		ProgressDialog running = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(running.isShowing());
		Screens.shot(running.getWindow().getDecorView(), "j42-sync-running");
		app.sendBroadcast(new Intent(Constant.broadcastType.syncDataFinish.toString()));
		idle(0);
		assertFalse(running.isShowing());
		assertEquals(running, ShadowDialog.getLatestDialog());
		// The finish broadcast closes it, opens no other dialog and finishes the activity.
		assertTrue(a.isFinishing());

		Activity b = Robolectric.buildActivity(Activity.class).setup().get();
		SyncDataReceiver.initReceiver(b, b, "正在同步数据…");
		app.sendBroadcast(new Intent(Constant.broadcastType.syncDataRunning.toString()));
		// No-network after running replaces the progress dialog with an info dialog whose positive
		// button dismisses it.
		app.sendBroadcast(new Intent(Constant.broadcastType.syncDataNoNetWork.toString()));
		idle(0);
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals("Contoso cannot detect an internet connection.", shadowOf((ProgressDialog) info).getMessage().toString());
		Screens.shot(info.getWindow().getDecorView(), "j42-sync-no-network");
		assertTrue(b.isFinishing());
		((ProgressDialog) info).getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle(0);
		Activity c = Robolectric.buildActivity(Activity.class).setup().get();
		SyncDataReceiver.initReceiver(c, c, "正在同步数据…");
		app.sendBroadcast(new Intent(Constant.broadcastType.syncDataRunning.toString()));
		// A sync error shows its own info dialog the same way.
		app.sendBroadcast(new Intent(Constant.broadcastType.syncDataError.toString()));
		idle(0);
		Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(error.isShowing());
		assertEquals("Data sync unsuccessful. Please ensure you are connected to the internet.",
				shadowOf((ProgressDialog) error).getMessage().toString());
		// a finish before any running broadcast: the receiver goes with its screen too
		Activity d = Robolectric.buildActivity(Activity.class).setup().get();
		SyncDataReceiver.initReceiver(d, d, "正在同步数据…");
		app.sendBroadcast(new Intent(Constant.broadcastType.syncDataFinish.toString()));
		idle(0);
		assertTrue(d.isFinishing());
		// No receiver for the running action is left once the screen finishes.
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Constant.broadcastType.syncDataRunning.toString())));
	}

	// ---- rules

	@Test
	public void judgeAppActionTellsDownloadUpdateAndInstalled() {
		install("com.symeza.mail", "2.3");
		// Same version installed means installed, a higher server version means update, and an
		// absent package means download.
		assertEquals(R.string.app_action_installed, JudgeAppAction.getAppActionResId("com.symeza.mail", "2.3", app));
		assertEquals(R.string.app_action_update, JudgeAppAction.getAppActionResId("com.symeza.mail", "2.4", app));
		assertEquals(R.string.app_action_down, JudgeAppAction.getAppActionResId("com.symeza.oa", "1.5", app));
	}

	// ---- helpers

	static void idle(long ms) {
		// Runs main-looper tasks due within ms; 0 runs only those already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	void install(String pkg, String version) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.versionName = version;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = pkg;
		// Only packageName and versionName are set; the version checks in these tests compare
		// versionName.
		shadowOf(app.getPackageManager()).installPackage(p);
	}

	static void mountSd() {
		// Unmounted by default, so tests that skip this save into the app's files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static File apkDir() {
		return new File(Environment.getExternalStorageDirectory(), "DCCLIENT/apk");
	}

	static byte[] serverApk(String appId) throws Exception {
		// Fetches the same bytes the download got, to compare with the saved file.
		return new URL(MOPConfig.SERVER_IP_ADDR + "/api/service/downloadApp?appId=" + appId).openStream().readAllBytes();
	}

	static MOPAppStoreActivity store(int type) {
		// The type extra picks which tab the store opens on.
		return Robolectric.buildActivity(MOPAppStoreActivity.class, new Intent().putExtra("type", type)).setup().get();
	}

	static void waitRows(final ListView list, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Needs the adapter, exactly n rows and no dialog left showing, so a list still
				// loading behind its dialog is not taken as done; for n of 0 the adapter must
				// still exist.
				return list.getAdapter() != null && list.getAdapter().getCount() == n && (d == null || !d.isShowing());
			}
		});
	}

	static View row(ListView list, int i) {
		// Builds a fresh row with no convertView, so any adapter position can be checked, even one
		// off screen.
		return list.getAdapter().getView(i, null, list);
	}

	static Button button(ListView list, int i) {
		return (Button) row(list, i).findViewById(R.id.row_app_action_btn);
	}

	/** Until every row shown has its icon from the server instead of the default image. */
	static void waitIcons(final ListView list) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < list.getChildCount(); i++) {
					ImageView icon = (ImageView) list.getChildAt(i).findViewById(R.id.row_app_icon);
					// An icon still made from the default drawable has not loaded.
					if (shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.com_default_image) {
						return false;
					}
				}
				// Only the four-row list counts as done.
				return list.getChildCount() == 4;
			}
		});
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void waitText(final View row, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(row, id));
			}
		});
	}

	static void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** The n-th statistic the server got: {"header":{..},"data":{..}}. */
	static JSONObject stat(final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return TestEnv.server().received(STAT).size() >= n;
			}
		});
		// n is 1-based; returns the recorded body's data member, which holds the statistic's own
		// header and data.
		return new JSONObject(TestEnv.server().received(STAT).get(n - 1)).getJSONObject("data");
	}

	/** The extras AppRowVDListAdapter gives a download. */
	static Intent downloadIntent(String appId, String name, String pkg, String version) {
		// Uses the runtime application so the static helper needs no test field.
		return new Intent(RuntimeEnvironment.getApplication(), DownloadService.class).putExtra("appId", appId)
				.putExtra("down_url", MOPConfig.SERVER_IP_ADDR + "/api/service/downloadApp").putExtra("fileName", name)
				.putExtra("install_app_name", name + version + ".apk").putExtra("version", version).putExtra("pkg_name", pkg)
				.putExtra("flag", "handler").putExtra("operate_type", "1");
	}

	/** Starts DownloadService with the Intent as the system does; its binder goes to a bindService. */
	void start(Intent i) {
		// The first call builds the service with its intent and registers its binder, so
		// activities that bind DownloadService get this same instance; later calls reuse it.
		if (service == null) {
			service = Robolectric.buildService(DownloadService.class, i).create();
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
					service.get().onBind(i));
		}
		// Start ids run 1, 2, 3 across the test.
		service.withIntent(i).startCommand(0, ++starts);
	}

	IGetProcess binder() {
		// Read again on each call; every check goes through the one service built in start().
		return (IGetProcess) service.get().onBind(null);
	}

	void waitRunning(final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				List<?> l = binder().getProcessList();
				// The newest task has current above 0, so its transfer has begun.
				return l.size() == n && ((Integer) binder().getProcessList().get(n - 1).get("current")) > 0;
			}
		});
	}

	/** Starts the download, returns the installer Intent the service opens. */
	Intent download(Intent i) throws Exception {
		start(i);
		return nextActivity();
	}

	Intent nextActivity() throws Exception {
		final Intent[] got = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity consumes the intent, so each call returns the next one
				// started.
				return (got[0] = shadowOf(app).getNextStartedActivity()) != null;
			}
		});
		return got[0];
	}

	NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	Notification waitNotification(final String title) throws Exception {
		final Notification[] got = new Notification[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Notification n : shadowOf(notifications()).getAllNotifications()) {
					// String.valueOf turns a missing title into "null", so it never matches and
					// never throws.
					if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
						got[0] = n;
						return true;
					}
				}
				return false;
			}
		});
		return got[0];
	}
}
