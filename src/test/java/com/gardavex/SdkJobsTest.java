/*
 * Drives the SDK's public entry points under Robolectric against the stub server: init and service
 * binding, the token store, the gate that sends an outdated caller to the store, local and online
 * settings, log rows and their upload, messages, and the push client. Most tests start from
 * TestEnv.sdk or TestEnv.connect and read each call's JSON reply, where ret 0 is success and
 * error.code holds the failure. Helpers at the end parse that JSON, read the SDK log table and
 * drive the client's login and store screens. Background work is awaited with TestEnv.waitFor or
 * timed polling loops.
 */
package com.gardavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gardavex.database.DcSqlFactory;
import com.gardavex.pm.api.PMCService;
import com.gardavex.pm.pnclient.ICallback;
import com.gardavex.pm.pnclient.NotificationService;
import com.gardavex.service.DcService;
import com.gardavex.util.DatabaseUtil;
import com.symeza.dc.AlarmReceiver;
import com.symeza.dc.DcClientLoginActivity;
import com.symeza.dc.DcClientStoreActivity;
import com.symeza.dc.LoginJobsTest;
import com.symeza.dc.R;
import com.symeza.dc.TestEnv;
import com.symeza.dc.utils.PointPathMainActivity;
import com.symeza.dc.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The SDK's jobs J3, J30 (SDK half), J41 (SDK half), J43, J44, J45, J46 through its public calls, behind the licence. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {

	@Test
	public void j3InitBindsDcServiceThenOpensLoginWithTheCallback() throws Exception {
		TestEnv.sdk();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		DcSystem.init(host, "com.symeza.dc.MOPCentreActivity");
		// Lets the main looper run what init posted, so the login Intent has been started before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent login = shadowOf(host).getNextStartedActivity();
		assertEquals("com.symeza.dc.DcClientLoginTabsActivity", login.getComponent().getClassName());
		assertEquals("com.symeza.dc.MOPCentreActivity", login.getStringExtra("callBackAction"));
		assertEquals("com.symeza.dc", login.getStringExtra("packageName"));
		// the launch log went through the bound DcService into the SDK database
		Map<String, String> launch = logs().get(0);
		// Index 0 of the log table is taken as the launch entry; its log_data joins package,
		// version and user, which is guest before any login.
		assertEquals("launch", launch.get("tag"));
		assertEquals("com.symeza.dc,1.0,guest", launch.get("log_data"));
	}

	/** A host on the SDK's DcApplication: after DcService's process dies, a call fails until the new binder comes, which is then used. */
	@Test
	@Config(application = DcApplication.class)
	public void j3AfterTheServiceDiesTheNewBinderIsUsed() throws Exception {
		// Takes the first recorded bound connection and replays the system's callbacks on it by
		// hand.
		Application app = TestEnv.connect();
		ServiceConnection conn = shadowOf(app).getBoundServiceConnections().get(0);
		ComponentName name = new ComponentName(app, DcService.class);
		conn.onServiceDisconnected(name);
		// Between the disconnect and the new binder, calls return error 999 instead of going to
		// the dead binder.
		assertEquals(999, code(DcAuth.getAuthToken()));
		// A newly created DcService supplies the binder the restarted service would hand back.
		IBinder fresh = Robolectric.buildService(DcService.class).create().get().onBind(null);
		conn.onServiceConnected(name, fresh);
		// DcCore.dcService must now hold that very binder object, hence assertSame rather than
		// equality.
		assertSame(fresh, DcCore.dcService);
	}

	@Test
	public void j43TokenStoreSetsGetsLogsOutAndRemoves() throws Exception {
		TestEnv.connect();
		// Before any login the request header carries the guest user.
		assertTrue(core().getHeader().contains("userId:\"guest\""));
		TestEnv.login("zhangsan");
		assertEquals("zhangsan", DcAuth.getToken());
		assertEquals("zhangsan", data(DcAuth.getUidToken()).getString("token"));
		assertTrue("header rebuilt for the user", core().getHeader().contains("userId:\"zhangsan\""));
		// Logout and removal leave different states: getAuthToken then fails with code 5 and code
		// 3 in turn, and only removal puts the header back to guest.
		assertOk(DcAuth.logOutUserToken());
		assertEquals(5, code(DcAuth.getAuthToken()));
		assertOk(DcAuth.removeUserToken());
		assertEquals(3, code(DcAuth.getAuthToken()));
		assertTrue(core().getHeader().contains("userId:\"guest\""));
	}

	/** A second app, com.symeza.oa, calling the SDK at its start. */
	public static class OaActivity extends Activity {
		@Override
		public String getPackageName() {
			// Only the package name differs from a plain Activity, so the SDK sees calls from it
			// as coming from the second app.
			return "com.symeza.oa";
		}
	}

	@Test
	public void j44AppGateSendsAnOutdatedCallerToTheStoreLoggedInOrAfterTheLogin() throws Exception {
		Application app = TestEnv.sdk();
		TestEnv.install("com.symeza.oa", "1.4", "移动办公", true); // the server lists 1.5, forced
		Activity oa = Robolectric.buildActivity(OaActivity.class).setup().get();
		// A null callback still runs init; the idle below lets its posted work finish.
		DcSystem.init(oa, (IDcCallBack) null);
		shadowOf(Looper.getMainLooper()).idle();
		new AlarmReceiver().alarmAction(app); // the app list, as a login syncs it
		// getAppInfo returns the caller's entry from the synced list, with app_id 1003.
		assertEquals("1003", data(DcSystem.getAppInfo()).getString("app_id"));
		DcCore.dcService.invoke("DcAuth.setUserToken", new String[] { "com.symeza.dc", "zhangsan" }); // the client's login
		// Logged in and outdated: the gate returns false, finishes the caller, sends the alarm
		// action broadcast and starts the store offering the update.
		assertFalse(DcSystem.launchValidate(oa));
		assertTrue(oa.isFinishing());
		assertEquals("android.alarm.demo.action", last(shadowOf(app).getBroadcastIntents()).getAction());
		assertStoreOffersOaUpdate(shadowOf(oa).getNextStartedActivity());
		// logged out: the login opens first, then the store
		DcAuth.removeUserToken();
		// A new activity is built because the previous one is finishing.
		oa = Robolectric.buildActivity(OaActivity.class).setup().get();
		assertFalse(DcSystem.launchValidate(oa));
		// Logged out, the caller is not finished; the login opens carrying the caller's package,
		// and after it the store opens.
		assertFalse(oa.isFinishing());
		Intent login = shadowOf(oa).getNextStartedActivity();
		assertEquals("com.symeza.oa", login.getStringExtra("packageName"));
		assertStoreOffersOaUpdate(logIn(app, login, "zhouba", "zb1234"));
		// logged out with the user name kept, a pattern and a lock time: the login opens on its pattern tab, the pattern opens the store
		DcAuth.removeUserToken();
		LoginJobsTest.prefs(app).edit().putString("application.pointpass", "1,5,9,6,").commit();
		DatabaseUtil.execSQL(DcSqlFactory.getSql("dc_sql_insert_dc_t_paint_setting"), new String[] { "timeOut", "10" });
		assertFalse(DcSystem.launchValidate(oa));
		// The tab activity is built from the started Intent's extras, and its pattern tab's Intent
		// then builds the pattern screen.
		TabActivity tabs = (TabActivity) LoginJobsTest.tabs(new Intent().putExtras(shadowOf(oa).getNextStartedActivity()));
		assertTrue(((RadioButton) tabs.findViewById(R.id.login_paint)).isChecked());
		Activity pattern = Robolectric.buildActivity(PointPathMainActivity.class,
				LoginJobsTest.tabIntent(shadowOf(tabs.getTabHost()), "login_paint")).setup().get();
		// Draws points 1, 5, 9, 6, the same order as the stored pointpass, so the pattern is
		// accepted.
		LoginJobsTest.draw(pattern, 1, 5, 9, 6);
		assertStoreOffersOaUpdate(shadowOf(pattern).getNextStartedActivity());
		// a caller's own callback opens in the caller
		DcSystem.login(oa, "com.symeza.oa.Main");
		assertEquals("com.symeza.oa/.Main", logIn(app, shadowOf(oa).getNextStartedActivity(), "zhouba", "zb1234").getComponent()
				.flattenToShortString());
		// Reinstalled at 1.5, the caller matches the server's version, so the gate now passes.
		TestEnv.install("com.symeza.oa", "1.5", "移动办公", true);
		assertTrue(DcSystem.launchValidate(oa));
		DcSystem.invokeDcApp(oa);
		assertEquals("com.symeza.dc.DcClientActivity", shadowOf(oa).getNextStartedActivity().getComponent().getClassName());
		// uninstall asks the system to delete the caller's own package.
		DcSystem.uninstall(oa);
		Intent delete = shadowOf(oa).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.symeza.oa", delete.getDataString());
	}

	@Test
	public void j45SettingsLocalAndOnlineCached() throws Exception {
		Application app = TestEnv.connect();
		// With nothing stored, the given default comes back.
		assertEquals("def", DcSetting.get("pageSize", "def"));
		// dcloud.setting is the preference file whose values DcSetting.get returns.
		app.getSharedPreferences("dcloud.setting", 0).edit().putString("pageSize", "20").commit();
		assertEquals("20", DcSetting.get("pageSize", "def"));

		StubServer server = TestEnv.server();
		server.setConf("com.symeza.dc", "j45Key", "v1");
		// Clears the record so the request count below covers only these lookups.
		server.clearReceived();
		assertEquals("v1", DcSetting.getOnlineSetting("j45Key", "d"));
		server.setConf("com.symeza.dc", "j45Key", "v2");
		// The server's value changed, but the cached v1 is returned and the record shows a single
		// fetch.
		assertEquals("cached", "v1", DcSetting.getOnlineSetting("j45Key", "d"));
		List<String> asked = server.received("/dc/api/app/getAppConfValue");
		assertEquals(1, asked.size());
		// The key sits two data levels deep in the posted JSON.
		assertEquals("j45Key", new JSONObject(asked.get(0)).getJSONObject("data").getJSONObject("data").getString("confKey"));
		// A key the server does not have yields the default.
		assertEquals("d", DcSetting.getOnlineSetting("j45None", "d"));
	}

	@Test
	public void j41DcLogStoresEachEntryAsALogRowAndTheBroadcastUploadsThem() throws Exception {
		Application app = TestEnv.connect();
		// Rows already present are skipped so only this test's entries are checked.
		int before = logs().size();
		DcLog.v("t", "v");
		DcLog.d("t", "d");
		DcLog.i("t", "i");
		DcLog.w("t", "w");
		DcLog.e("t", "e", "{\"code\":1}");
		DcLog.a("t", "a");
		DcLog.visit("com.symeza.dc.MOPCentreActivity");
		DcLog.trace(DcLog.INFO, "t", "trace", null);
		List<Map<String, String>> rows = logs().subList(before, logs().size());
		StringBuilder levels = new StringBuilder();
		for (Map<String, String> row : rows) {
			levels.append(row.get("log_lvl"));
			assertEquals("com.symeza.dc", row.get("application_id"));
			assertNotNull(row.get("create_time"));
		}
		// One digit per row in call order: v to a give 2 to 7, visit gives 8 and trace at INFO
		// gives 4.
		assertEquals("23456784", levels.toString());
		// e's third argument is stored as log_data, and the visit row keeps the activity class in
		// log_content.
		assertEquals("{\"code\":1}", rows.get(4).get("log_data"));
		assertEquals("visit", rows.get(6).get("tag"));
		assertEquals("com.symeza.dc.MOPCentreActivity", rows.get(6).get("log_content"));
		// the upload broadcast posts the rows, kept by the server with the saved user, and deletes them
		SharedPreferencesUtil.saveSP(app, "application.userName", "zhangsan", true);
		app.sendBroadcast(new Intent("com.symeza.dc.uploadlog"));
		// The upload runs off the main thread; an empty table shows the rows were posted and then
		// deleted.
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return logs().isEmpty();
			}
		});
		List<String> kept = TestEnv.server().kept("/dc/api/log/upload");
		// The server keeps entries from earlier tests too, so only the last rows.size() are
		// compared, in order.
		kept = kept.subList(kept.size() - rows.size(), kept.size());
		for (int i = 0; i < rows.size(); i++) {
			JSONObject row = new JSONObject(kept.get(i));
			assertEquals("zhangsan", row.getString("user"));
			assertEquals(rows.get(i).get("log_content"), row.getJSONObject("data").getString("log_content"));
		}
	}

	@Test
	public void j46MessagesListConfirmAndReply() throws Exception {
		TestEnv.connect();
		storeMessage("m1", "", "Y"); // a system message
		storeMessage("m2", "lisi", "N");
		// getMessageList(0) returns both stored messages, the system one at index 0.
		JSONArray unread = new JSONObject(DcMessage.getMessageList(0)).getJSONArray("data");
		assertEquals(2, unread.length());
		JSONObject fromLisi = unread.getJSONObject(1);
		assertEquals("m2", fromLisi.getString("msgId"));
		long id = fromLisi.getLong("id");
		// reply returns the sender to answer, with the id and name storeMessage stored.
		JSONObject to = data(DcMessage.reply(id));
		assertEquals("lisi", to.getString("userId"));
		assertEquals("李四", to.getString("userName"));
		// Confirming moves the message from list 0 to list 1.
		assertOk(DcMessage.confirm(id));
		assertEquals(1, new JSONObject(DcMessage.getMessageList(0)).getJSONArray("data").length());
		JSONArray read = new JSONObject(DcMessage.getMessageList(1)).getJSONArray("data");
		assertEquals("m2", read.getJSONObject(0).getString("msgId"));
		// Replying to the system message, which has no sender, fails with code 3; confirming an
		// unknown id fails with code 2.
		assertEquals(3, code(DcMessage.reply(unread.getJSONObject(0).getLong("id"))));
		assertEquals(2, code(DcMessage.confirm(9999)));
	}

	@Test
	public void j30PushClientRegistersCallsBackAndBroadcastsMessages() throws Exception {
		Application app = TestEnv.sdk();
		StubServer server = TestEnv.server();
		// Queues one system message for the user, delivered once the client polls.
		server.queueSystemMessage("sunqi", "com.symeza.dc", "通知", "今天停电", "com.symeza.dc.MOPCentreActivity");
		// ReigsterMessage copies the saved user into the push client's preferences
		app.getSharedPreferences("mpc_client_preferences", 0).edit().putString("application.userName", "sunqi")
				.putString("application.password", "sq1234").commit();
		final BlockingQueue<String> ids = new LinkedBlockingQueue<String>();
		final Thread[] on = new Thread[1];
		// The callback records the thread it runs on and hands the client id to the queue.
		PMCService.reigsterClient(app, R.drawable.notification, new ICallback.Stub() {
			public void process(String clientID) {
				on[0] = Thread.currentThread();
				ids.add(clientID);
			}
		});
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), start.getComponent().getClassName());
		// Creating and starting the service from the Intent the client sent begins registration.
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, start).create()
				.startCommand(0, 1);
		// Waits up to 20 s for the id; it must start with pc and must arrive off the main thread.
		assertTrue(ids.poll(20, TimeUnit.SECONDS).startsWith("pc"));
		assertNotSame(Looper.getMainLooper().getThread(), on[0]);
		// The register request carries the user copied from the preferences above, and deviceType
		// 1.
		JSONObject register = new JSONObject(last(server.received("/dc/pm/register")));
		assertEquals("sunqi", register.getString("user"));
		assertEquals("1", register.getString("deviceType"));

		Intent shown = null;
		// Polls every 50 ms for up to 20 s (20,000,000,000 ns), scanning a snapshot of the
		// broadcasts each pass; the last matching one wins.
		for (long end = System.nanoTime() + 20000000000L; shown == null && System.nanoTime() < end; Thread.sleep(50)) {
			for (Intent i : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
				shown = NotificationService.ACTION_SHOW_NOTIFICATION.equals(i.getAction()) ? i : shown;
			}
		}
		assertEquals("com.symeza.dc", shown.getPackage());
		assertEquals("通知", shown.getStringExtra("NOTIFICATION_TITLE"));
		assertEquals("今天停电", shown.getStringExtra("NOTIFICATION_MESSAGE"));
		assertEquals("com.symeza.dc", shown.getStringExtra("APPLICATION_ID"));
		assertEquals("com.symeza.dc.MOPCentreActivity", shown.getStringExtra("NOTIFICATION_URI"));
		assertEquals("", shown.getStringExtra("NOTIFICATION_DATA"));
		assertNotNull(shown.getStringExtra("NOTIFICATION_ID"));
		assertNotNull(shown.getStringExtra("MESSAGE_ID"));

		// exist stops the service; stops of other services may come first, so they are skipped
		// until NotificationService's stop.
		PMCService.exist();
		Intent stopped = shadowOf(app).getNextStoppedService();
		while (!NotificationService.class.getName().equals(stopped.getComponent().getClassName())) {
			stopped = shadowOf(app).getNextStoppedService();
		}
		service.destroy();
		// After destroy, the pnclient-poll thread must end within 5 s or the assertion fails.
		for (long end = System.nanoTime() + 5000000000L; pollThreadAlive(); Thread.sleep(20)) {
			assertTrue("poll loop stops", System.nanoTime() < end);
		}
	}

	/** Logs in on the login screen with the extras of the login Intent, as its tab starts it; returns what the login starts. */
	static Intent logIn(final Application app, Intent login, String user, String password) throws Exception {
		assertEquals("com.symeza.dc.DcClientLoginTabsActivity", login.getComponent().getClassName());
		// Builds the login screen from the Intent's extras, fills the fields and clicks login,
		// then waits for the next started activity; the one-element array lets the callback hand
		// it back.
		Activity a = Robolectric.buildActivity(DcClientLoginActivity.class, new Intent().putExtras(login)).setup().get();
		((EditText) a.findViewById(R.id.login_edit_account)).setText(user);
		((EditText) a.findViewById(R.id.login_edit_pwd)).setText(password);
		a.findViewById(R.id.login_btn_login).performClick();
		final Intent[] next = new Intent[1];
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (next[0] = shadowOf(app).getNextStartedActivity()) != null;
			}
		});
		return next[0];
	}

	/** The client's upgrade screen, started from its Intent, lists oa with its update action. */
	static void assertStoreOffersOaUpdate(Intent store) throws Exception {
		assertEquals("com.symeza.dc/.DcClientStoreActivity", store.getComponent().flattenToShortString());
		Activity a = Robolectric.buildActivity(DcClientStoreActivity.class, store).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.app_common_view_list);
		// Waits until the store list has four rows, the state in which row 2 is the second app.
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 4;
			}
		});
		// Row 2 must name the second app and show the update action.
		View oa = list.getAdapter().getView(2, null, list);
		assertEquals("移动办公", ((TextView) oa.findViewById(R.id.row_app_name)).getText().toString());
		assertEquals("更新", ((TextView) oa.findViewById(R.id.row_app_action_btn)).getText().toString());
	}

	static com.gardavex.service.DcCoreService core() {
		return com.gardavex.service.DcCoreService.getInstance();
	}

	static List<Map<String, String>> logs() {
		// Every row of the SDK log table, as column-name maps.
		return DatabaseUtil.find(DcSqlFactory.getSql("dc_sql_select_dc_e_log"));
	}

	/** Stores a push message of com.symeza.dc as ReceiverMessageCast does (sender "" = system message). */
	static void storeMessage(String msgId, String userId, String isSystem) {
		// Eleven values fill the insert in the order the named SQL expects; a sender name is given
		// only when a sender id is.
		DatabaseUtil.execSQL(DcSqlFactory.getSql("dc_sql_insert_dc_e_msg"), new String[] { msgId, "t", "text", "com.symeza.dc", userId,
				userId.length() > 0 ? "李四" : "", isSystem, "F", "N", "", "" });
	}

	static JSONObject data(String ret) throws Exception {
		// Success is asserted first, so a failing call reports its full JSON.
		assertOk(ret);
		return new JSONObject(ret).getJSONObject("data");
	}

	static void assertOk(String ret) throws Exception {
		assertEquals(ret, 0, new JSONObject(ret).getInt("ret"));
	}

	static int code(String ret) throws Exception {
		// Throws a JSONException when the reply has no error object, so use it only on failing
		// calls.
		return new JSONObject(ret).getJSONObject("error").getInt("code");
	}

	static <T> T last(List<T> list) {
		// Throws on an empty list.
		return list.get(list.size() - 1);
	}

	static boolean pollThreadAlive() {
		// Scans every live thread for the push client's poll loop by its name.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("pnclient-poll") && t.isAlive()) {
				return true;
			}
		}
		return false;
	}
}
