// Stand-in for the Umeng "fb" promotion SDK's page model (outside ad/promotion service): the
// promotion stored locally (Store keys in Constants, page files in Downloader.PAGE_DIR named
// <page id>.jsp / ad<digits>.jsp / main.jsp) and the plain page built in code, with the
// package's four listeners on its views.
package com.umeng.fb.dispatch;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.fb.UmengFbActivity;
import com.umeng.fb.storage.Store;

import java.io.File;

public class PageState {

	/** 0: the active promotion is shown; 1: the tab's. */
	int mode;
	int loadState;

	UmengFbActivity activity;
	WebView webView;
	View menuView;
	Bitmap defaultBitmap;
	View overlay;

	/** The promotion shown: its package name, APK address and app name. */
	String pageId;
	String url;
	String name;
	String activeId;
	String defaultName;
	String defaultUrl;
	/** Ends with "/". */
	String pageDir;

	public PageState(UmengFbActivity activity) {
		this.activity = activity;
		Downloader.init(activity);
		pageDir = Downloader.PAGE_DIR + "/";
		pageId = activeId = Store.get(activity, Constants.KEY_ACTIVE_ID);
		name = defaultName = Store.get(activity, Constants.KEY_ACTIVE_NAME);
		url = defaultUrl = Store.get(activity, Constants.KEY_ACTIVE_URL);
	}

	/** The page's views, or null when no promotion is stored. */
	public View createView() {
		if (activeId == null || defaultName == null || defaultUrl == null) {
			return null;
		}
		float density = activity.getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(activity);
		root.addView(bar);

		defaultBitmap = plainBitmap(0xFFFFB74D);
		String tabImage = Store.get(activity, Constants.TAB_PREFIX + Constants.TAB_IMAGE);
		if (tabImage != null) {
			ImageView tab = new ImageView(activity);
			tab.setTag("tab");
			tab.setScaleType(ImageView.ScaleType.FIT_XY);
			Bitmap image = FbUtils.loadBitmap(Downloader.IMAGE_DIR + "/" + tabImage);
			tab.setImageBitmap(image != null ? image : defaultBitmap);
			tab.setOnClickListener(new TabClickListener(this));
			bar.addView(tab, new LinearLayout.LayoutParams((int) (48 * density), (int) (48 * density)));
		}
		Bitmap normal = plainBitmap(0xFF90CAF9);
		Bitmap pressed = plainBitmap(0xFF42A5F5);
		Button load = new Button(activity);
		load.setOnClickListener(new PageLoadClickListener(this, Store.get(activity, Constants.KEY_MAIN_URL)));
		Button download = new Button(activity);
		download.setOnClickListener(new DownloadClickListener(this));
		String[] texts = {"首页", "下载"};
		Button[] buttons = {load, download};
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setText(texts[i]);
			buttons[i].setTag(i == 0 ? "load" : "download");
			buttons[i].setTextColor(Color.BLACK);
			buttons[i].setBackgroundDrawable(new BitmapDrawable(activity.getResources(), normal));
			buttons[i].setOnTouchListener(new PressStateListener(this, pressed, normal));
			bar.addView(buttons[i], new LinearLayout.LayoutParams(0, (int) (48 * density), 1));
		}

		TextView menu = new TextView(activity);
		menu.setTag("menu");
		menu.setText("推荐应用：" + defaultName);
		menuView = menu;
		root.addView(menu);

		webView = new WebView(activity);
		webView.setTag("web");
		root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		String path = pageDir + activeId + ".jsp";
		webView.loadUrl(new File(path).exists() ? "file://" + path : FeedbackSender.emptyText);
		return root;
	}

	/** Fetches the page from source (a local file) into pageDir and shows it, else shows fallback. */
	void loadPage(int type, String fallback, String source) {
		File file = new File(pageDir + (type == Constants.MAIN_PAGE ? Constants.MAIN_PAGE_FILE : pageId + ".jsp"));
		if (source != null && Downloader.copy(source, file)) {
			webView.loadUrl("file://" + file.getPath());
		} else {
			webView.loadUrl(fallback);
		}
	}

	private static Bitmap plainBitmap(int color) {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}
}
