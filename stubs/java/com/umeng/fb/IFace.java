// Stand-in for the Umeng "fb" promotion SDK's entry point (an outside ad/promotion service).
// openService opens the promotion page (UmengFbActivity); closeService stops its download service.
package com.umeng.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.fb.dispatch.ReportScheduler;

public class IFace {

	public static void openService(Context context) {
		Intent intent = new Intent(context, UmengFbActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void closeService(Context context) {
		context.stopService(new Intent(context, ReportScheduler.getStatServiceClass()));
	}
}
