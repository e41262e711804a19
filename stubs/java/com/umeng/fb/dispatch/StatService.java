// Stand-in for the Umeng "fb" promotion SDK's download/stat service (outside ad/promotion
// service). For ACTION_DOWNLOAD it marks the page as downloading, copies the APK through
// Downloader (local files only) on a worker thread, then records the download id (Store and
// Prefs.ID_LIST) and shows the "downloaded" notification, or the failure one.
package com.umeng.fb.dispatch;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.umeng.fb.storage.Store;

import java.io.File;

public class StatService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		if (intent == null || !Constants.ACTION_DOWNLOAD.equals(intent.getStringExtra(Constants.EXTRA_ACTION))) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		Downloader.init(this);
		final String pageId = intent.getStringExtra(Constants.EXTRA_PAGE_ID);
		final String url = intent.getStringExtra(Constants.EXTRA_URL);
		final String name = intent.getStringExtra(Constants.EXTRA_NAME);
		Store.put(this, pageId + Constants.SUFFIX_DOWNLOADING, "1");
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final File file = Downloader.download(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						finishDownload(pageId, name, file);
						stopSelf(startId);
					}
				});
			}
		}.start();
		return START_NOT_STICKY;
	}

	private void finishDownload(String pageId, String name, File file) {
		Store.remove(this, pageId + Constants.SUFFIX_DOWNLOADING);
		if (file == null) {
			FbUtils.showNotification(this, name, 1);
			return;
		}
		String downloadId = String.valueOf(System.currentTimeMillis());
		Store.put(this, Constants.KEY_DOWNLOAD_ID + pageId, downloadId);
		Prefs.add(Prefs.ID_LIST, downloadId);
		Displayer.showInstalled(this, name, file.getPath(), pageId);
	}
}
