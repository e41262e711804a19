// Stand-in for the Umeng "fb" promotion SDK's constants (outside ad/promotion service):
// Store keys, intent extras and toast texts of the promotion page.
package com.umeng.fb.dispatch;

final class Constants {

	/** The promotion the page shows first: package name (page id), app name, APK source. */
	static final String KEY_ACTIVE_ID = "active_id";
	static final String KEY_ACTIVE_NAME = "active_name";
	static final String KEY_ACTIVE_URL = "active_url";
	/** Source of the main page file. */
	static final String KEY_MAIN_URL = "main_url";

	static final String KEY_TAB_DOWNLOAD = "tab_download";
	static final String KEY_DOWNLOAD_ID = "download_id_";
	static final String KEY_INSTALL_STATE = "install_state_";
	static final String KEY_PAGE_DATA = "page_data_";
	static final String SUFFIX_DOWNLOADING = "_downloading";
	static final String SUFFIX_SOURCE = "_source";

	/** The second promotion, behind the tab icon. */
	static final String TAB_PREFIX = "tab_";
	static final String TAB_IMAGE = "image";
	static final String TAB_NAME = "name";
	static final String TAB_PAGE_ID = "page_id";
	static final String TAB_URL = "url";

	static final int MAIN_PAGE = 0;
	static final String MAIN_PAGE_FILE = "main.jsp";

	static final String EXTRA_ACTION = "action";
	static final String EXTRA_PAGE_ID = "page_id";
	static final String EXTRA_URL = "url";
	static final String EXTRA_NAME = "name";
	static final String EXTRA_TYPE = "type";
	static final String ACTION_DOWNLOAD = "download";

	static final String MSG_NO_NETWORK = "网络不可用";
	static final String MSG_DOWNLOADING = "正在下载";
	static final String MSG_DOWNLOAD_STARTED = "开始下载";
}
