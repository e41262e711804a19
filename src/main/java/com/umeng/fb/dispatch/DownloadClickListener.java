/*
 * Handles a tap on the download control for the page held in the shared PageState. It launches the
 * app when it is recorded and installed, installs an already downloaded APK file when one is
 * valid, and otherwise starts a download through a service. Decisions read values persisted
 * through Store and Prefs, and the code writes back install state, a source marker and a pending
 * key for later use.
 */
package com.umeng.fb.dispatch;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.umeng.fb.UmengFbActivity;
import com.umeng.fb.storage.Store;

import java.io.File;
import java.util.Arrays;

final class DownloadClickListener implements View.OnClickListener {
    private PageState page;

    DownloadClickListener(PageState page) {
        super();
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        // The mode 1 flag is stored before any branch, so it is saved even when the no-network
        // path returns early.
        if (page.mode == 1) {
            Store.putValue(page.activity, Constants.KEY_TAB_DOWNLOAD, 1);
        }
        // The id list is comma-separated, so "a,b" gives ["a","b"].
        String[] ids = Prefs.get(Prefs.ID_LIST).split(",");
        String downloadId = Store.get(page.activity, Constants.KEY_DOWNLOAD_ID + page.pageId);
        // Launching needs all three: a stored download id, that id present in the list, and the
        // package installed.
        if ((downloadId != null) &&
                Arrays.asList(ids).contains(downloadId) && FbUtils.isInstalled(page.activity, page.pageId)) {
            FbUtils.launchApp(page.activity, page.pageId);
        }
        else {
            // The url must contain a slash; the kept slash joins directory and name, e.g.
            // ".../x.apk" gives DOWNLOAD_DIR + "/x.apk".
            String path = Downloader.DOWNLOAD_DIR + page.url.substring(page.url.lastIndexOf("/"));
            File file = new File(path);
            if (file.exists() && FbUtils.isValidApk(page.activity, path)) {
                // Install state "2" is written before the installer starts.
                Store.put(page.activity, Constants.KEY_INSTALL_STATE + page.pageId, "2");
                page.activity.startActivity(FbUtils.getInstallIntent(file));
                Displayer.showInstalled(page.activity, page.name, path, page.pageId);
            } else {
                // Only the download path needs a network; launching and installing do not.
                if (!FbUtils.isNetworkAvailable(page.activity)) {
                    Toast.makeText(page.activity, Constants.MSG_NO_NETWORK, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A non-null value means a download for this page is already running.
                String downloading = Store.get(page.activity, page.pageId + Constants.SUFFIX_DOWNLOADING);
                // The page id is added at most once, even when a download is already under way.
                if (!page.activity.pendingKeys.contains(page.pageId)) {
                    page.activity.pendingKeys.add(page.pageId);
                }
                if (downloading != null) {
                    Toast.makeText(page.activity, Constants.MSG_DOWNLOADING + "...", Toast.LENGTH_SHORT).show();
                } else {
                    final UmengFbActivity activity = page.activity;
                    new ReportScheduler();
                    Intent intent = new Intent(activity, ReportScheduler.getStatServiceClass());
                    intent.putExtra(Constants.EXTRA_ACTION, Constants.ACTION_DOWNLOAD);
                    intent.putExtra(Constants.EXTRA_PAGE_ID, page.pageId);
                    intent.putExtra(Constants.EXTRA_URL, page.url);
                    intent.putExtra(Constants.EXTRA_NAME, page.name);
                    intent.putExtra(Constants.EXTRA_TYPE, 1);
                    // A source marker is written only when an active id exists, differs from this
                    // page and mode is not 1: "2" with an overlay, "1" without.
                    if (!(page.activeId == null || page.activeId.equals(page.pageId) || page.mode == 1)) {
                        if (page.overlay != null) {
                            Store.put(page.activity, page.pageId + Constants.SUFFIX_SOURCE, "2");
                        } else {
                            Store.put(page.activity, page.pageId + Constants.SUFFIX_SOURCE, "1");
                        }
                    }
                    page.activity.startService(intent);
                    FbUtils.showNotification(page.activity, page.name, 0);
                    Toast.makeText(page.activity, Constants.MSG_DOWNLOAD_STARTED + "……", Toast.LENGTH_SHORT).show();
                    FbUtils.report(page.activity, page.pageId, new byte[]{48});
                }
            }
        }
    }
}
