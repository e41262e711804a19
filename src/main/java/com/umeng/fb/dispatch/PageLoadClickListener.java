/*
 * Reloads the main page into the shared web view when tapped, but only with a network. It either
 * fetches fresh content through page.loadPage or shows the cached main page file from pageDir. A
 * Store marker keyed by the current suffix limits fresh loads to one per suffix period.
 */
package com.umeng.fb.dispatch;

import android.view.View;
import android.widget.Toast;

import com.umeng.fb.storage.Store;

import java.io.File;

final class PageLoadClickListener implements View.OnClickListener {
    private PageState page;

    private String url;

    PageLoadClickListener(PageState page, String url) {
        super();
        this.page = page;
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        if (FbUtils.isNetworkAvailable(page.activity)) {
            // The stale-suffix marker is removed first, so only the current period's marker can
            // block a fresh load.
            Store.remove(page.activity, Constants.KEY_PAGE_DATA + FbUtils.staleSuffix());

            // loadState 1 marks a main-page load; TabClickListener resets it to 0.
            page.loadState = 1;
            String currentData = Store.get(page.activity, Constants.KEY_PAGE_DATA + FbUtils.currentSuffix());
            // A fresh load happens only when a refresh is due and no marker exists; writing "1"
            // afterwards makes later taps use the cached file.
            if (FbUtils.needsRefresh(page.activity) && currentData == null) {
                page.webView.loadUrl(FeedbackSender.emptyText);
                page.loadPage(Constants.MAIN_PAGE, FeedbackSender.emptyText, url);

                Store.put(page.activity, Constants.KEY_PAGE_DATA + FbUtils.currentSuffix(), "1");
            } else {
                String path = page.pageDir + Constants.MAIN_PAGE_FILE;
                // If the cached file is missing, it falls back to a fresh load.
                if (new File(path).exists()) {
                    page.webView.loadUrl("file://" + path);
                } else {
                    page.webView.loadUrl(FeedbackSender.emptyText);
                    page.loadPage(Constants.MAIN_PAGE, FeedbackSender.emptyText, url);
                }
            }
            FbUtils.report(page.activity, page.pageId, new byte[]{49, 48});
        } else {
            Toast.makeText(page.activity, Constants.MSG_NO_NETWORK, Toast.LENGTH_SHORT).show();
        }
    }
}
