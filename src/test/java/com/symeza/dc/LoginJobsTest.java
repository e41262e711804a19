/*
 * Drives the client's start screen, self-update, login tabs, password login and pattern lock under
 * Robolectric against a local stub server from TestEnv, asserting on dialogs, toasts, started
 * intents and saved preferences. Each test first sets server answers, preferences or database rows
 * and only then builds the activity, since the screens read that state during setup. Results
 * arrive from background work, so the helpers poll: waitFor advances the main looper and sleeps in
 * 100 ms steps, and dialogTitled and nextActivity build on it. draw turns dot numbers into touch
 * events on the pattern view.
 */
package com.symeza.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.gardavex.DcAuth;
import com.gardavex.database.DcSqlFactory;
import com.gardavex.jni.DcNative;
import com.gardavex.util.DatabaseUtil;
import com.gardavex.util.StringUtil;
import com.symeza.dc.download.DownloadService;
import com.symeza.dc.operation.UploadDeviceInfo;
import com.symeza.dc.utils.PointPathMainActivity;
import com.symeza.dc.utils.PointPathView;
import com.symeza.dc.widget.MOPProgressDialog;
import com.symeza.dc.widget.MOPTextDialog;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.StubServer;

/** J1 start and self-update check, J2 self-update download, J4 login tabs, J5 password login, J6 pattern lock; stub server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	/**
	 * Class name passed as callBackAction and expected as the started component once a login or
	 * unlock succeeds.
	 */
	static final String CENTRE = "com.symeza.dc.MOPCentreActivity";

	// ---- J1, J2

	@Test
	public void startWithSameVersionGoesOnToLogin() throws Exception {
		final Application app = TestEnv.sdk();
		// The server reports the same version "1.0", so no update dialog should appear and start
		// goes straight on to login.
		TestEnv.server().setAppVersion("com.symeza.dc", "1.0", "1");
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Confirms the launcher intent resolves to DcClientActivity, so the test starts the same
		// entry a user would.
		assertEquals(DcClientActivity.class.getName(), app.getPackageManager().resolveActivity(main, 0).activityInfo.name);
		Activity a = Robolectric.buildActivity(DcClientActivity.class, main).setup().get();
		ArrayList<View> splash = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(splash, a.getString(R.string.app_name), View.FIND_VIEWS_WITH_TEXT);
		assertEquals("dc_start shows", 1, splash.size());
		Screens.shot(a, "j1-dc-start");
		// nextActivity polls because the move to login happens only after the version check
		// answers.
		Intent login = nextActivity(app);
		assertEquals(DcClientLoginTabsActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(CENTRE, login.getStringExtra("callBackAction"));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void newerVersionOptionalOrForced() throws Exception {
		Application app = TestEnv.sdk();
		// A higher version with the last argument "1" is the optional case; cancelling it still
		// leads on to login.
		TestEnv.server().setAppVersion("com.symeza.dc", "1.1", "1");
		Activity a = Robolectric.buildActivity(DcClientActivity.class).setup().get();
		MOPTextDialog d = dialogTitled("发现新版本");
		Screens.shot(d.getWindow().getDecorView(), "j1-update-dialog");
		assertEquals("修复若干问题，提升稳定性", text(d, R.id.alert_content));
		assertEquals("以后再说", text(d, R.id.btn_cancel));
		d.findViewById(R.id.btn_cancel).performClick();
		assertEquals(DcClientLoginTabsActivity.class.getName(), nextActivity(app).getComponent().getClassName());
		// forced, no SD card: retry or leave the app
		TestEnv.server().setAppVersion("com.symeza.dc", "1.1", "0");
		// A fresh activity reruns the check with the last argument "0"; storage has not been set
		// to mounted yet, so the forced dialog offers only retry or leave.
		a = Robolectric.buildActivity(DcClientActivity.class).setup().get();
		d = dialogTitled("更新提示");
		assertEquals(app.getString(R.string.dialog_force_update_no_sdcard), text(d, R.id.alert_content));
		d.findViewById(R.id.btn_cancel).performClick();
		// Cancelling the forced dialog finishes the activity instead of going on to login.
		assertTrue(a.isFinishing());
		// forced with an SD card: straight to the download
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(DcClientActivity.class).setup();
		// With storage mounted the forced update opens the progress dialog without any confirm
		// click.
		assertNotNull(dialogTitled("正在下载新版本"));
		assertNotNull(download(app));
	}

	@Test
	public void selfUpdateDownloadsWithProgressAndOpensInstaller() throws Exception {
		Application app = TestEnv.sdk();
		TestEnv.server().setAppVersion("com.symeza.dc", "1.1", "1");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(DcClientActivity.class).setup();
		// Confirming the optional dialog is what starts the download here.
		dialogTitled("发现新版本").findViewById(R.id.btn_confirm).performClick();
		MOPTextDialog progress = dialogTitled("正在下载新版本");
		Intent start = download(app);
		// The download URL points at the stub server on loopback port 8261.
		assertTrue(start.getStringExtra("down_url").startsWith("http://127.0.0.1:8261/dc/"));
		// The progress bar is taken as the first child of the dialog's alert_view.
		ProgressBar bar = (ProgressBar) ((android.view.ViewGroup) progress.findViewById(R.id.alert_view)).getChildAt(0);
		// The progress dialog listens for this action; "current" 50 must show as 50 once the
		// looper delivers the broadcast.
		app.sendBroadcast(new Intent("android.intent.action.test").putExtra("current", 50));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(50, bar.getProgress());
		Screens.shot(progress.getWindow().getDecorView(), "j2-download-progress");
		// Robolectric only records started services, so the service is created and given the start
		// intent by hand; when it finishes it opens the installer.
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
		Intent install = nextActivity(app);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file name joins the app name and the version "1.1" from the server under
		// DCCLIENT/apk.
		assertTrue(install.getData().getPath().endsWith("/DCCLIENT/apk/移动工作台1.1.apk"));
		assertFalse(progress.isShowing());
	}

	@Test
	public void offlineUpdateGivesRetryDialog() throws Exception {
		Application app = TestEnv.sdk();
		TestEnv.server().setAppVersion("com.symeza.dc", "1.1", "1");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(DcClientActivity.class).setup();
		// Clearing the active network makes the client see itself offline; the previous info is
		// kept so it can be restored.
		NetworkInfo net = online(app, null);
		dialogTitled("发现新版本").findViewById(R.id.btn_confirm).performClick();
		MOPTextDialog retry = dialogTitled("网络错误");
		Screens.shot(retry.getWindow().getDecorView(), "j2-retry-dialog");
		// Retrying while still offline keeps the dialog open and starts no download.
		retry.findViewById(R.id.btn_confirm).performClick();
		assertTrue(retry.isShowing());
		assertNull(download(app));
		online(app, net);
		retry.findViewById(R.id.btn_confirm).performClick();
		assertFalse(retry.isShowing());
		assertNotNull(dialogTitled("正在下载新版本"));
		assertNotNull(download(app));
		// the network lost while downloading: the retry dialog again
		app.sendBroadcast(new Intent("android.intent.action.test").putExtra("current", 10));
		online(app, null);
		// The connectivity broadcast is how the download screen learns the network dropped
		// mid-download.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(dialogTitled("网络错误"));
	}

	// ---- J4

	@Test
	public void loginTabsChooseTabAndUploadDeviceInfoOnce() throws Exception {
		Application app = TestEnv.sdk();
		StubServer server = TestEnv.server();
		// Clears recorded requests so the upload count below covers this test only.
		server.clearReceived();
		Intent in = new Intent().putExtra("packageName", "com.symeza.dc").putExtra("callBackAction", CENTRE);
		final DcClientLoginTabsActivity a = Robolectric.buildActivity(DcClientLoginTabsActivity.class, in).setup().get();
		// Runs work posted during setup so the tab choice is made before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// With no saved user the text tab is the checked one.
		assertTrue(((RadioButton) a.findViewById(R.id.login_text)).isChecked());
		Screens.shot(a, "j4-login-tabs");
		ShadowTabHost host = shadowOf(a.getTabHost());
		Intent text = tabIntent(host, "login_text"), paint = tabIntent(host, "login_paint");
		assertEquals(DcClientLoginActivity.class.getName(), text.getComponent().getClassName());
		assertEquals(CENTRE, text.getStringExtra("callBackAction"));
		assertEquals(PointPathMainActivity.class.getName(), paint.getComponent().getClassName());
		assertEquals("setting", paint.getStringExtra("flag"));
		assertEquals(CENTRE, paint.getStringExtra("callBackAction"));
		// The "uploadDeviceInfo" key in the "dc" preferences marks the upload as done; a second
		// direct call must then send nothing, leaving one request.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.getSharedPreferences("dc", 0).contains("uploadDeviceInfo");
			}
		});
		UploadDeviceInfo.uploadDeviceInfo(a);
		assertEquals(1, server.received("/dc/api/device/upload").size());
		JSONObject device = TestEnv.kept("/dc/api/device/upload");
		// "guest" is the user reported while nobody is logged in.
		assertEquals("guest", device.getString("user"));
		assertEquals(Build.MODEL, device.getJSONObject("data").getString("deviceModel"));
		// a saved user with a lock timeout gets the pattern tab; timeout 0 the password tab
		prefs(app).edit().putString("application.userName", "zhangsan").commit();
		// tabs(in) builds a new tabs activity, so each case reads the row just written; the delete
		// keeps only one timeOut row.
		DatabaseUtil.execSQL(DcSqlFactory.getSql("dc_sql_insert_dc_t_paint_setting"), new String[] { "timeOut", "5" });
		assertTrue(((RadioButton) tabs(in).findViewById(R.id.login_paint)).isChecked());
		DatabaseUtil.execSQL(DcSqlFactory.getSql("dc_sql_delete_dc_t_paint_setting"));
		DatabaseUtil.execSQL(DcSqlFactory.getSql("dc_sql_insert_dc_t_paint_setting"), new String[] { "timeOut", "0" });
		assertTrue(((RadioButton) tabs(in).findViewById(R.id.login_text)).isChecked());
	}

	// ---- J5

	@Test
	public void passwordLoginOpensCallbackAndKeepsToken() throws Exception {
		Application app = TestEnv.connect();
		TestEnv.server().clearReceived();
		Intent in = new Intent().putExtra("packageName", "com.symeza.dc").putExtra("callBackAction", CENTRE);
		DcClientLoginActivity a = Robolectric.buildActivity(DcClientLoginActivity.class, in).setup().get();
		((EditText) a.findViewById(R.id.login_edit_account)).setText("zhangsan");
		((EditText) a.findViewById(R.id.login_edit_pwd)).setText("123456");
		Screens.shot(a, "j5-loginpage");
		// The click shows a MOPProgressDialog while the request runs.
		a.findViewById(R.id.login_btn_login).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof MOPProgressDialog);
		Intent next = nextActivity(app);
		assertEquals(CENTRE, next.getComponent().getClassName());
		assertTrue(a.isFinishing());
		// The first recorded login request body must contain this quoted literal.
		assertTrue(TestEnv.server().received("/dc/api/auth/login").get(0).contains("\"e10adc3949ba59abbe56e057f20f883e\""));
		SharedPreferences p = prefs(app);
		assertEquals("张三", p.getString("application.workerName", null));
		assertEquals("综合办公室", p.getString("application.deptName", null));
		// savedPasswordLogsInAutomatically relies on this key being written.
		assertEquals("123456", p.getString("application.password", null));
		// first login: the app list arrives before the token, so the token is kept
		assertEquals("zhangsan", DcAuth.getToken());
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The scheduled alarm repeats every 3600000 ms, one hour.
		assertEquals(3600000L, shadowOf(am).getNextScheduledAlarm().getIntervalMs());
		// push registration with the user the login saved
		assertEquals("zhangsan", app.getSharedPreferences("mpc_client_preferences", 0).getString("application.userName", null));
	}

	@Test
	public void loginChecksAndServerErrors() throws Exception {
		Application app = TestEnv.connect();
		// Built without intent extras, unlike the other login test.
		DcClientLoginActivity a = Robolectric.buildActivity(DcClientLoginActivity.class).setup().get();
		// Offline login opens the network failure dialog, whose confirm opens system settings.
		NetworkInfo net = online(app, null);
		login(a, "zhangsan", "123456");
		MOPTextDialog d = dialogTitled("网络连接失败");
		d.findViewById(R.id.btn_confirm).performClick();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		online(app, net);
		// The three local checks each raise a toast and send nothing; a 33-character password is
		// rejected, making three toasts so far.
		login(a, "", "123456");
		assertEquals("请您输入用户名", ShadowToast.getTextOfLatestToast());
		login(a, "zhangsan", "");
		assertEquals("请您输入密码", ShadowToast.getTextOfLatestToast());
		login(a, "zhangsan", "123456789012345678901234567890123");
		assertEquals("请您输入合法的用户名或密码", ShadowToast.getTextOfLatestToast());
		assertEquals(3, ShadowToast.shownToastCount());
		// A wrong password gets the server's own message as the toast.
		serverSays(a, "zhangsan", "bad", "密码错误");
		// the handler's own codes: 0 not JSON, 2 ret not a number (one toast only), 1 no answer
		final String[] reply = { "<html>" };
		// Port 0 lets the system choose a free port; the one-element reply array lets later steps
		// change the answer without restarting the server.
		HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bad.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				byte[] b = reply[0].getBytes("UTF-8");
				ex.sendResponseHeaders(200, b.length);
				ex.getResponseBody().write(b);
				ex.close();
			}
		});
		bad.start();
		// The client's config is reloaded with the port of this server in place of 8261, so the
		// following logins reach it.
		String ini = StringUtil.inputStream2String(app.getAssets().open("dcloud.ini"));
		DcNative.dcSetConfigString(ini.replace("http_port=8261", "http_port=" + bad.getAddress().getPort()));
		// "<html>" is not JSON, giving code 0's toast.
		serverSays(a, "zhangsan", "123456", "数据格式转换错误");
		// ret is a string, not a number, giving code 2's toast.
		reply[0] = "{\"ret\":\"x\",\"error\":{\"desc\":\"E\"}}";
		serverSays(a, "zhangsan", "123456", "数据转换出现异常");
		bad.stop(0);
		// With the server stopped nothing answers, giving code 1's toast.
		serverSays(a, "zhangsan", "123456", "连接超时,请稍后重试");
		// The sleep and idle let any late toast show; 7 is the 3 local checks, the wrong password
		// and the three handler codes, so code 2 added only one.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, ShadowToast.shownToastCount());
		// None of the failed logins started an activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void defaultPasswordPromptsChangeAndIgnoreGoesOn() throws Exception {
		Application app = TestEnv.connect();
		DcClientLoginActivity a = Robolectric.buildActivity(DcClientLoginActivity.class).setup().get();
		// This account's password triggers the change-password dialog instead of opening the
		// callback.
		login(a, "lisi", "000000");
		final MOPTextDialog d = dialogTitled("修改密码");
		assertEquals(app.getString(R.string.mop_dialog_reset_password), text(d, R.id.alert_content));
		assertNotNull(d.findViewById(R.id.sec_pwd));
		Screens.shot(d.getWindow().getDecorView(), "j5-default-password");
		// Nothing is started while the dialog is open.
		assertNull(shadowOf(app).getNextStartedActivity());
		((EditText) d.findViewById(R.id.old_pwd)).setText("000001");
		((EditText) d.findViewById(R.id.new_pwd)).setText("ls1234");
		((EditText) d.findViewById(R.id.sec_pwd)).setText("ls1234");
		TestEnv.onDevice(new Runnable() {
			public void run() {
				d.findViewById(R.id.btn_confirm).performClick();
			}
		});
		// The old password typed does not match, so the change is refused with a toast.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "原始密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Cancelling the dialog skips the change and still opens the callback.
		d.findViewById(R.id.btn_cancel).performClick();
		assertEquals(CENTRE, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertFalse(a.getIsCancle());
	}

	@Test
	public void savedPasswordLogsInAutomatically() throws Exception {
		Application app = TestEnv.connect();
		// A saved name and password with islogin true make the screen log in on its own.
		prefs(app).edit().putString("application.userName", "zhangsan").putString("application.password", "123456")
				.putBoolean("application.islogin", true).commit();
		DcClientLoginActivity a = Robolectric.buildActivity(DcClientLoginActivity.class).setup().get();
		EditText account = (EditText) a.findViewById(R.id.login_edit_account);
		// The saved name is shown masked as its first letter and "**", in a disabled field.
		assertEquals("z**", account.getText().toString());
		assertFalse(account.isEnabled());
		assertEquals(CENTRE, nextActivity(app).getComponent().getClassName());
	}

	// ---- J6

	@Test
	public void patternUnlockOpensCallback() throws Exception {
		Application app = TestEnv.connect();
		// The token is removed after logging in so the test can check that the unlock restores it.
		TestEnv.login("zhangsan");
		DcAuth.removeUserToken();
		// The saved pattern is dot numbers, each followed by a comma.
		prefs(app).edit().putString("application.userName", "zhangsan").putString("application.pointpass", "1,2,3,6,").commit();
		Intent in = new Intent().putExtra("flag", "setting").putExtra("packageName", "com.symeza.dc").putExtra("callBackAction", CENTRE);
		PointPathMainActivity a = Robolectric.buildActivity(PointPathMainActivity.class, in).setup().get();
		Screens.shot(a, "j6-point-path");
		draw(a, 1, 3, 6); // 1 to 3 crosses 2
		assertEquals(CENTRE, shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals("zhangsan", DcAuth.getToken());
	}

	@Test
	public void patternTooShortThenThreeFailuresClearUser() throws Exception {
		Application app = TestEnv.connect();
		TestEnv.login("zhangsan");
		prefs(app).edit().putString("application.userName", "zhangsan").putString("application.pointpass", "1,2,3,6,")
				.putBoolean("application.islogin", true).commit();
		PointPathMainActivity a = Robolectric.buildActivity(PointPathMainActivity.class,
				new Intent().putExtra("flag", "setting")).setup().get();
		// Two dots give the too-short toast, which does not count as a failure: after two wrong
		// patterns no dialog shows yet.
		draw(a, 1, 2);
		assertEquals("请至少画中4个节点", ShadowToast.getTextOfLatestToast());
		Screens.shot(a, "j6-pattern-too-short");
		draw(a, 1, 4, 7, 8);
		draw(a, 1, 4, 7, 8);
		assertEquals("密码输入错误，请再次输入", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		// The third wrong pattern opens an AlertDialog.
		draw(a, 1, 4, 7, 8);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming clears the saved pattern and user name to "", sets islogin false, drops the
		// token and returns to the login tabs.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences p = prefs(app);
		assertEquals("", p.getString("application.pointpass", null));
		assertEquals("", p.getString("application.userName", null));
		assertFalse(p.getBoolean("application.islogin", true));
		assertNull(DcAuth.getToken());
		assertEquals(DcClientLoginTabsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void patternSetTwiceThenChange() throws Exception {
		// No server is needed, so the plain runtime application is used.
		Application app = RuntimeEnvironment.getApplication();
		PointPathMainActivity a = Robolectric.buildActivity(PointPathMainActivity.class,
				new Intent().putExtra("flag", "settingPassword")).setup().get();
		// In "settingPassword" mode the first draw asks for confirmation; a matching second draw
		// saves "7,5,3,6,", sets the flag to "setting" and finishes.
		draw(a, 7, 5, 3, 6);
		assertEquals("请再次输入确认密码", ShadowToast.getTextOfLatestToast());
		draw(a, 7, 5, 3, 6);
		assertEquals("7,5,3,6,", prefs(app).getString("application.pointpass", null));
		assertEquals("setting", prefs(app).getString("application.flag", null));
		assertTrue(a.isFinishing());
		// In "oldToNewpassword" mode a wrong old pattern gets an error toast; the right one
		// reopens the screen in "settingPassword" mode.
		a = Robolectric.buildActivity(PointPathMainActivity.class, new Intent().putExtra("flag", "oldToNewpassword")).setup().get();
		draw(a, 1, 2, 3, 6);
		assertEquals("密码错误，请重新输入！", ShadowToast.getTextOfLatestToast());
		draw(a, 7, 5, 3, 6);
		assertEquals("settingPassword", shadowOf(a).getNextStartedActivity().getStringExtra("flag"));
	}

	// ---- helpers

	public static SharedPreferences prefs(Context c) {
		// Preferences named "client_preferences", opened with mode 0.
		return c.getSharedPreferences("client_preferences", 0);
	}

	public static Activity tabs(Intent in) {
		Activity a = Robolectric.buildActivity(DcClientLoginTabsActivity.class, in).setup().get();
		// Idles so the tab is chosen before the caller reads the radio buttons.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** The next DownloadService start (bindService's intents are skipped), or null. */
	static Intent download(Application app) {
		// Each getNextStartedService call consumes an intent, so intents for other services are
		// dropped and not seen by a later call.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(DownloadService.class.getName())) {
				return i;
			}
		}
		return null;
	}

	public static Intent tabIntent(ShadowTabHost host, String tag) {
		// The spec is unwrapped to its shadow to read the intent that fills the tab.
		return Shadow.<ShadowTabHost.ShadowTabSpec>extract(host.getSpecByTag(tag)).getContentAsIntent();
	}

	static void login(Activity a, String user, String password) {
		((EditText) a.findViewById(R.id.login_edit_account)).setText(user);
		((EditText) a.findViewById(R.id.login_edit_pwd)).setText(password);
		// Local input checks run during the click, so callers can read the toast at once.
		a.findViewById(R.id.login_btn_login).performClick();
	}

	/** A login the server answers: the toast shows its text and the progress dialog goes. */
	static void serverSays(Activity a, String user, String password, final String toast) throws Exception {
		login(a, user, password);
		// Taken right after the click, the latest dialog is the progress dialog, checked as
		// dismissed once the toast arrives.
		final Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return toast.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(progress.isShowing());
	}

	static NetworkInfo online(Context c, NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns the previous info so the caller can restore it; passing null leaves no active
		// network.
		NetworkInfo was = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(info);
		return was;
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Waits (10 s at most) until the latest dialog is a showing MOPTextDialog with this title. */
	static MOPTextDialog dialogTitled(final String title) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Only a showing MOPTextDialog whose alert_title matches counts, so an older or
				// dismissed dialog is not returned.
				return d instanceof MOPTextDialog && d.isShowing() && title.equals(text(d, R.id.alert_title));
			}
		});
		return (MOPTextDialog) ShadowDialog.getLatestDialog();
	}

	static Intent nextActivity(final Application app) throws Exception {
		// A one-element array lets the callback hand back the intent it consumed.
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(app).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100; i++) {
			// Each round moves the main looper clock 100 ms and runs what is due, then sleeps 100
			// ms so background threads progress; after 100 rounds it fails with "timed out".
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			if (done.call()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	/** Draws a path through the dots (1-9, rows from the top left) of the screen's pattern view. */
	public static void draw(Activity a, int... dots) {
		PointPathView v = (PointPathView) a.findViewById(R.id.pointPathView);
		// The grid is square and centred. For a 900x1200 view, cell is 300 and dot 6 is column 2,
		// row 1, giving x = 0 + 300*2.5 = 750 and y = 150 + 300*1.5 = 600.
		float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
		long t = SystemClock.uptimeMillis();
		float x = 0, y = 0;
		// One extra pass keeps the last point and sends ACTION_UP there; the first point is
		// ACTION_DOWN and the rest ACTION_MOVE, all with the same time.
		for (int i = 0; i <= dots.length; i++) {
			if (i < dots.length) {
				x = (v.getWidth() - 3 * cell) / 2 + cell * ((dots[i] - 1) % 3 + 0.5f);
				y = (v.getHeight() - 3 * cell) / 2 + cell * ((dots[i] - 1) / 3 + 0.5f);
			}
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < dots.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		}
		// Idles so the view's reaction to the finished path runs before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
