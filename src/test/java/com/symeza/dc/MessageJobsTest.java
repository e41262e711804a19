/*
 * Robolectric tests of the messaging screens, run against the shared stub server and the app's
 * dc_e_msg table. Each test seeds rows through row(), drives an activity, and then reads back list
 * rows, toasts, started intents and the rows that remain. setUp stores a logged-in user and a
 * device id in shared preferences before every test, and sends read the sender from there: j24
 * expects "from" to be zhangsan. The push tests broadcast a show-notification intent and inspect
 * the notification manager's shadow. Results that arrive later, such as toasts, server requests
 * and received rows, are polled with TestEnv.waitFor.
 */
package com.symeza.dc;

import static com.symeza.dc.TestEnv.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardavex.database.DcSqlFactory;
import com.gardavex.pm.api.PMCService;
import com.gardavex.pm.pnclient.NotificationService;
import com.gardavex.util.DatabaseUtil;
import com.symeza.dc.db.SQLiteCurd;
import com.symeza.dc.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** J23-J31: conversations, sending through the stub server, push registration and receipt, the old message tab. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

	/**
	 * Stub server path that message sends hit; lastRequest(PUSH) parses the body of the latest
	 * one.
	 */
	private static final String PUSH = "/dc/api/push/messageByPerson";
	private Application app;

	@Before
	public void setUp() throws Exception {
		// The Application returned here backs shared preferences, broadcasts, the notification
		// manager and the service start and stop shadows used below.
		app = TestEnv.sdk();
		// Every test starts as zhangsan; j30 switches to lisi and back by calling login again.
		login("zhangsan", "123456");
		SharedPreferencesUtil.saveSP(app, "application.deviceId", "dev-1", true);
	}

	/**
	 * Only writes the credentials into shared preferences, with no server call, so later requests
	 * pick up whichever user was stored last.
	 */
	private void login(String user, String password) {
		SharedPreferencesUtil.saveSP(app, "application.userName", user, true);
		SharedPreferencesUtil.saveSP(app, "application.password", password, true);
	}

	/** A dc_e_msg row as the app stores it. */
	private static void row(String id, String appId, String userId, String userName, String isSystem, String isReceiver,
			String text, String uri) {
		// Values follow the column order of the dc_sql_insert_dc_e_msg statement. is_receiver "T"
		// marks an outgoing message (j24 finds its sent text under 'T') and "F" an incoming one
		// (j30 finds lisi's delivered message under 'F').
		DatabaseUtil.execSQL(DcSqlFactory.getSql("dc_sql_insert_dc_e_msg"),
				new String[] { id, "", text, appId, userId, userName, isSystem, isReceiver, "N", "", uri });
	}

	/**
	 * The where clause is pasted in unchanged, so callers must quote string values; ordering by
	 * rowid keeps insertion order, so get(0) is the earliest matching row.
	 */
	private static List<Map<String, String>> rows(String where) {
		return DatabaseUtil.find("select msg_id, user_id, is_system, is_receiver, message from dc_e_msg where " + where
				+ " order by rowid");
	}

	/**
	 * Packs the conversation into a Bundle under extra "b", the form the user-thread and selection
	 * screens read; j26 and the system notification tap instead pass the id as a plain "id" extra.
	 */
	private static Intent conversation(String id, String system, String userName) {
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putString("system", system);
		b.putString("userName", userName);
		return new Intent().putExtra("b", b);
	}

	private static List<String> texts(ListView list, int id) {
		// The main looper is idled first so the adapter's rows are laid out; only attached
		// children are read, and children lacking the given view id are skipped.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(id);
			if (t != null) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}

	private static void awaitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared, so the wait succeeds once the expected text
				// is the most recent one shown.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static JSONObject lastRequest(String path) throws Exception {
		List<String> got = TestEnv.server().received(path);
		// Takes the last body received on the path; if nothing was received, got.size() - 1 is -1
		// and get throws.
		return new JSONObject(got.get(got.size() - 1));
	}

	@Test
	public void j23ConversationsGroupUsersAndApps() throws Exception {
		// Two rows with lisi (one received, one sent) and one app row; the expected titles
		// "移动办公(1)" and "李四(2)" show rows grouped by app id or user id, with counts.
		row("u1", "", "lisi", "李四", "N", "F", "你好", "");
		row("u2", "", "lisi", "李四", "N", "T", "收到", "");
		row("s1", "com.symeza.dc", "", "", "Y", "F", "系统通知", "");
		MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView list = a.getListView();
		assertEquals("app rows first, titled by the app's label", java.util.Arrays.asList("移动办公(1)", "李四(2)"),
				texts(list, R.id.title));
		Screens.shot(a, "j23-messages");

		// Position 1 is the user row because app rows come first; position 0 below is the app row,
		// which opens the system-thread screen instead.
		shadowOf(list).performItemClick(1);
		Intent user = shadowOf(a).getNextStartedActivity();
		assertEquals(ListMessageDetailActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("lisi", user.getBundleExtra("b").getString("id"));
		assertEquals("N", user.getBundleExtra("b").getString("system"));
		shadowOf(list).performItemClick(0);
		Intent sys = shadowOf(a).getNextStartedActivity();
		assertEquals(ListMessageDetailsysActivity.class.getName(), sys.getComponent().getClassName());
		assertEquals("com.symeza.dc", sys.getBundleExtra("b").getString("id"));
		// On the conversation list, nav_imgBtn_to opens the compose screen.
		a.findViewById(R.id.nav_imgBtn_to).performClick();
		assertEquals(MessageWriteActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void j24ThreadShowsAndSendsThroughServer() throws Exception {
		row("u1", "", "lisi", "李四", "N", "F", "你好", "");
		ListMessageDetailActivity a = Robolectric.buildActivity(ListMessageDetailActivity.class,
				conversation("lisi", "N", "李四")).setup().get();
		((TextView) a.findViewById(R.id.message_text)).setText("晚上开会");
		a.findViewById(R.id.message_submit).performClick();
		ListView list = (ListView) a.findViewById(R.id.list);
		// Checked before the success toast is awaited: the outgoing row ("我") is already in the
		// list and in the table when the server has not yet answered.
		assertEquals("stored before the push", java.util.Arrays.asList("李四", "我"), texts(list, R.id.messagedetail_row_name));
		assertEquals("晚上开会", rows("user_id = 'lisi' and is_receiver = 'T'").get(0).get("message"));
		awaitToast("信息发送成功");
		JSONObject sent = lastRequest(PUSH);
		assertEquals("zhangsan", sent.getString("from"));
		assertEquals("lisi", sent.getString("to"));
		assertEquals("晚上开会", sent.getString("message"));
		Screens.shot(a, "j24-thread");

		// a recipient the server does not know: stored, then the failure toast
		ListMessageDetailActivity b = Robolectric.buildActivity(ListMessageDetailActivity.class,
				conversation("nobody", "N", "无名")).setup().get();
		((TextView) b.findViewById(R.id.message_text)).setText("在吗");
		// "nobody" is unknown to the stub server, so the send fails, yet the row count of 1 shows
		// the message was stored before the push.
		b.findViewById(R.id.message_submit).performClick();
		awaitToast("信息发送失败");
		assertEquals(1, rows("user_id = 'nobody'").size());
	}

	@Test
	public void j25DeletesOnlyCheckedUserMessages() {
		// u2 is the only outgoing row among the three lisi messages.
		for (String id : new String[] { "u1", "u2", "u3" }) {
			row(id, "", "lisi", "李四", "N", id.equals("u2") ? "T" : "F", "消息" + id, "");
		}
		// wangwu's row checks that deleting stays within the open conversation.
		row("w1", "", "wangwu", "王五", "N", "F", "别人的", "");
		ListMessageDetailSelectedActivity a = Robolectric.buildActivity(ListMessageDetailSelectedActivity.class,
				conversation("lisi", "N", "李四")).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list);
		Button delete = (Button) a.findViewById(R.id.delete), all = (Button) a.findViewById(R.id.all);
		// Delete stays disabled until something is checked; "全选" toggles to "取消全选" and back,
		// checking and then unchecking every row.
		assertFalse(delete.isEnabled());
		all.performClick();
		assertTrue(delete.isEnabled());
		assertEquals("取消全选", all.getText().toString());
		all.performClick();
		assertFalse("cancel unchecks all", delete.isEnabled());
		assertEquals("全选", all.getText().toString());

		// Idle so the list children exist; children 0 and 2 are u1 and u3, so only the middle row,
		// u2, must survive.
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(0).findViewById(R.id.checkbox).performClick();
		list.getChildAt(2).findViewById(R.id.checkbox).performClick();
		Screens.shot(a, "j25-selected");
		delete.performClick();
		// After a delete the screen resets: delete disabled and the toggle back to "全选".
		assertFalse(delete.isEnabled());
		assertEquals("全选", all.getText().toString());
		assertEquals("u2", rows("user_id = 'lisi'").get(0).get("msg_id"));
		assertEquals(1, rows("user_id = 'lisi'").size());
		assertEquals(1, rows("user_id = 'wangwu'").size());
	}

	@Test
	public void j26AppMessagesOpenTheirTarget() throws Exception {
		// s1's uri names an existing activity class and opens it; s2's names a class the app
		// lacks, which gives the invalid-uri toast.
		row("s1", "com.symeza.dc", "", "", "Y", "F", "打开消息列表", MessageActivity.class.getName());
		row("s2", "com.symeza.dc", "", "", "Y", "F", "链接无效", "com.symeza.dc.NoSuchScreen");
		ListMessageDetailsysActivity a = Robolectric.buildActivity(ListMessageDetailsysActivity.class,
				new Intent().putExtra("id", "com.symeza.dc")).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list);
		// App messages are labelled with the app's label, not a user name.
		assertEquals(java.util.Arrays.asList("移动办公", "移动办公"), texts(list, R.id.messagedetail_row_name));
		Screens.shot(a, "j26-app-messages");
		list.getChildAt(0).findViewById(R.id.qipao).performClick();
		assertEquals(MessageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		list.getChildAt(1).findViewById(R.id.qipao).performClick();
		assertEquals("uri无效，消息页面无法跳转", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.nav_imgBtn_to).performClick();
		Intent select = shadowOf(a).getNextStartedActivity();
		assertEquals(ListMessageDetailsysSelectedActivity.class.getName(), select.getComponent().getClassName());
		assertEquals("com.symeza.dc", select.getBundleExtra("b").getString("id"));

		// an app with no launcher activity: named by its package
		row("n1", "com.example.none", "", "", "Y", "F", "无启动页", "");
		// userName is null here; a package without a launcher activity is shown by its package
		// name.
		ListMessageDetailsysActivity none = Robolectric.buildActivity(ListMessageDetailsysActivity.class,
				conversation("com.example.none", "Y", null)).setup().get();
		assertEquals(java.util.Arrays.asList("com.example.none"),
				texts((ListView) none.findViewById(R.id.list), R.id.messagedetail_row_name));
	}

	@Test
	public void j27DeletesCheckedAppMessages() {
		// Three messages from one app plus one from another app, so the test can check that
		// deletion stays within the open app.
		for (String id : new String[] { "s1", "s2", "s3" }) {
			row(id, "com.symeza.dc", "", "", "Y", "F", "通知" + id, "");
		}
		row("m1", "com.symeza.mail", "", "", "Y", "F", "邮件", "");
		ListMessageDetailsysSelectedActivity a = Robolectric.buildActivity(ListMessageDetailsysSelectedActivity.class,
				conversation("com.symeza.dc", "Y", null)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list);
		// Idle so rows are attached; child 1 is s2, the only one checked.
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(1).findViewById(R.id.checkbox).performClick();
		Screens.shot(a, "j27-selected");
		a.findViewById(R.id.delete).performClick();
		assertFalse(a.findViewById(R.id.delete).isEnabled());
		assertEquals("全选", ((Button) a.findViewById(R.id.all)).getText().toString());
		// Two of the three remain and s2 is the one gone.
		assertEquals(2, rows("application_id = 'com.symeza.dc'").size());
		assertEquals(0, rows("msg_id = 's2'").size());
		// A fresh screen is built for the select-all case, which must remove the two remaining
		// rows while the mail app's row stays.
		a = Robolectric.buildActivity(ListMessageDetailsysSelectedActivity.class, conversation("com.symeza.dc", "Y", null))
				.setup().get();
		a.findViewById(R.id.all).performClick();
		a.findViewById(R.id.delete).performClick();
		assertEquals(0, rows("application_id = 'com.symeza.dc'").size());
		assertEquals(1, rows("application_id = 'com.symeza.mail'").size());

		// an app with no launcher activity
		row("n1", "com.example.none", "", "", "Y", "F", "无启动页", "");
		// An adapter count of 1 shows that the app without a launcher still lists its message.
		assertEquals(1, ((ListView) Robolectric.buildActivity(ListMessageDetailsysSelectedActivity.class,
				conversation("com.example.none", "Y", null)).setup().get().findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void j28ComposePicksContactsByPageAndSends() throws Exception {
		final MessageWriteActivity a = Robolectric.buildActivity(MessageWriteActivity.class).setup().get();
		// With no conversation chosen yet, nav_imgBtn_to starts nothing.
		a.findViewById(R.id.nav_imgBtn_to).performClick();
		assertNull("no conversation, nothing opens", shadowOf(a).getNextStartedActivity());
		TestEnv.onDevice(new Runnable() { // the picker, the next page and a search load as on a device
			public void run() {
				a.findViewById(R.id.message_add).performClick();
			}
		});
		final Dialog dialog = ShadowDialog.getLatestDialog();
		final ListView list = (ListView) dialog.findViewById(R.id.writelist);
		// First page: 10 contacts, the footer aside.
		contacts(list, 10); // first page

		// scrolled to the footer: the next page follows after a second
		shadowOf(Looper.getMainLooper()).idle();
		// Position 10 is the footer after the ten rows, which puts the list at its end.
		list.setSelection(10);
		shadowOf(Looper.getMainLooper()).idle();
		TestEnv.onDevice(new Runnable() {
			public void run() {
				// The activity's scroll listener is called directly with the idle state; advancing
				// the main looper by one second then runs the delayed next-page load.
				a.onScrollListener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
				ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			}
		});
		// 13 = the first 10 plus the remaining 3 seeded users.
		contacts(list, 13); // 13 seeded users
		shadowOf(Looper.getMainLooper()).idle();
		// A real drag over the dialog's list checks that rows keep their light look afterwards.
		NoticeWeatherJobsTest.drag(list, list.getWidth() / 2f, list.getHeight() - 20);
		assertTrue("rows stay light after a scroll", Screens.rowsLight(list));
		Screens.shot(dialog.getWindow().getDecorView(), "j28-contacts");
		// The next-page request carries begin "10", the count already shown, nested under
		// data.data.
		assertEquals("10", lastRequest("/dc/api/contact/search").getJSONObject("data").getJSONObject("data").getString("begin"));

		// a new search starts at the first result
		((TextView) dialog.findViewById(R.id.search_text)).setText("李四");
		// A new search resets paging, so only the single match for 李四 is listed.
		TestEnv.onDevice(new Runnable() {
			public void run() {
				dialog.findViewById(R.id.search_button).performClick();
			}
		});
		contacts(list, 1);
		// The row view is built directly from the adapter so its selector can be clicked.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("李四", ((TextView) first.findViewById(R.id.title)).getText().toString());
		first.findViewById(R.id.contact_select).performClick();
		// Confirming the picker writes the chosen name into message_contact on the compose screen.
		dialog.findViewById(R.id.selected).performClick();
		assertEquals("李四", ((TextView) a.findViewById(R.id.message_contact)).getText().toString());

		((TextView) a.findViewById(R.id.message_text)).setText("请查收");
		Screens.shot(a, "j28-compose");
		a.findViewById(R.id.message_submit).performClick();
		// As in j24, the outgoing row is stored before the success toast appears.
		assertEquals("请查收", rows("user_id = 'lisi' and is_receiver = 'T'").get(0).get("message"));
		awaitToast("信息发送成功");
		assertEquals("lisi", lastRequest(PUSH).getString("to"));
	}

	/** Waits until the contact picker lists n contacts (its footer aside). */
	private static void contacts(final ListView list, final int n) throws Exception {
		// getCount() - 1 leaves out the picker's single footer row.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() - 1 == n;
			}
		});
	}

	/**
	 * Builds the broadcast the push client sends, limited to this app's package; NOTIFICATION_DATA
	 * carries "<user>id,name</user>" for a user message, while null or empty makes it an app
	 * (system) message, as j29 shows.
	 */
	private Intent push(String msgId, String appId, String data) {
		return new Intent("com.gardavex.pm.pnclient.SHOW_NOTIFICATION").setPackage(app.getPackageName())
				.putExtra("NOTIFICATION_ID", "1").putExtra("MESSAGE_ID", msgId).putExtra("NOTIFICATION_TITLE", "标题")
				.putExtra("NOTIFICATION_MESSAGE", "内容" + msgId).putExtra("APPLICATION_ID", appId)
				.putExtra("NOTIFICATION_DATA", data).putExtra("NOTIFICATION_EXTEND", "").putExtra("NOTIFICATION_URI", "");
	}

	/** Broadcasts a push message and returns the notification it leaves (null for none). */
	private Notification receive(Intent push) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing first makes get(0) this broadcast's notification; the idle lets the broadcast
		// be delivered and handled.
		nm.cancelAll();
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// null when nothing was posted, which the silent notification mode expects.
		return all.isEmpty() ? null : all.get(0);
	}

	@Test
	public void j29UserMessageIsStoredAndItsTapOpensTheConversation() {
		// The user tag becomes is_system "N" and user_id lisi, and the title uses the name from
		// the tag.
		Notification n = receive(push("m1", "com.symeza.dc", "<user>lisi,李四</user>"));
		assertEquals("N", rows("msg_id = 'm1'").get(0).get("is_system"));
		assertEquals("lisi", rows("msg_id = 'm1'").get(0).get("user_id"));
		assertEquals("来自李四消息", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ListMessageDetailActivity.class.getName(), tap.getComponent().getClassName());
		// Masked so extra flags on the tap intent do not fail the check; all five must be set.
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;
		assertEquals("all five flags", flags, tap.getFlags() & flags);
		// Opening the tap intent shows the stored message text in the thread.
		ListMessageDetailActivity opened = Robolectric.buildActivity(ListMessageDetailActivity.class, tap).setup().get();
		assertEquals(java.util.Arrays.asList("内容m1"), texts((ListView) opened.findViewById(R.id.list), R.id.messagedetail_row_text));
	}

	@Test
	public void j29SystemMessageAndEachNotificationMode() {
		// With no data the message is stored as a system message and the tap targets the app's
		// thread by id.
		Notification n = receive(push("s1", "com.symeza.dc", null));
		assertEquals("Y", rows("msg_id = 's1'").get(0).get("is_system"));
		assertEquals("来自移动办公消息", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ListMessageDetailsysActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("com.symeza.dc", tap.getStringExtra("id"));
		int both = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		// With no mode preference set, the notification uses both sound and vibrate.
		assertEquals("unset: sound and vibrate", both, n.defaults & both);
		Notification none = receive(push("s2", "com.example.none", ""));
		assertEquals("no launcher: titled by the package", "来自com.example.none消息",
				none.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		String[] modes = app.getResources().getStringArray(R.array.infomationsNameArray);
		// expected is aligned with the string array: entry 0 posts no notification (-1), then
		// sound, vibrate, both; the row is stored in every mode.
		int[] expected = { -1, Notification.DEFAULT_SOUND, Notification.DEFAULT_VIBRATE, both };
		for (int i = 0; i < modes.length; i++) {
			SharedPreferencesUtil.setStringSysSP(app, "system.infomations", modes[i]);
			Notification m = receive(push("mode" + i, "com.symeza.dc", "<user>lisi,李四</user>"));
			assertEquals(1, rows("msg_id = 'mode" + i + "'").size());
			if (expected[i] < 0) {
				assertNull(modes[i], m);
			} else {
				assertEquals(modes[i], expected[i], m.defaults & both);
			}
		}
	}

	/** The next start (or stop) of the push client's service the app asked the host for. */
	private Intent pushService(boolean start) {
		// Drains the shadow's queue of started (or stopped) service intents until one is for
		// NotificationService; others are consumed and dropped, and null means the queue ran out.
		for (Intent i; (i = start ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null;) {
			if (i.getComponent().getClassName().equals(NotificationService.class.getName())) {
				return i;
			}
		}
		return null;
	}

	@Test
	public void j30PushRegistrationDeliversAnotherUsersMessage() throws Exception {
		// lisi writes to zhangsan (J24); the stub server queues it for zhangsan's push client
		login("lisi", "000000");
		// lisi sends to zhangsan exactly as j24 does; the success toast means the stub server
		// accepted it.
		ListMessageDetailActivity send = Robolectric.buildActivity(ListMessageDetailActivity.class,
				conversation("zhangsan", "N", "张三")).setup().get();
		((TextView) send.findViewById(R.id.message_text)).setText("明天见");
		send.findViewById(R.id.message_submit).performClick();
		awaitToast("信息发送成功");

		// zhangsan logs in: the push client registers, posts its client id, and delivers the queue
		login("zhangsan", "123456");
		// registerClient only asks for the push service to start; the test builds that service
		// from the recorded start intent, since it does not run on its own here.
		new ReigsterMessage(app).registerClient();
		final Intent[] started = new Intent[1];
		// Polls because the start request may come after registerClient returns.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = pushService(true);
				return started[0] != null;
			}
		});
		// Create, then onStartCommand with flags 0 and start id 1, which connects and delivers the
		// queued message.
		Robolectric.buildService(NotificationService.class, started[0]).create().startCommand(0, 1);
		// Delivery ends in the database as an incoming (is_receiver 'F') row from lisi.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !rows("user_id = 'lisi' and is_receiver = 'F'").isEmpty();
			}
		});
		assertEquals("明天见", rows("user_id = 'lisi' and is_receiver = 'F'").get(0).get("message"));
		// The client-id update is posted for the logged-in user with a non-empty id, nested under
		// data.data.
		JSONObject clientId = lastRequest("/dc/api/push/updateClientId").getJSONObject("data").getJSONObject("data");
		assertEquals("zhangsan", clientId.getString("userId"));
		assertTrue(clientId.getString("clientId").length() > 0);
		MessageActivity list = Robolectric.buildActivity(MessageActivity.class).setup().get();
		// The conversation list then counts the received message under lisi.
		assertTrue(texts(list.getListView(), R.id.title).contains("李四(1)"));
		Screens.shot(list, "j30-received");

		// The matching stop request is found afterwards among stopped services.
		PMCService.exist();
		assertNotNull("log out stops the push client", pushService(false));
	}

	@Test
	public void j31OldMessageTabReadsTheSdCardDatabase() {
		// Marks external storage as mounted; the tab reads its database from the SD card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DcClientTabMessageActivity tab = Robolectric.buildActivity(DcClientTabMessageActivity.class).setup().get();
		ExpandableListView groups = (ExpandableListView) tab.findViewById(R.id.dc_tab_message_list);
		// Group 0 is expanded, then its first child view is built straight from the adapter to
		// click its detail link.
		groups.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		Screens.shot(tab, "j31-tab");
		View child = groups.getExpandableListAdapter().getChildView(0, 0, true, null, groups);
		child.findViewById(R.id.dc_tab_message_child_detail).performClick();
		Intent detail = shadowOf(tab).getNextStartedActivity();
		DcClientTabMessageDetailAct d = Robolectric.buildActivity(DcClientTabMessageDetailAct.class, detail).setup().get();
		// The detail screen lists the title of the child that was opened.
		assertEquals(java.util.Arrays.asList("标题：推送消息功能在建设中..."),
				texts((ListView) d.findViewById(android.R.id.list), R.id.dc_tab_message_detail_item_title));
		Screens.shot(d, "j31-detail");

		// an unread message is marked read when opened
		Robolectric.buildActivity(DcClientTabMessageDetailAct.class,
				new Intent().putExtra("child_data", new String[] { "服务保障", "2", "0" })).setup();
		// The detail opened with id "2" in child_data has set IS_READ to 1 for pn_id 2;
		// moveToFirst assumes that row exists.
		Cursor c = SQLiteCurd.query("select IS_READ from dc_e_pn where pn_id = ?", new String[] { "2" });
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		c.close();
	}
}
