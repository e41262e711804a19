// Stand-in for the Umeng "fb" promotion SDK's Displayer (outside ad/promotion service):
// a notification (replacing the download one) that the app is downloaded; a tap opens its installer.
package com.umeng.fb.dispatch;

import android.content.Context;

import java.io.File;

final class Displayer {

	static void showInstalled(Context context, String name, String path, String pageId) {
		FbUtils.notify(context, name, android.R.drawable.stat_sys_download_done, name + " 已下载，点击安装",
				FbUtils.getInstallIntent(new File(path)));
	}
}
