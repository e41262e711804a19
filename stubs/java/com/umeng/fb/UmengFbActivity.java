// Stand-in for the Umeng "fb" promotion SDK's page (an outside ad/promotion service): a plain ad
// page built in code by dispatch.PageState from the promotion stored locally (storage.Store and
// the files under Downloader's folders). With no promotion stored it closes at once.
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.umeng.fb.dispatch.PageState;

import java.util.ArrayList;
import java.util.List;

public class UmengFbActivity extends Activity {

	/** Page ids whose download this page has asked for. */
	public List<String> pendingKeys = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View content = new PageState(this).createView();
		if (content == null) {
			finish();
			return;
		}
		setContentView(content);
	}
}
