/*
 * Drives the old tab screens in Robolectric and asserts what each one does: the tab container with
 * its radio buttons, back dialog, swipes and switch animations, the home grid of listed apps, the
 * settings tab, the lock-timeout list, the preference screen, the message filter form, and the
 * inquiry and schedule pages. Each test first brings up the SDK through TestEnv when it needs one,
 * builds the activity, then clicks views, dispatches key or touch events and answers dialogs. The
 * static helpers at the end do the device work Robolectric leaves out: hosting a tab's page in
 * tabcontent, swiping, picking dialog items, and waiting for a toast that comes from a real HTTP
 * thread.
 */
package com.symeza.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.gardavex.DcAuth;
import com.gardavex.database.DcSqlFactory;
import com.gardavex.pm.api.PMCService;
import com.gardavex.pm.pnclient.NotificationService;
import com.gardavex.util.DatabaseUtil;
import com.symeza.dc.operation.DcTabHost;
import com.symeza.dc.utils.AnimationsUtil;
import com.symeza.dc.utils.PointPathMainActivity;
import com.symeza.dc.utils.SharedPreferencesUtil;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** J16-J22: the old tab screens. */
@RunWith(RobolectricTestRunner.class)
public class TabJobsTest {

	/**
	 * Tab tags in the order of the radio buttons dc_tab_rbtn_01..03 and of the tab activities:
	 * home, messages, settings.
	 */
	static final String[] TAGS = { "dc_tab_flag_01", "dc_tab_flag_02", "dc_tab_flag_03" };

	// ---- J16 tab container

	@Test
	public void patternUnlockOpensTabsSwitchedByRadioButtons() throws Exception {
		// The saved pattern below matches the path passed to onPathSelected, so the unlock
		// succeeds and starts the tab container.
		Application app = TestEnv.connect();
		SharedPreferencesUtil.saveSP(app, "application.userName", "zhangsan", true);
		SharedPreferencesUtil.saveSP(app, "application.workerName", "张三", true);
		SharedPreferencesUtil.saveSP(app, "application.pointpass", "1,2,3,4,", true);
		PointPathMainActivity unlock = Robolectric.buildActivity(PointPathMainActivity.class,
				new Intent(app, PointPathMainActivity.class).putExtra("flag", "setting")).setup().get();
		unlock.onPathSelected(new LinkedList<Integer>(Arrays.asList(1, 2, 3, 4)));
		// Builds the tab container from the exact Intent the unlock screen started, so the test
		// covers that hand-off as well.
		DcClientTabsActivity tabs = Robolectric.buildActivity(DcClientTabsActivity.class, shadowOf(unlock).getNextStartedActivity()).setup().get();
		DcTabHost host = (DcTabHost) host(tabs);
		assertEquals(3, host.getTabCount());
		assertEquals(DcClientTabHomeActivity.class.getName(), tabIntent(host, TAGS[0]).getComponent().getClassName());
		assertEquals(MessageActivity.class.getName(), tabIntent(host, TAGS[1]).getComponent().getClassName());
		assertEquals(DcClientTabSettingActivity.class.getName(), tabIntent(host, TAGS[2]).getComponent().getClassName());
		assertEquals(TAGS[0], host.getCurrentTabTag());
		tabs.findViewById(R.id.dc_tab_rbtn_02).performClick();
		assertEquals(TAGS[1], host.getCurrentTabTag());
		tabs.findViewById(R.id.dc_tab_rbtn_03).performClick();
		assertEquals(TAGS[2], host.getCurrentTabTag());
		// The settings page is moved into tabcontent so that the screenshot shows real tab content
		// and not an empty frame.
		runTab(tabs, TAGS[2], DcClientTabSettingActivity.class);
		Screens.shot(tabs, "j16-tabs-setting");
		tabs.findViewById(R.id.dc_tab_rbtn_01).performClick();
		assertEquals(TAGS[0], host.getCurrentTabTag());
	}

	/**
	 * The back dialog has three buttons: negative dismisses it, neutral hides the app behind the
	 * home screen, and positive finishes and logs out.
	 */
	@Test
	public void backAsksToExitCancelOrHide() throws Exception {
		Application app = TestEnv.connect();
		TestEnv.login("zhangsan");
		// A token must exist first so that the neutral and positive buttons have something to keep
		// or clear.
		DcClientTabsActivity tabs = Robolectric.buildActivity(DcClientTabsActivity.class).setup().get();
		runTab(tabs, TAGS[0], DcClientTabHomeActivity.class);
		AlertDialog dialog = back(tabs);
		idle();
		Screens.shot(dialog.getWindow().getDecorView(), "j16-back-dialog");
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(tabs.isFinishing());
		back(tabs).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		// A HOME-category Intent with the activity not finishing means the app was sent to the
		// background and not closed.
		assertTrue(shadowOf(tabs).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertFalse(tabs.isFinishing());
		// Hiding keeps the login; only the positive button clears the token.
		assertTrue(DcAuth.getToken() != null);
		back(tabs).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(tabs.isFinishing());
		assertNull(DcAuth.getToken());
		// After exit, LAST_OPT_TIME in the dcloud prefs is negative, below any real timestamp.
		assertTrue(app.getSharedPreferences("dcloud", 0).getLong("LAST_OPT_TIME", 0) < 0);
	}

	@Test
	public void swipeMovesToTheNeighbourTabAndWraps() {
		// No SDK set-up here: swiping only needs the tab container itself.
		DcClientTabsActivity tabs = Robolectric.buildActivity(DcClientTabsActivity.class).setup().get();
		TabHost host = host(tabs);
		swipe(tabs, 20, 300); // finger to the right: previous tab, from the first to the last
		assertEquals(TAGS[2], host.getCurrentTabTag());
		assertTrue(((RadioButton) tabs.findViewById(R.id.dc_tab_rbtn_03)).isChecked());
		swipe(tabs, 300, 20); // to the left: next tab, from the last to the first
		assertEquals(TAGS[0], host.getCurrentTabTag());
		swipe(tabs, 300, 20);
		assertEquals(TAGS[1], host.getCurrentTabTag());
		// 200 to 160 is a 40 px move, under the distance that counts as a swipe.
		swipe(tabs, 200, 160); // too short: no switch
		assertEquals(TAGS[1], host.getCurrentTabTag());
		// a swipe that starts on a settings row switches the tab and clicks nothing
		tabs.findViewById(R.id.dc_tab_rbtn_03).performClick();
		runTab(tabs, TAGS[2], DcClientTabSettingActivity.class);
		// The row's window coordinates place the swipe on it, from 5 px inside its right edge to 5
		// px inside its left edge, at its vertical middle.
		View row = tabs.findViewById(R.id.setting_animation);
		int[] at = new int[2];
		row.getLocationInWindow(at);
		swipe(tabs, at[0] + row.getWidth() - 5, at[0] + 5, at[1] + row.getHeight() / 2);
		idle();
		// Leftward from the last tab (index 2) wraps forward to the first tab.
		assertEquals(TAGS[0], host.getCurrentTabTag());
		// No dialog means the row's click handler never fired during the swipe.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void eachAnimationChoiceAnimatesTheTabSwitch() {
		// The settings activity is the one that stores the animation choice; the tab container
		// reads that choice on each switch.
		DcClientTabSettingActivity setting = Robolectric.buildActivity(DcClientTabSettingActivity.class).setup().get();
		DcClientTabsActivity tabs = Robolectric.buildActivity(DcClientTabsActivity.class).setup().get();
		TabHost host = host(tabs);
		View page = tabs.findViewById(android.R.id.tabcontent);
		for (String tag : TAGS) {
			// On a device the current view is the tab's page inside tabcontent; Robolectric's TabHost hosts no page.
			shadowOf(host).getSpecByTag(tag).setContent(android.R.id.tabcontent);
		}
		// Expected animation class per choice in the order of animationNameArray; index 0 expects
		// no animation at all.
		Class<?>[] expected = { null, TranslateAnimation.class, ScaleAnimation.class, RotateAnimation.class, AlphaAnimation.class };
		String[] names = tabs.getResources().getStringArray(R.array.animationNameArray);
		assertEquals(expected.length, names.length);
		for (int i = 0; i < names.length; i++) {
			// Picking entry i must store its name under system.animations, and
			// AnimationsUtil.animationMap must map that name back to i.
			choose(setting, R.id.setting_animation, i);
			assertEquals(names[i], SharedPreferencesUtil.getStringSysSP(setting, "system.animations"));
			assertEquals(i, (int) AnimationsUtil.animationMap.get(names[i]));
			// Clears the previous round's animation so that only the switch below can set one.
			page.clearAnimation();
			// Steps one tab forward with wrap, e.g. from 2 gives (2 + 1) % 3 = 0.
			host.setCurrentTab((host.getCurrentTab() + 1) % 3); // as TabHost.setCurrentTabByTag does on a device
			Animation animation = page.getAnimation();
			// The choice's name is the failure message, so a mismatch shows which entry failed.
			assertEquals(names[i], expected[i], animation == null ? null : animation.getClass());
		}
		// The slide enters from the right going forward, also from the last tab to the first, and from the left going back.
		choose(setting, R.id.setting_animation, 1);
		// Going from 2 to 0 counts as a forward step (wrap), so the first frame should be offset
		// to the right, a positive x.
		host.setCurrentTab(2);
		host.setCurrentTab(0);
		assertTrue(startX(page.getAnimation()) > 0);
		// From 0 back to 2 is a backward step, so the page should start offset to the left.
		host.setCurrentTab(2);
		assertTrue(startX(page.getAnimation()) < 0);
	}

	// ---- J17 home grid

	@Test
	public void homeGridLaunchesListedAppsAndUninstallsOnLongPress() throws Exception {
		TestEnv.sdk();
		// A listed app: the installed version equals the listed one, so a click launches it with
		// no update prompt.
		app("com.example.notes", "记事本", "1.0", "1.0", "1");
		// An installed app with no dc_e_app row; the count of 1 below shows the grid lists only
		// apps found in dc_e_app.
		app("com.example.unlisted", "未上架", "1.0", null, null);
		DcClientTabHomeActivity home = Robolectric.buildActivity(DcClientTabHomeActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.myGrid);
		assertEquals(1, grid.getAdapter().getCount());
		idle();
		Screens.shot(home, "j17-home-grid");
		// A click launches the package's Main activity, the launcher activity TestEnv.install
		// registers.
		grid.performItemClick(null, 0, 0);
		Intent launch = shadowOf(home).getNextStartedActivity();
		assertEquals("com.example.notes.Main", launch.getComponent().getClassName());
		assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
		// The long-press listener is called directly and must start an ACTION_DELETE for a
		// package: URI.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		Intent delete = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.notes", delete.getDataString());
		// The navigation button opens the store.
		home.findViewById(R.id.nav_imgBtn_to).performClick();
		assertEquals(DcClientStoreActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newerListedVersionPromptsForcedUpdateAndStartsOptionalOne() throws Exception {
		TestEnv.sdk();
		// Listed 2.0 over an installed 1.0 with force_update "0": a click shows the update dialog.
		app("com.example.mail", "邮件", "1.0", "2.0", "0");
		// Same version gap but force_update "1": a click launches the app without a dialog.
		app("com.example.maps", "地图", "1.0", "2.0", "1");
		DcClientTabHomeActivity home = Robolectric.buildActivity(DcClientTabHomeActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.myGrid);
		// position() looks items up by package, so the test does not depend on the grid's order.
		grid.performItemClick(null, position(grid, "com.example.maps"), 0);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("com.example.maps.Main", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		grid.performItemClick(null, position(grid, "com.example.mail"), 0);
		AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
		// Positive on the update dialog opens the store instead of the app.
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(DcClientStoreActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// A second click brings the dialog back; negative then launches the old version anyway.
		grid.performItemClick(null, position(grid, "com.example.mail"), 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("com.example.mail.Main", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- J18 settings tab

	@Test
	public void settingsTabLocksChecksUpdatesAndSwitchesAccount() throws Exception {
		Application app = TestEnv.connect();
		TestEnv.login("zhangsan");
		SharedPreferencesUtil.saveSP(app, "application.userName", "zhangsan", true);
		SharedPreferencesUtil.saveSP(app, "application.workerName", "张三", true);
		SharedPreferencesUtil.saveSP(app, "application.deptName", "研发部", true);
		SharedPreferencesUtil.saveSP(app, "application.password", "123456", true);
		// Registers the push client whose NotificationService the switch-account step is expected
		// to stop.
		PMCService.reigsterClient(app, R.drawable.icon, null);
		DcClientTabSettingActivity setting = Robolectric.buildActivity(DcClientTabSettingActivity.class).setup().get();
		// The user line joins the worker name with the user name in parentheses, and the second
		// line shows the department.
		assertEquals("张三(zhangsan)", text(setting, R.id.text_user));
		assertEquals("研发部", text(setting, R.id.text_phone));
		// Lock now, no lock timeout set: password cleared, logged out, login screen.
		setting.findViewById(R.id.setting_tcdl).performClick();
		// With no lock timeout stored, locking goes straight to the login screen, flagged by the
		// lockScreen extra.
		Intent lock = shadowOf(setting).getNextStartedActivity();
		assertEquals(DcClientLoginTabsActivity.class.getName(), lock.getComponent().getClassName());
		assertTrue(lock.getBooleanExtra("lockScreen", false));
		assertEquals("", SharedPreferencesUtil.queryStringSP(app, "application.password"));
		assertTrue(DcAuth.getAuthToken().contains("user log out"));
		setting.findViewById(R.id.setting_jcgx).performClick();
		// The check-update button sends a broadcast; the newest one recorded is taken.
		Intent check = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("android.alarm.demo.action", check.getAction());
		setting.findViewById(R.id.setting_spsz).performClick();
		assertEquals(DcClientTabSettingSpszActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		// Switch account: token removed, push stopped, saved user cleared, login screen.
		while (shadowOf(app).getNextStoppedService() != null) {
		}
		// The empty loop above drained earlier stopped services, so the next one fetched can only
		// come from this click.
		setting.findViewById(R.id.setting_ghzh).performClick();
		assertTrue(DcAuth.getAuthToken().contains("no token"));
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals("", SharedPreferencesUtil.queryStringSP(app, "application.userName"));
		assertFalse(SharedPreferencesUtil.queryBoolSP(app, "application.islogin"));
		assertEquals(DcClientLoginTabsActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Without a saved pattern, the lock and pattern buttons lead to setting one; once a pattern
	 * exists they lead to changing it and to the login screen.
	 */
	@Test
	public void lockAndPatternButtonsFollowTheLockSettings() throws Exception {
		Application app = TestEnv.connect();
		DcClientTabSettingActivity setting = Robolectric.buildActivity(DcClientTabSettingActivity.class).setup().get();
		setting.findViewById(R.id.setting_bgmm).performClick();
		assertEquals("settingPassword", shadowOf(setting).getNextStartedActivity().getStringExtra("flag"));
		// Stores a lock timeout of 5 while no pattern is saved, which makes the lock button ask
		// before it does anything.
		DatabaseUtil.execSQL(DcSqlFactory.getSql("dc_sql_insert_dc_t_paint_setting"), new String[] { "timeOut", "5" });
		setting.findViewById(R.id.setting_tcdl).performClick();
		// No activity starts yet: the lock button shows a dialog instead.
		assertNull(shadowOf(setting).getNextStartedActivity());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent set = shadowOf(setting).getNextStartedActivity();
		assertEquals(PointPathMainActivity.class.getName(), set.getComponent().getClassName());
		assertEquals("settingPassword", set.getStringExtra("flag"));
		// With a pattern saved, the change-pattern flow takes the old pattern first.
		SharedPreferencesUtil.saveSP(app, "application.pointpass", "1,2,3,4,", true);
		setting.findViewById(R.id.setting_bgmm).performClick();
		assertEquals("oldToNewpassword", shadowOf(setting).getNextStartedActivity().getStringExtra("flag"));
		setting.findViewById(R.id.setting_tcdl).performClick();
		assertEquals(DcClientLoginTabsActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void notificationChoicesAreTheNotifierKeys() {
		DcClientTabSettingActivity setting = Robolectric.buildActivity(DcClientTabSettingActivity.class).setup().get();
		String[] names = setting.getResources().getStringArray(R.array.infomationsNameArray);
		// There is one choice per AnimationsUtil.infomationsMap key, and each choice's index is
		// its map value.
		assertEquals(AnimationsUtil.infomationsMap.size(), names.length);
		for (int i = 0; i < names.length; i++) {
			choose(setting, R.id.setting_infomation, i);
			assertEquals(names[i], SharedPreferencesUtil.getStringSysSP(setting, "system.infomations"));
			assertEquals(i, (int) AnimationsUtil.infomationsMap.get(names[i]));
		}
	}

	@Test
	public void changePasswordDialogChecksAndPostsToTheServer() throws Exception {
		Application app = TestEnv.connect();
		SharedPreferencesUtil.saveSP(app, "application.userName", "huangsi", true);
		DcClientTabSettingActivity setting = Robolectric.buildActivity(DcClientTabSettingActivity.class).setup().get();
		setting.findViewById(R.id.setting_xgmm).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// New and repeat passwords differ, so the check fails locally and the new-password field
		// is emptied.
		assertEquals("两次密码不一致，请重新输入", changePassword(dialog, "hs1234", "hs5678", "hs5679"));
		assertEquals("", ((EditText) dialog.findViewById(R.id.new_pwd)).getText().toString());
		// Wrong original password: this check comes back from the server.
		assertEquals("原始密码错误", changePassword(dialog, "hs0000", "hs5678", "hs5678"));
		idle();
		Screens.shot(dialog.getWindow().getDecorView(), "j18-change-password");
		// The correct old password with a matching pair succeeds and closes the dialog.
		assertEquals("密码修改成功", changePassword(dialog, "hs1234", "hs5678", "hs5678"));
		assertFalse(dialog.isShowing());
		setting.findViewById(R.id.setting_xgmm).performClick();
		// A fresh dialog changes the password back, using the new one as the old.
		assertEquals("密码修改成功", changePassword(ShadowDialog.getLatestDialog(), "hs5678", "hs1234", "hs1234"));
	}

	// ---- J19 lock timeout

	@Test
	public void lockTimeoutIsStoredShownCheckedAndUsedByTheSdk() throws Exception {
		Application app = TestEnv.connect();
		DcClientTabSettingSpszActivity spsz = Robolectric.buildActivity(DcClientTabSettingSpszActivity.class).setup().get();
		ListView list = (ListView) spsz.findViewById(R.id.list);
		// Seven timeout rows; row 0 is checked before any choice is made.
		assertEquals(7, list.getAdapter().getCount());
		assertEquals(0, checkedRow(list));
		// Row 3 stores timeOut "30" in dc_t_paint_setting, shows the toast and moves the check
		// mark to that row.
		list.performItemClick(null, 3, 0);
		assertEquals("30", DatabaseUtil.findOne(DcSqlFactory.getSql("dc_sql_select_dc_t_paint_setting"), new String[] { "timeOut" }).get("VALUE"));
		assertEquals("已设置图形锁时间为30", ShadowToast.getTextOfLatestToast());
		assertEquals(3, checkedRow(list));
		idle();
		Screens.shot(spsz, "j19-lock-timeout");
		// 45 minutes idle: past the chosen 30 (the SDK's default is 60).
		app.getSharedPreferences("dcloud", 0).edit().putLong("LAST_OPT_TIME", System.currentTimeMillis() - 45 * 60000L).commit();
		// LAST_OPT_TIME set 45 × 60000 ms back is longer than the stored 30 minutes, so the SDK
		// reports a timeout.
		assertTrue(DcAuth.isTimeOut());
	}

	// ---- J20 preference screen

	@Test
	public void preferenceScreenListsTheChoicesAndShowsTheChosenOne() {
		DcClientTabSettingSetActivity set = Robolectric.buildActivity(DcClientTabSettingSetActivity.class).setup().get();
		ListPreference animations = (ListPreference) set.findPreference("system.animations");
		ListPreference infomations = (ListPreference) set.findPreference("system.infomations");
		// Entry counts of the two lists: 5 animation choices and 4 notification choices.
		assertEquals(5, animations.getEntries().length);
		assertEquals(4, infomations.getEntries().length);
		animations.setValue("渐变透明度");
		infomations.setValue("震动");
		// Each summary follows the value just set.
		assertEquals("渐变透明度", animations.getSummary());
		assertEquals("震动", infomations.getSummary());
		idle();
		Screens.shot(set, "j20-preferences");
	}

	// ---- J21 message query filter

	@Test
	public void messageFilterPickersFillTheFields() {
		DcClientMessageSetting filter = Robolectric.buildActivity(DcClientMessageSetting.class).setup().get();
		// Entry counts of the system and status spinners.
		assertEquals(4, ((Spinner) filter.findViewById(R.id.spinner_system)).getCount());
		assertEquals(5, ((Spinner) filter.findViewById(R.id.spinner_status)).getCount());
		filter.findViewById(R.id.date1).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The DatePicker month is zero-based, so month index 2 appears as 03 in the field.
		date.updateDate(2024, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		filter.findViewById(R.id.time1).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The begin field joins the chosen date and time and pads with zero seconds, e.g. 9, 5
		// becomes 09:05:00.
		time.updateTime(9, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("2024-03-05 09:05:00", ((EditText) filter.findViewById(R.id.search_begin)).getText().toString());
		filter.findViewById(R.id.date2).performClick();
		date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The finish field gets only a date, with no time part; month index 11 shows as 12.
		date.updateDate(2024, 11, 31);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("2024-12-31", ((EditText) filter.findViewById(R.id.search_finish)).getText().toString());
		Screens.shot(filter, "j21-message-filter");
		// Scrolls the form by dragging the window content, so that the submit button comes into
		// view.
		NoticeWeatherJobsTest.drag(filter.getWindow().getDecorView(), 160, 400);
		View submit = filter.findViewById(R.id.button);
		Rect shown = new Rect();
		submit.getGlobalVisibleRect(shown);
		// A visible height equal to the full height means the button is not clipped.
		assertEquals("查询 is seen whole once the form is scrolled", submit.getHeight(), shown.height());
		filter.findViewById(R.id.nav_imgBtn_back).performClick();
		assertTrue(filter.isFinishing());
	}

	// ---- J22 inquiry and schedule pages

	@Test
	public void inquiryAndSchedulePagesShowTheirLayouts() {
		Activity inquiry = Robolectric.buildActivity(DcClientTabInquiryActivity.class).setup().get();
		Activity schedule = Robolectric.buildActivity(DcClientTabScheduleActivity.class).setup().get();
		// The content frame holds exactly one child, the page's inflated layout.
		assertEquals(1, ((ViewGroup) inquiry.findViewById(android.R.id.content)).getChildCount());
		assertEquals(1, ((ViewGroup) schedule.findViewById(android.R.id.content)).getChildCount());
		Screens.shot(inquiry, "j22-inquiry");
		Screens.shot(schedule, "j22-schedule");
	}

	// ---- helpers

	static void idle() {
		// Runs everything posted to the main looper, such as dialog button handlers and
		// dismissals.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Installs a package and, unless listed is null, adds its dc_e_app row with the listed version
	 * and force_update flag.
	 */
	static void app(String pkg, String label, String installed, String listed, String forceUpdate) {
		TestEnv.install(pkg, installed, label, true);
		if (listed != null) {
			DatabaseUtil.execSQL("insert into dc_e_app (package_name, version, force_update) values (?, ?, ?)",
					new String[] { pkg, listed, forceUpdate });
		}
	}

	/**
	 * Index of the grid item whose ResolveInfo belongs to pkg; throws AssertionError naming pkg
	 * when no item matches.
	 */
	static int position(GridView grid, String pkg) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((ResolveInfo) grid.getAdapter().getItem(i)).activityInfo.packageName.equals(pkg)) {
				return i;
			}
		}
		throw new AssertionError(pkg);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Fills the change-password dialog, submits as on a device, and returns the toast it gets. */
	static String changePassword(final Dialog dialog, String old, String neu, String again) throws Exception {
		((EditText) dialog.findViewById(R.id.old_pwd)).setText(old);
		((EditText) dialog.findViewById(R.id.new_pwd)).setText(neu);
		((EditText) dialog.findViewById(R.id.sec_pwd)).setText(again);
		// The toast count taken before the click lets the wait below tell a new toast from an
		// older one with the same text.
		final int shown = ShadowToast.shownToastCount();
		// The click runs under onDevice, so any network call made on the main thread fails as on a
		// device; the request has to run on another thread.
		TestEnv.onDevice(new Runnable() {
			public void run() {
				dialog.findViewById(R.id.selected).performClick();
			}
		});
		// The reply arrives on an HTTP thread, so the main looper is run until a new toast has
		// been shown.
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > shown;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/** The one row of the timeout list showing the check mark. */
	static int checkedRow(ListView list) {
		// Stays -1 when no row is checked; the assert in the loop fails if a second row has the
		// mark.
		int checked = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Binds each row afresh through the adapter, so rows that are not on screen are
			// checked too.
			ImageView mark = (ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.imageView);
			if (shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.btn_check_on) {
				assertEquals(-1, checked);
				checked = i;
			}
		}
		return checked;
	}

	static AlertDialog back(Activity tabs) {
		// Only ACTION_DOWN is sent, which is enough for the activity to show its exit dialog.
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Picks item i in the settings tab's single-choice dialog behind the given button, then OK. */
	static void choose(Activity setting, int button, int i) {
		setting.findViewById(button).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(i);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static TabHost host(Activity tabs) {
		return (TabHost) tabs.findViewById(android.R.id.tabhost);
	}

	static Intent tabIntent(TabHost host, String tag) {
		// The tab spec's shadow keeps the content Intent the container gave the tab.
		return Shadow.<ShadowTabHost.ShadowTabSpec>extract(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
	}

	/** Starts a tab's activity from its spec's Intent and shows its page in tabcontent, as a device's TabHost does. */
	static <T extends Activity> T runTab(DcClientTabsActivity tabs, String tag, Class<T> type) {
		// The child activity is built from the tab's own Intent, as a device's TabHost would start
		// it.
		T child = Robolectric.buildActivity(type, tabIntent(host(tabs), tag)).setup().get();
		// Makes the child the container's current activity.
		shadowOf(tabs).setCurrentActivity(child);
		ViewGroup content = (ViewGroup) child.findViewById(android.R.id.content);
		View page = content.getChildAt(0);
		// The page leaves the child's content first, because a view that still has a parent cannot
		// be added to another one.
		content.removeView(page);
		ViewGroup frame = (ViewGroup) tabs.findViewById(android.R.id.tabcontent);
		frame.removeAllViews();
		frame.addView(page);
		idle();
		return child;
	}

	static void swipe(Activity a, float fromX, float toX) {
		// Default y of 200 for swipes that do not need to start on a particular view.
		swipe(a, fromX, toX, 200);
	}

	static void swipe(Activity a, float fromX, float toX, float y) {
		// DOWN, a midpoint MOVE and UP share one down time, spaced 10 ms apart, so they form one
		// gesture.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
	}

	/** Horizontal offset of an animation's first frame. */
	static float startX(Animation animation) {
		Transformation t = new Transformation();
		// The same 100 × 100 size for the view and its parent resolves relative translation
		// values.
		animation.initialize(100, 100, 100, 100);
		// The transformation at time 0 is the animation's first frame.
		animation.getTransformation(0, t);
		float[] values = new float[9];
		t.getMatrix().getValues(values);
		// MTRANS_X is the x translation entry of the 3×3 matrix: positive means shifted right.
		return values[Matrix.MTRANS_X];
	}
}
