/*
 * Drives the promotion page under Robolectric by seeding page files and Store keys for an active
 * promotion (p.one) and a tab promotion (p.two). It then opens the page through IFace.openService
 * and clicks the views found by the tags PageState gives them. Each step checks what the WebView
 * last loaded, the service intent and the Store flags. All steps share one activity and one
 * application, so their order matters: later steps rely on flags and pages left by earlier ones.
 */
package com.umeng.fb.dispatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.umeng.fb.IFace;
import com.umeng.fb.UmengFbActivity;
import com.umeng.fb.storage.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

/** J47: IFace.openService opens the promotion page; the dispatch listeners act on it. */
@RunWith(RobolectricTestRunner.class)
public class PromotionPageTest {

	@Test
	public void openServiceShowsPageWithListeners() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// PAGE_DIR stays null until init runs, so the test calls it to learn where to write the
		// page files before the page opens.
		Downloader.init(app);
		String pages = Downloader.PAGE_DIR, dir = "file://" + pages + "/";
		File source = new File(app.getFilesDir(), "src.jsp");
		// p.one.jsp must exist before the activity is built, because createView loads the active
		// id's .jsp only when that file is there and about:blank otherwise.
		for (File f : new File[] {new File(pages, "p.one.jsp"), new File(pages, "ad12.jsp"), source}) {
			f.getParentFile().mkdirs();
			new FileWriter(f).append("<p>ad</p>").close();
		}
		String t = Constants.TAB_PREFIX;
		String[][] stored = {{Constants.KEY_ACTIVE_ID, "p.one"}, {Constants.KEY_ACTIVE_NAME, "One"},
				{Constants.KEY_ACTIVE_URL, "file:///a/one.apk"}, {Constants.KEY_MAIN_URL, source.getPath()},
				{t + Constants.TAB_IMAGE, "img_12.png"}, {t + Constants.TAB_NAME, "Two"},
				{t + Constants.TAB_PAGE_ID, "p.two"}, {t + Constants.TAB_URL, "file:///a/two.apk"}};
		for (String[] kv : stored) {
			Store.put(app, kv[0], kv[1]);
		}

		IFace.openService(app);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(UmengFbActivity.class.getName(), started.getComponent().getClassName());
		UmengFbActivity a = Robolectric.buildActivity(UmengFbActivity.class, started).setup().get();
		View root = a.getWindow().getDecorView();
		WebView web = (WebView) root.findViewWithTag("web");
		View tab = root.findViewWithTag("tab");
		View download = root.findViewWithTag("download");
		assertEquals(dir + "p.one.jsp", shadowOf(web).getLastLoadedUrl());

		// Tab: menu hidden, tab page shown; its download starts the service.
		tab.performClick();
		assertEquals(View.GONE, root.findViewWithTag("menu").getVisibility());
		assertEquals(dir + "ad12.jsp", shadowOf(web).getLastLoadedUrl());
		download.performClick();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(StatService.class.getName(), service.getComponent().getClassName());
		assertEquals("p.two", service.getStringExtra(Constants.EXTRA_PAGE_ID));
		assertEquals("file:///a/two.apk", service.getStringExtra(Constants.EXTRA_URL));
		assertTrue(a.pendingKeys.contains("p.two"));
		assertEquals("1", Store.get(app, Constants.KEY_TAB_DOWNLOAD));
		// Already downloading: no second start.
		Store.put(app, "p.two" + Constants.SUFFIX_DOWNLOADING, "1");
		download.performClick();
		// getNextStartedService already took the first start off the queue above, so null here
		// means the second click started nothing new.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals("正在下载...", ShadowToast.getTextOfLatestToast());

		// Tab again: active page; main page copied from its source and shown.
		tab.performClick();
		assertEquals(dir + "p.one.jsp", shadowOf(web).getLastLoadedUrl());
		root.findViewWithTag("load").performClick();
		// loadPage copies src.jsp into the page folder as main.jsp and shows that copy; if the
		// copy failed, the fallback address would be loaded instead.
		assertEquals(dir + "main.jsp", shadowOf(web).getLastLoadedUrl());
		assertTrue(new File(pages, "main.jsp").exists());

		// DOWN swaps the background bitmap, UP restores it.
		int normal = pixel(download);
		// PageState builds the normal and pressed backgrounds as plain bitmaps of two different
		// colours, so one pixel is enough to tell which one is set.
		download.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertNotEquals(normal, pixel(download));
		download.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(normal, pixel(download));
	}

	private static int pixel(View v) {
		// Casts on the assumption that the background is the BitmapDrawable PageState sets.
		return ((BitmapDrawable) v.getBackground()).getBitmap().getPixel(0, 0);
	}
}
