/*
 * Exercises the main screen as a login starts it and the screens it opens: the app grid with
 * launch, update and uninstall, the sliding menu and exit, double back to quit, password change,
 * feedback, about and the web page, plus the promotion page when preinstalled apps are missing.
 * Requests go to the stub server, and tests read what it received or kept. Helpers at the end find
 * grid cells by label, fill forms and wait for toasts and requests.
 */
package com.symeza.dc;

import static com.symeza.dc.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.gardavex.DcAuth;
import com.symeza.dc.utils.SharedPreferencesUtil;
import com.symeza.dc.view.MOPSlidingCentreView;
import com.symeza.dc.widget.MOPTextDialog;
import com.umeng.fb.UmengFbActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J7, J8, J11-J15 and J47's trigger: the main screen as a login starts it, and the screens it opens, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class CentreJobsTest {

	@After
	public void settle() throws Exception {
		// TestEnv.settle runs after every test, failed ones included.
		TestEnv.settle();
	}

	/**
	 * The statistics path, posted on each launch and on uninstall.
	 */
	static final String STAT = "/dc/api/service/insertAppStatistics";

	// ---- J7 app grid

	@Test
	public void gridShowsListedInstalledAppsLaunchesOneAndReloadsAfterTheStore() throws Exception {
		TestEnv.server().clearReceived();
		MOPCentreActivity a = TestEnv.startCentre();
		// No started activity here means the promotion page was not opened.
		assertNull("app_array's apps are installed: no promotion page", shadowOf(a).getNextStartedActivity());
		GridView grid = (GridView) a.findViewById(R.id.gv_apps);
		// Labels are sorted, so the empty label of the more-cell comes first.
		assertEquals("[, 移动办公, 移动邮件]", labels(grid).toString());
		final TextView notice = (TextView) a.findViewById(R.id.notice_title_1);
		final TextView temperature = (TextView) a.findViewById(R.id.temperature);
		// Waits up to 100 rounds of 100 ms sleep plus 100 ms looper time, about 20 s, for both
		// panels to get text.
		for (int i = 0; i < 100 && (notice.getText().length() == 0 || temperature.getText().length() == 0); i++) {
			Thread.sleep(100); // the notice board and the weather panel (J9, J10) fill in for the screenshot
			idle(100);
		}
		idle(1500); // the weather background fades in
		Screens.shot(a, "j7-centre");

		click(grid, "移动邮件");
		Intent launched = shadowOf(a).getNextStartedActivity();
		assertEquals("com.symeza.mail/.Main", launched.getComponent().flattenToShortString());
		// The launch must use a new task, checked by masking the flags.
		assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// Waits for the first statistic request; operate_type 0 marks this launch.
		posted(STAT, 1);
		JSONObject kept = TestEnv.kept(STAT); // J39: the server keeps the statistic with its user
		assertEquals("zhangsan", kept.getString("user"));
		JSONObject stat = kept.getJSONObject("data");
		assertEquals("com.symeza.mail", stat.getString("pkg_name"));
		assertEquals("0", stat.getString("operate_type"));
		assertEquals("2.3", stat.getString("app_version"));

		// The empty-label cell opens the store for a result, with the request code that refreshes
		// the grid.
		click(grid, "");
		ShadowActivity.IntentForResult store = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MOPAppStoreActivity.class.getName(), store.intent.getComponent().getClassName());
		assertEquals(MOPCentreActivity.CODE_REFERSH_APP_GRID, store.requestCode);
		TestEnv.install("com.symeza.news", "1.1", "企业资讯", true);
		// RESULT_OK after a new install makes the grid reload and show that app.
		shadowOf(a).receiveResult(store.intent, Activity.RESULT_OK, null);
		assertEquals("[, 企业资讯, 移动办公, 移动邮件]", labels(grid).toString());
	}

	@Test
	public void gridListsOnlyServerListedOtherAppsAndOffersTheUpdateWhenVersionsDiffer() throws Exception {
		TestEnv.install("com.symeza.oa", "1.4", "移动办公", true); // the server lists 1.5
		TestEnv.install("com.example.game", "1.0", "游戏", true); // not listed
		MOPCentreActivity a = TestEnv.startCentre();
		GridView grid = (GridView) a.findViewById(R.id.gv_apps);
		// the app itself (installed, listed, launcher activity) and the unlisted game are left out
		assertEquals("[, 移动办公, 移动邮件]", labels(grid).toString());

		click(grid, "移动办公");
		// Installed 1.4 against the listed 1.5 makes the click show the update dialog instead of
		// launching.
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(update instanceof MOPTextDialog && update.isShowing());
		assertEquals(a.getString(R.string.mop_dialog_title_update), text(update, R.id.alert_title));
		idle(100);
		Screens.shot(update.getWindow().getDecorView(), "j7-update-dialog");
		update.findViewById(R.id.btn_confirm).performClick();
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(MOPAppStoreActivity.class.getName(), store.getComponent().getClassName());
		// Confirm opens the store in its installed-apps view.
		assertEquals(MOPAppStoreActivity.TYPE_APP_INSTALLED, store.getIntExtra("type", 0));

		click(grid, "移动办公");
		// Cancel on a second update dialog launches the installed version.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		assertEquals("declining launches the installed version", "com.symeza.oa/.Main",
				shadowOf(a).getNextStartedActivity().getComponent().flattenToShortString());
	}

	// ---- J8 uninstall

	@Test
	public void longPressUninstallsAndPostsTheStatisticOnReturn() throws Exception {
		MOPCentreActivity a = TestEnv.startCentre();
		TestEnv.server().clearReceived();
		GridView grid = (GridView) a.findViewById(R.id.gv_apps);
		int mail = position(grid, "移动邮件");
		// The listener returns true, consuming the press, and shows the uninstall confirmation.
		assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, mail, mail));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.mop_dialog_title_uninstall), text(confirm, R.id.alert_title));
		idle(100);
		Screens.shot(confirm.getWindow().getDecorView(), "j8-uninstall-dialog");
		confirm.findViewById(R.id.btn_confirm).performClick();
		// The confirm listener itself dismisses the dialog.
		assertFalse(confirm.isShowing());
		ShadowActivity.IntentForResult delete = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_DELETE, delete.intent.getAction());
		assertEquals("package:com.symeza.mail", delete.intent.getDataString());
		assertEquals(1234, delete.requestCode);
		// Removing the package before the result arrives matches what the system does, so the
		// statistic posted on return has operate_type 3 and the grid drops the app.
		shadowOf(a.getPackageManager()).removePackage("com.symeza.mail");
		shadowOf(a).receiveResult(delete.intent, Activity.RESULT_OK, null);
		JSONObject stat = posted(STAT, 1);
		assertEquals("com.symeza.mail", stat.getString("pkg_name"));
		assertEquals("3", stat.getString("operate_type"));
		assertEquals("[, 移动办公]", labels(grid).toString());
	}

	// ---- J11 sliding menu

	@Test
	public void menuShowsTheUserOpensItsScreensAndExitLogsOut() throws Exception {
		MOPCentreActivity a = TestEnv.startCentre();
		assertEquals("张三", text(a, R.id.usr_name));
		assertEquals("综合办公室", text(a, R.id.usr_organization));
		// The first child of the content frame is the sliding container.
		MOPSlidingCentreView centre = (MOPSlidingCentreView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("the menu spans the screen's height", centre.getHeight(), a.findViewById(R.id.slide_menu).getHeight());
		a.findViewById(R.id.menu_switcher).performClick();
		assertTrue(centre.getMenuState());
		for (int i = 0; i < 3; i++) { // the menu slides in as it is drawn
			idle(1000);
			Screens.shot(a, "j11-menu");
		}
		// The container's negative scrollX shows it moved to reveal the menu.
		assertTrue(centre.getScrollX() < 0);

		assertEquals(MOPModifyPwActivity.class.getName(), opened(a, R.id.slide_ver).getComponent().getClassName());
		assertEquals(DcOpinionActivity.class.getName(), opened(a, R.id.slide_opinion).getComponent().getClassName());
		assertEquals(MOPAboutActivity.class.getName(), opened(a, R.id.slide_about).getComponent().getClassName());
		Intent history = opened(a, R.id.slide_history_ver);
		assertEquals(WebViewActivity.class.getName(), history.getComponent().getClassName());
		assertEquals("version", history.getStringExtra("flag"));
		assertEquals("http://127.0.0.1:8261/dc/app/historyEdition", history.getStringExtra("notice_url"));
		a.findViewById(R.id.menu_switcher).performClick();
		assertFalse(centre.getMenuState());

		assertTrue(DcAuth.getUidToken().contains("zhangsan"));
		// Exit asks first; confirming logs the user out of the SDK, clears the saved name,
		// password and login flag, and finishes the screen.
		a.findViewById(R.id.slide_exit).performClick();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.mop_exit_tip), text(exit, R.id.alert_content));
		exit.findViewById(R.id.btn_confirm).performClick();
		assertFalse(DcAuth.getUidToken().contains("zhangsan"));
		assertEquals("", SharedPreferencesUtil.queryStringSP(a, "application.userName"));
		assertEquals("", SharedPreferencesUtil.queryStringSP(a, "application.password"));
		assertFalse(SharedPreferencesUtil.queryBoolSP(a, "application.islogin"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void backTwiceWithinThreeSecondsExits() throws Exception {
		MOPCentreActivity a = TestEnv.startCentre();
		a.onBackPressed();
		assertEquals(a.getString(R.string.mop_app_exit_confirm), ShadowToast.getTextOfLatestToast());
		// 3500 ms of looper time passes the 3 s window, so the next back only warns again and the
		// third one exits.
		idle(3500);
		a.onBackPressed();
		assertFalse("the count went back to 0 after 3 s", a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	// ---- J12 change password

	@Test
	public void changePasswordPostsAndFinishes() throws Exception {
		Application app = TestEnv.sdk();
		SharedPreferencesUtil.saveSP(app, "application.userName", "yangsan", true);
		TestEnv.server().clearReceived();
		String[][] changes = { { "ys1234", "ys5678" }, { "ys5678", "ys1234" } }; // and back, the server is shared
		for (String[] c : changes) {
			MOPModifyPwActivity a = Robolectric.buildActivity(MOPModifyPwActivity.class).setup().get();
			assertEquals("修改密码", text(a, R.id.top_opinion_title));
			// changePassword waits for the toast, so each round finishes before the next starts.
			changePassword(a, c[0], c[1], c[1]);
			if (c[0].equals("ys1234")) {
				Screens.shot(a, "j12-modify-password");
			}
			assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
			assertTrue(a.isFinishing());
		}
		// The second request is the change back, whose old password is the first round's new one.
		JSONObject sent = posted("/dc/api/auth/updatePassword", 2);
		assertEquals("ys5678", sent.getString("oldPassword"));
		assertEquals("yangsan", sent.getString("userId"));
	}

	@Test
	public void changePasswordChecksFieldsAndAnswersByErrorCode() throws Exception {
		Application app = TestEnv.sdk();
		SharedPreferencesUtil.saveSP(app, "application.userName", "huangsi", true);
		MOPModifyPwActivity a = Robolectric.buildActivity(MOPModifyPwActivity.class).setup().get();
		// The first four cases fail the screen's own checks and never reach the server; the last
		// two get error codes 1 and 3 back.
		String[][] cases = {
				{ "", "abc123", "abc123", "请输入原始密码！" },
				{ "hs1234", "", "abc123", "请输入新密码！" },
				{ "hs1234", "abc123", "", "请再输入一次新密码！" },
				{ "hs1234", "abc123", "abc124", "两次密码不一致，请重新输入" },
				{ "wrong1", "abc123", "abc123", "原始密码错误" }, // code 1
				{ "hs1234", "ab", "ab", "新密码格式不正确" }, // code 3
		};
		TestEnv.server().clearReceived();
		for (String[] c : cases) {
			changePassword(a, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		assertEquals("only the last two reach the server", 2, TestEnv.server().received("/dc/api/auth/updatePassword").size());
		// An unknown user makes the server answer code 2, shown as a system error, and the screen
		// stays open.
		SharedPreferencesUtil.saveSP(app, "application.userName", "nobody", true);
		changePassword(a, "x", "abc123", "abc123");
		assertEquals("密码修改失败,系统异常", ShadowToast.getTextOfLatestToast()); // code 2
		assertFalse(a.isFinishing());
	}

	// ---- J13 feedback

	@Test
	public void feedbackPostsTheOpinionAndFinishes() throws Exception {
		Application app = TestEnv.sdk();
		SharedPreferencesUtil.saveSP(app, "application.userName", "zhangsan", true);
		TestEnv.server().clearReceived();
		final DcOpinionActivity a = Robolectric.buildActivity(DcOpinionActivity.class).setup().get();
		((EditText) a.findViewById(R.id.opinion_edit_content)).setText("公告能否按部门筛选");
		((EditText) a.findViewById(R.id.opinion_edit_email)).setText("zhangsan@example.com");
		Screens.shot(a, "j13-feedback");
		a.findViewById(R.id.opinion_submit).performClick();
		// A waiting dialog shows during the post and is closed by the time the screen finishes.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The kept entry carries the saved user both beside and inside the payload.
		JSONObject kept = TestEnv.kept("/dc/api/opinion/post");
		assertEquals("zhangsan", kept.getString("user"));
		JSONObject sent = kept.getJSONObject("data");
		assertEquals("公告能否按部门筛选", sent.getString("adviceContent"));
		assertEquals("zhangsan@example.com", sent.getString("adviceEmail"));
		assertEquals("zhangsan", sent.getString("userId"));
	}

	@Test
	public void feedbackChecksContentAndEmail() throws Exception {
		TestEnv.sdk();
		TestEnv.server().clearReceived();
		DcOpinionActivity a = Robolectric.buildActivity(DcOpinionActivity.class).setup().get();
		// Content of a single space counts as empty, and an address ending at the @ fails the
		// format check.
		String[][] cases = { { " ", "a@b.cn", "请您输入意见反馈！" }, { "好", "", "请输入您的邮箱地址！" },
				{ "好", "zhangsan@", "邮箱格式不正确！" } };
		for (String[] c : cases) {
			((EditText) a.findViewById(R.id.opinion_edit_content)).setText(c[0]);
			((EditText) a.findViewById(R.id.opinion_edit_email)).setText(c[1]);
			a.findViewById(R.id.opinion_submit).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// Gives any stray request time to arrive before asserting none did.
		idle(500);
		assertTrue(TestEnv.server().received("/dc/api/opinion/post").isEmpty());
		assertFalse(a.isFinishing());
	}

	// ---- J14 about, J15 web page

	@Test
	public void aboutShowsTheVersionAndGoesBack() {
		MOPAboutActivity a = Robolectric.buildActivity(MOPAboutActivity.class).setup().get();
		assertEquals("关于", text(a, R.id.top_opinion_title));
		assertEquals("掌上运维 V1.0", text(a, R.id.mop_about_version));
		Screens.shot(a, "j14-about");
		a.findViewById(R.id.top_btn_left).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void webPageShowsNoticeOrVersionAndGoesBackThroughHistory() throws Exception {
		MOPCentreActivity centre = TestEnv.startCentre();
		Intent version = opened(centre, R.id.slide_history_ver);
		WebViewActivity v = Robolectric.buildActivity(WebViewActivity.class, version).setup().get();
		assertEquals("历史版本", text(v, R.id.top_opinion_title));
		assertEquals(version.getStringExtra("notice_url"), shadowOf((WebView) v.findViewById(R.id.webview)).getLastLoadedUrl());
		Screens.shot(v, "j15-webview");

		Intent notice = new Intent(centre, WebViewActivity.class).putExtra("flag", "notice")
				.putExtra("notice_url", "http://127.0.0.1:8261/dc/api/notice?contentId=1");
		WebViewActivity n = Robolectric.buildActivity(WebViewActivity.class, notice).setup().get();
		assertEquals("公告详情", text(n, R.id.top_opinion_title));
		WebView web = (WebView) n.findViewById(R.id.webview);
		assertEquals("http://127.0.0.1:8261/dc/api/notice?contentId=1", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory(web.getUrl()); // the page, then a link followed in it, as a device keeps them
		shadowOf(web).pushEntryToHistory("http://127.0.0.1:8261/dc/api/notice?contentId=2");
		// With history left, back goes to the previous page and is consumed; with none left, back
		// finishes the screen.
		assertTrue(n.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(n.isFinishing());
		assertEquals("http://127.0.0.1:8261/dc/api/notice?contentId=1", web.getUrl());
		n.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(n.isFinishing());
	}

	// ---- J47 trigger

	@Test
	public void withoutThePreinstalledAppsTheScreenOpensThePromotionPage() throws Exception {
		// Started from the bare centre Intent, without the preinstalled apps, the screen opens the
		// promotion page first.
		MOPCentreActivity a = Robolectric.buildActivity(MOPCentreActivity.class, TestEnv.centreIntent()).setup().get();
		assertEquals(UmengFbActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- helpers

	static void idle(long ms) {
		// Advances the main looper's clock by ms, running whatever falls due.
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	/** The payload of the count-th request at a path (waits for it). */
	static JSONObject posted(final String path, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return TestEnv.server().received(path).size() >= count;
			}
		});
		// count is 1-based; the payload is read from data.data of that request.
		return new JSONObject(TestEnv.server().received(path).get(count - 1)).getJSONObject("data").getJSONObject("data");
	}

	/** The cells' labels, sorted (the "more" cell's is empty). */
	static List<String> labels(GridView grid) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			l.add(label(grid, i));
		}
		// Sorting makes the comparison independent of the grid's order.
		Collections.sort(l);
		return l;
	}

	static String label(GridView grid, int i) {
		// Builds a fresh cell view for position i and reads its label, whether or not the cell is
		// on screen.
		return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_name)).getText().toString();
	}

	static int position(GridView grid, String label) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (label(grid, i).equals(label)) {
				return i;
			}
		}
		// Fails the test when no cell carries the label.
		throw new AssertionError("no cell " + label);
	}

	static void click(GridView grid, String label) {
		int i = position(grid, label);
		// Clicks by position with no view, through the grid's item listener.
		grid.performItemClick(null, i, i);
	}

	static Intent opened(Activity a, int menuItem) {
		a.findViewById(menuItem).performClick();
		// Returns null when the click starts nothing.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Fills the change-password screen, submits as on a device and waits for the toast it gets. */
	static void changePassword(final Activity a, String old, String neu, String confirm) throws Exception {
		((EditText) a.findViewById(R.id.old_pwd)).setText(old);
		((EditText) a.findViewById(R.id.new_pwd)).setText(neu);
		((EditText) a.findViewById(R.id.confirm_new_pwd)).setText(confirm);
		// Recording the toast count first lets the wait spot the toast this submit causes, even
		// when its text equals the last one.
		final int shown = ShadowToast.shownToastCount();
		TestEnv.onDevice(new Runnable() {
			public void run() {
				a.findViewById(R.id.confirm_pwd).performClick();
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > shown;
			}
		});
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(Dialog d, int id) {
		// Dialog lookup, used for the alert views of MOPTextDialog.
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}
