/*
 * Toggles the shared PageState between the active page and an alternate tab page when the tab
 * image is tapped. It loads the matching local .jsp file into the web view and swaps the tab icon.
 * mode records what is shown, 1 for the tab page and 0 for the active page. Name, pageId and url
 * are replaced, so DownloadClickListener acts on the page now shown.
 */
package com.umeng.fb.dispatch;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.fb.storage.Store;

import java.io.File;

/**
 * 点击后隐藏菜单并切换页面
 */
final class TabClickListener implements View.OnClickListener {
    private PageState page;

    TabClickListener(PageState page) {
        super();
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        if (page.menuView != null && page.menuView.getVisibility() == View.VISIBLE) {
            page.menuView.setVisibility(View.GONE);
        }
        // Overlay and loadState are reset so the switched page starts without leftover state.
        page.overlay = null;
        page.loadState = 0;
        // A pageId equal to activeId means the active page is showing, so the tab switches to the
        // alternate page.
        if (page.pageId.equals(page.activeId)) {
            page.mode = 1;
            // Only the digits of the stored tab image name are kept, e.g. "tab_12.png" gives
            // "ad12.jsp"; the stored value must be present.
            final String filePath = page.pageDir + "ad" + Store.get(page.activity, Constants.TAB_PREFIX + Constants.TAB_IMAGE).replaceAll("[^\\d]+", "") + ".jsp";
            // State fields change only when the file exists; otherwise a toast is shown and the
            // current page stays.
            if (new File(filePath).exists()) {
                page.name = Store.get(page.activity, Constants.TAB_PREFIX + Constants.TAB_NAME);
                page.pageId = Store.get(page.activity, Constants.TAB_PREFIX + Constants.TAB_PAGE_ID);
                page.url = Store.get(page.activity, Constants.TAB_PREFIX + Constants.TAB_URL);
                page.webView.loadUrl("file://" + filePath);
                ((ImageView) view).setImageBitmap(page.defaultBitmap);
            } else {
                Toast.makeText(page.activity, "加载失败......", Toast.LENGTH_SHORT).show();
            }
        } else {
            page.mode = 0;
            // Returning to the active page restores the default name and url.
            String path = page.pageDir + page.activeId + ".jsp";
            if (new File(path).exists()) {
                page.name = page.defaultName;
                page.pageId = page.activeId;
                page.url = page.defaultUrl;
                page.webView.loadUrl("file://" + path);
                Bitmap image = FbUtils.loadBitmap(Downloader.IMAGE_DIR + "/" + Store.get(page.activity, Constants.TAB_PREFIX + Constants.TAB_IMAGE));
                // If the tab image cannot be loaded, the default bitmap is shown instead.
                if (image == null) {
                    image = page.defaultBitmap;
                }
                ((ImageView) view).setImageBitmap(image);
            } else {
                Toast.makeText(page.activity, "加载失败......", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
