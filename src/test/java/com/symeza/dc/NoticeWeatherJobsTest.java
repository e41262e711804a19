/*
 * Robolectric tests of the notice list screen and of the centre screen's notice board and weather
 * panel, all against the shared stub server. The list tests open the screen, wait for the first
 * page of 20 notices, and page on with real touch drags through scrollToEnd and loadMore. Those
 * helpers count requests on the cmsContentAll path and parse their JSON bodies to check start
 * offsets and search terms. The helpers are package-visible static methods, so other test classes
 * reuse them; MessageJobsTest calls drag.
 */
package com.symeza.dc;

import static com.symeza.dc.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardavex.ConfUtil;
import com.symeza.dc.view.MOPPullToRefreshListView;
import com.symeza.dc.weather.DecompileCodeUtils;
import com.symeza.dc.widget.MOPProgressDialog;
import com.symeza.dc.widget.MOPTextDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J9 notice board, J10 weather panel, J40 notice list, against the stub server (22 notices, weather of 北京). */
@RunWith(RobolectricTestRunner.class)
public class NoticeWeatherJobsTest {

	@After
	public void settle() throws Exception {
		TestEnv.settle();
	}

	/**
	 * Path used both for page loads and for searches; the tests count and parse the bodies
	 * received on it.
	 */
	static final String ALL = "/dc/cms/cmsContentAll";

	// ---- J40 notice list

	@Test
	public void noticeListShowsFirstPageAndOpensANotice() throws Exception {
		TestEnv.server();
		final MOPNoticeListActivity a = Robolectric.buildActivity(MOPNoticeListActivity.class).setup().get();
		// The progress dialog shown at creation hides once the first page has loaded, which the
		// wait below relies on.
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof MOPProgressDialog);
		final ListView lv = list(a).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !progress.isShowing();
			}
		});
		// 20 is one page of the 22 notices.
		assertEquals(20, rows(lv));
		Screens.shot(a, "j40-notice-list");
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("关于移动工作台上线的通知", ((TextView) row.findViewById(R.id.notice_title)).getText().toString());
		row.findViewById(R.id.notice_item_layout).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("notice", web.getStringExtra("flag"));
		// The notice URL is built from the stub server's local address and the notice's contentId.
		assertTrue(web.getStringExtra("notice_url").startsWith("http://127.0.0.1:"));
		assertTrue(web.getStringExtra("notice_url").endsWith("/dc/api/notice?contentId=1"));
	}

	@Test
	public void scrollLoadAppendsUntilNoMoreNotices() throws Exception {
		// Cleared so that received(ALL).get(0) is the first page and get(1) the scroll load.
		TestEnv.server().clearReceived();
		MOPNoticeListActivity a = openList();
		MOPPullToRefreshListView list = list(a);
		// The first load adds the last 2 notices (20 + 2 = 22) and asks from start 20.
		loadMore(list, 22);
		assertEquals("20", new JSONObject(TestEnv.server().received(ALL).get(1)).getString("start"));
		// A second load keeps 22 rows and ends in the no-more toast and the no-more footer hint.
		loadMore(list, 22);
		assertEquals(a.getString(R.string.toast_no_more_notice), ShadowToast.getTextOfLatestToast());
		TextView hint = (TextView) list.findViewById(R.id.pull_to_load_footer_hint_textview);
		assertEquals(a.getString(R.string.pull_to_refresh_no_more_data), hint.getText().toString());
		int asked = TestEnv.server().received(ALL).size();
		scrollToEnd(list);
		idle(500);
		// Once there is no more data, a further scroll sends no request.
		assertEquals("no request once there is no more data", asked, TestEnv.server().received(ALL).size());
		assertTrue("rows stay light after a scroll", Screens.rowsLight(list.getRefreshableView()));
		Screens.shot(a, "j40-notice-list-end");
	}

	@Test
	public void searchLoadsMoreOfTheSearchAndClearingBringsTheFullListBack() throws Exception {
		MOPNoticeListActivity a = openList();
		MOPPullToRefreshListView list = list(a);
		ListView lv = list.getRefreshableView();
		EditText box = (EditText) a.findViewById(R.id.search_content);
		box.setText("通知");
		a.findViewById(R.id.search).performClick();
		// Searching "通知" yields 4 matches.
		waitFor(rowsAre(lv, 4));
		Screens.shot(a, "j40-notice-search");
		// Cleared so the only request is the search's next page, which must start at 4 and keep
		// contentName.
		TestEnv.server().clearReceived();
		loadMore(list, 4);
		List<String> asked = TestEnv.server().received(ALL);
		assertEquals(1, asked.size());
		assertEquals("4", new JSONObject(asked.get(0)).getString("start"));
		assertEquals("通知", new JSONObject(asked.get(0)).getString("contentName"));
		// Emptying the box alone brings back the 20-row first page without a click, and paging
		// then uses the full list's offset 20.
		box.setText("");
		assertEquals(20, rows(lv));
		loadMore(list, 22);
		assertEquals("20", new JSONObject(TestEnv.server().received(ALL).get(1)).getString("start"));
	}

	@Test
	public void offlineRowTapShowsTheNetworkDialog() throws Exception {
		MOPNoticeListActivity a = openList();
		ListView lv = list(a).getRefreshableView();
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means offline: the tap shows the network dialog instead of the web
		// view, and its confirm opens system settings.
		shadowOf(cm).setActiveNetworkInfo(null);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.notice_item_layout).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof MOPTextDialog && d.isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
		d.findViewById(R.id.btn_confirm).performClick();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
	}

	// ---- J9 notice board, J10 weather panel

	@Test
	public void noticeBoardShowsTopThreeAndOpensNoticeAndList() throws Exception {
		final MOPCentreActivity a = TestEnv.startCentre();
		final TextView first = (TextView) a.findViewById(R.id.notice_title_1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return first.getText().length() > 0;
			}
		});
		assertEquals(View.VISIBLE, a.findViewById(R.id.notice_list).getVisibility());
		assertEquals("关于移动工作台上线的通知", first.getText().toString());
		// The board shows the first three notices in the server's order.
		assertEquals("端午节放假安排", text(a, R.id.notice_title_2));
		assertEquals("信息安全培训通知", text(a, R.id.notice_title_3));
		first.performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("notice_url").endsWith("/dc/api/notice?contentId=1"));
		assertEquals("notice", web.getStringExtra("flag"));
		a.findViewById(R.id.notice_more).performClick();
		assertEquals(MOPNoticeListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void weatherPanelShowsTheLocatedCitysWeather() throws Exception {
		final MOPCentreActivity a = TestEnv.startCentre();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.temperature).length() > 0;
			}
		});
		idle(3000); // the background fades in
		assertEquals("北京市", text(a, R.id.city));
		assertEquals("28℃", text(a, R.id.temperature));
		assertEquals("湿度：45%", text(a, R.id.humidity));
		assertEquals("南风 2级", text(a, R.id.wind));
		// today: day 0 (晴), night 1 (多云), sun 04:46-19:45
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		// Zero-padded HH:mm strings compare as times, e.g. "12:00" lies between the bounds, giving
		// day, 晴 and bg_sunny; exactly 04:46 or 19:45 counts as night.
		boolean day = now.compareTo("04:46") > 0 && now.compareTo("19:45") < 0;
		assertEquals(day ? "天气：晴" : "天气：多云", text(a, R.id.status));
		Drawable bg = a.findViewById(R.id.bg_weather).getBackground();
		assertEquals(day ? R.drawable.bg_sunny : R.drawable.bg_cloudy, shadowOf(bg).getCreatedFromResId());
		Screens.shot(a, "j9-j10-centre");
	}

	@Test
	public void weatherForACityTheServerLacksShowsTheError() throws Exception {
		// ConfUtil.prop is static and shared, so the city is restored in finally for later tests.
		String city = ConfUtil.prop.getProperty("location.city");
		ConfUtil.prop.setProperty("location.city", "广州市"); // in citycode.txt, no weather on the server
		try {
			final MOPCentreActivity a = TestEnv.startCentre();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return a.getString(R.string.message_error_got_weather).equals(ShadowToast.getTextOfLatestToast());
				}
			});
			// On the error the temperature stays empty.
			assertEquals("", text(a, R.id.temperature));
		} finally {
			ConfUtil.prop.setProperty("location.city", city);
		}
	}

	@Test
	public void weatherCodesMapToBackgrounds() {
		// Weather code "4" maps to the thundery background; "16" has none and gives null.
		Drawable thundery = DecompileCodeUtils.decompileWeatherCodeToImage("4");
		assertEquals(R.drawable.bg_thundery, shadowOf(thundery).getCreatedFromResId());
		assertNull(DecompileCodeUtils.decompileWeatherCodeToImage("16"));
	}

	// ---- helpers

	static MOPNoticeListActivity openList() throws Exception {
		TestEnv.server();
		MOPNoticeListActivity a = Robolectric.buildActivity(MOPNoticeListActivity.class).setup().get();
		waitFor(rowsAre(list(a).getRefreshableView(), 20));
		return a;
	}

	static MOPPullToRefreshListView list(Activity a) {
		return (MOPPullToRefreshListView) a.findViewById(R.id.notice_view);
	}

	/** rows of the list without its loading footer */
	static int rows(ListView lv) {
		// A null adapter counts as 0; footers are subtracted so the loading footer is not counted
		// as a row.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	static Callable<Boolean> rowsAre(final ListView lv, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv) == n;
			}
		};
	}

	/** Scrolls to the list's end as a user would, waits for the load it starts and for the rows. */
	static void loadMore(MOPPullToRefreshListView list, int expectedRows) throws Exception {
		final StubServer server = TestEnv.server();
		// Counts requests before the drag, waits for a new one, then waits for the footer hint to
		// leave its loading text, so the response has been handled before the rows are counted.
		final int before = server.received(ALL).size();
		scrollToEnd(list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.received(ALL).size() > before;
			}
		});
		final TextView hint = (TextView) list.findViewById(R.id.pull_to_load_footer_hint_textview);
		final String loading = list.getContext().getString(R.string.pull_to_refresh_header_hint_loading);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !loading.equals(hint.getText().toString());
			}
		});
		assertEquals(expectedRows, rows(list.getRefreshableView()));
	}

	static void scrollToEnd(MOPPullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		// Selecting the last item and idling lays out the end of the list before the drag.
		lv.setSelection(lv.getCount() - 1);
		idle(100);
		// the drag starts on the last row shown (above the footer) and goes up
		View row = lv.getChildAt(lv.getChildCount() - 2);
		// The row's middle is converted into the wrapper's coordinates by adding the inner list's
		// top.
		drag(list, list.getWidth() / 2f, lv.getTop() + (row.getTop() + row.getBottom()) / 2f);
	}

	/** A finger put down at (x, y) on the view and moved 160 px up. */
	static void drag(View view, float x, float y) {
		// Down, then four moves 40 px apart every 300 ms, then up at 1500 ms and 160 px above the
		// start; idle(0) runs whatever the gesture posted.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 300, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x, y - 160, 0));
		idle(0);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void idle(long ms) {
		// idleFor also advances the clock, so work posted with delays up to ms runs.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

}
