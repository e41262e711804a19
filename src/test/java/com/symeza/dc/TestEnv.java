/*
 * Shared set-up for the Robolectric tests: one stub server per JVM, and an SDK reset to a fresh
 * state for each test. sdk() drops the SDK's singletons and statics by reflection, creates
 * DcService, loads the shipped config, opens the database and registers the service's binder for
 * bindService. connect() builds on sdk() by calling DcSystem.init, login() needs connect() and
 * writes the app's dc_e_app row before setting the token, and centreIntent()/startCentre() stack
 * the login's prefs and app sync on top, so the helpers have to be called in that order. The rest
 * are waits (for the looper, AsyncTasks and sync threads), package installs for launcher queries,
 * and a thread guard that makes network calls on the main thread fail.
 */
package com.symeza.dc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import com.gardavex.DcApplication;
import com.gardavex.DcAuth;
import com.gardavex.DcCore;
import com.gardavex.DcSystem;
import com.gardavex.IDcCallBack;
import com.gardavex.jni.DcNative;
import com.gardavex.service.DcCoreService;
import com.gardavex.service.DcService;
import com.gardavex.service.TimeOutService;
import com.gardavex.util.DatabaseUtil;
import com.gardavex.util.StringUtil;
import com.symeza.dc.utils.SharedPreferencesUtil;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Shared test set-up.
 * <ul>
 * <li>{@link #server()}: the stub server on the port assets/dcloud.ini names, started once per JVM.</li>
 * <li>{@link #sdk()}: the SDK of this test's application brought up behind the licence, as the host starts it.</li>
 * <li>{@link #connect()}: DcSystem.init as the app calls it, so DcCore.invoke reaches DcService.</li>
 * <li>{@link #login(String)}: a seeded user's token set as the app sets it after login.</li>
 * </ul>
 */
public final class TestEnv {

	/**
	 * Kept for the whole JVM; server() is the only place that sets it.
	 */
	private static StubServer server;

	private TestEnv() {
	}

	/** The stub server (stubs/server) on 127.0.0.1:8261, started once per JVM (waits while another JVM holds the port). */
	public static synchronized StubServer server() throws Exception {
		// On BindException it retries once a second, up to 120 times (about two minutes), then
		// rethrows; a started server ends the loop at once.
		for (int tries = 0; server == null; tries++) {
			try {
				server = StubServer.start(StubServer.DEFAULT_PORT);
			} catch (BindException e) {
				if (tries == 120) {
					throw e;
				}
				Thread.sleep(1000);
			}
		}
		return server;
	}

	/**
	 * A fresh SDK for this test's application (SDK state left by an earlier test is dropped). DcService is
	 * created as the host creates it: its onCreate runs DcCoreService.initalize, where the licence refuses.
	 * Then, as the code does once the licence passes, the shipped assets/dcloud.ini goes to
	 * DcNative.dcSetConfigString and DcCoreService.initDatabase opens the database. DcService's binder is
	 * handed to a bindService for its action, as the system does. Starts the stub server too.
	 */
	public static Application sdk() throws Exception {
		server();
		syncEnded(); // an earlier test's app-list sync may still be about to auto-download
		Application app = RuntimeEnvironment.getApplication();
		// The old core service is torn down before a new one replaces the singleton, so state left
		// by an earlier test is dropped.
		DcCoreService.getInstance().onDestory();
		// The constructor is non-public, so reflection is needed to make a fresh instance.
		Constructor<DcCoreService> fresh = DcCoreService.class.getDeclaredConstructor();
		fresh.setAccessible(true);
		DcCoreService.coreService = fresh.newInstance();
		// Clearing DcCore's cached service, application id and invoke array makes the next connect
		// bind again.
		setStatic(DcCore.class, "dcService", null);
		setStatic(DcCore.class, "applicationId", null);
		setStatic(DcCore.class, "invokeArray", null);
		// Set only when the test application is a DcApplication, otherwise null.
		setStatic(DcApplication.class, "dcApplication", app instanceof DcApplication ? app : null);
		// Resets the timeout clock; CYCLE_MINUTE 60 is the default that a stored lock timeout
		// overrides.
		setStatic(TimeOutService.class, "LAST_OPT_TIME", 0L);
		setStatic(TimeOutService.class, "LAST_CACHE_TIME", 0L);
		setStatic(TimeOutService.class, "CYCLE_MINUTE", 60);

		Intent bind = new Intent("com.gardavex.service.DcService").setPackage(app.getPackageName());
		// create() runs DcService.onCreate, which is where DcCoreService.initalize runs.
		DcService service = Robolectric.buildService(DcService.class, bind).create().get();
		// The config and database steps that a passing licence would run are done here directly.
		DcNative.dcSetConfigString(StringUtil.inputStream2String(app.getAssets().open("dcloud.ini")));
		DcCoreService.getInstance().initDatabase(app);
		// Any later bindService for this Intent receives this service's binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, DcService.class),
				service.onBind(bind));
		return app;
	}

	/** Waits for the app-list sync that AlarmReceiver runs (its broadcast's thread, then its MyThread) to end. */
	public static void syncEnded() throws InterruptedException {
		// Two passes, because the broadcast's thread can start MyThread after the first scan has
		// already passed it.
		for (int pass = 0; pass < 2; pass++) {
			for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
				// Matches by thread class name or by any frame of an AlarmReceiver inner class,
				// and waits at most 10 s for each thread.
				if (t.getKey().getClass().getName().endsWith("AlarmReceiver$MyThread") || Arrays.toString(t.getValue()).contains("AlarmReceiver$")) {
					t.getKey().join(10000);
				}
			}
		}
	}

	/** Runs the main looper until the condition holds (HTTP runs on real threads), at most 10 s. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// Deadline 10 s from now; the condition is checked after each idle, so one that already
		// holds returns on the first pass.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Lets the AsyncTasks a test started (the centre's weather and notices) end and runs what they post, before the next test. */
	public static void settle() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Polls every 100 ms, at most 100 times (about 10 s), while tasks are running or queued,
		// then runs what they posted.
		for (int i = 0; i < 100 && pool.getActiveCount() + pool.getQueue().size() > 0; i++) {
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** {@link #sdk()}, then DcSystem.init(app, callback) as the login screen calls it, the main looper run until bound. */
	public static Application connect() throws Exception {
		Application app = sdk();
		DcSystem.init(app, new IDcCallBack() {
			public void action() {
			}
		});
		// Binding completes through main-looper messages, so the looper is run before returning.
		shadowOf(Looper.getMainLooper()).idle();
		return app;
	}

	/**
	 * Logs a seeded user in as the app does after a password login: the server's dc_e_app row of the app
	 * (isSso "0": one token for all apps; "1": a token per app), then DcAuth.setUserToken(userId). Needs
	 * {@link #connect()}.
	 */
	public static void login(String userId, String isSso) {
		// Delete then insert, so calling login again leaves exactly one row for the app.
		DatabaseUtil.execSQL("delete from dc_e_app where package_name = ?", new String[] { "com.symeza.dc" });
		DatabaseUtil.execSQL("insert into dc_e_app(package_name,version,force_update,sign,is_sso,app_id,app_name,absolute_path,updateTime) "
				+ "values(?, ?, ?, ?, ?, ?, ?, ?, null)",
				new String[] { "com.symeza.dc", "1.0", "1", "", isSso, "1001", "移动工作台", "/apk/com.symeza.dc.apk" });
		DcAuth.setUserToken(userId);
	}

	/** {@link #login(String, String)} with the SSO token, as the server lists the app. */
	public static void login(String userId) {
		// isSso "0": one token shared by all apps.
		login(userId, "0");
	}

	/**
	 * What a password login of zhangsan leaves before it starts the main screen: {@link #connect()},
	 * {@link #login(String)}, the prefs the login saves from the server's reply, the app list synced into dc_e_app
	 * by AlarmReceiver.alarmAction as the login calls it. Returns the Intent the login starts (its callback component).
	 */
	public static Intent centreIntent() throws Exception {
		Application app = connect();
		login("zhangsan");
		SharedPreferencesUtil.saveSP(app, "application.workerName", "张三", true);
		SharedPreferencesUtil.saveSP(app, "application.deptName", "综合办公室", true);
		SharedPreferencesUtil.saveSP(app, "application.userName", "zhangsan", true);
		// The logged-in flag is saved as a boolean, which is what queryBoolSP reads.
		SharedPreferencesUtil.saveSP(app, "application.islogin", true, true);
		new AlarmReceiver().alarmAction(app);
		return new Intent().setComponent(new ComponentName("com.symeza.dc", "com.symeza.dc.MOPCentreActivity"));
	}

	/** MOPCentreActivity as the login starts it ({@link #centreIntent()}), R.array.app_array's seeded apps installed unless installed already. */
	public static MOPCentreActivity startCentre() throws Exception {
		Intent start = centreIntent();
		// replace false keeps any version a test installed before calling this.
		install("com.symeza.mail", "2.3", "移动邮件", false);
		install("com.symeza.oa", "1.5", "移动办公", false);
		return Robolectric.buildActivity(MOPCentreActivity.class, start).setup().get();
	}

	/** Installs an app with a launcher activity (replace false: only when the package is not installed yet). */
	public static void install(String pkg, String version, String label, boolean replace) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		try {
			pm.getPackageInfo(pkg, 0);
			// An installed package is kept as is unless replace is true.
			if (!replace) {
				return;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// not installed
		}
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = version;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(pm).installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		// Adds pkg + ".Main" with a MAIN/LAUNCHER filter, so launcher queries find the app and a
		// click launches that activity.
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, filter);
	}

	/**
	 * Runs the steps as on a device, whose default thread policy makes network I/O on the main thread
	 * throw NetworkOnMainThreadException (here at the ProxySelector that HttpURLConnection asks first).
	 */
	public static void onDevice(Runnable steps) {
		// The previous selector is kept so that other threads, and the finally block, can use it.
		final ProxySelector plain = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// Only calls made on the main looper's thread throw; any other thread falls
				// through to the previous selector.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					throw new NetworkOnMainThreadException();
				}
				return plain.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				plain.connectFailed(uri, address, e);
			}
		});
		try {
			steps.run();
		} finally {
			// Restored even when the steps throw, so later tests use a normal selector.
			ProxySelector.setDefault(plain);
		}
	}

	/** The last row the stub server keeps of what the app posted at a path: {"user": the request header's userId, "data": {..}}. */
	public static JSONObject kept(String path) throws Exception {
		List<String> rows = server().kept(path);
		// Takes the newest row; if nothing was posted at the path, the empty list makes get throw.
		return new JSONObject(rows.get(rows.size() - 1));
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		// getDeclaredField finds only fields declared on the given class, not inherited ones; a
		// null target sets a static field.
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
