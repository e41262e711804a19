/*
 * Walks the app's start as a device would: it hands DcService's binder to bindService, launches
 * the manifest's launcher activity, then follows each started activity, capturing every screen and
 * each newly shown dialog. It stops when nothing further starts or after ten screens, and reports
 * when no SDK database exists.
 */
package com.symeza.dc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.gardavex.service.DcCoreService;
import com.gardavex.service.DcService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The start (README): the stub server, then the manifest's launcher activity as a phone launches it. The main
 * looper runs so the app goes on by itself; each activity it starts is followed, and each screen it reaches is
 * written to target/screens/start-N-Name.png. No clicks. Not a test: run with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(StubServer.DEFAULT_PORT);
		Application app = RuntimeEnvironment.getApplication();
		// The host hands DcService's binder to a bindService, as the system does.
		Intent bind = new Intent("com.gardavex.service.DcService");
		DcService service = Robolectric.buildService(DcService.class, bind).create().get();
		// Robolectric does not bind services on its own; registering the binder here makes the
		// app's bindService receive it.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DcService.class), service.onBind(bind));

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The first resolved launcher activity is used; a manifest without one throws here.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
		Intent next = launch.setClassName(app, launcher.activityInfo.name);
		int screen = 0;
		Dialog shownDialog = null;
		// The ten-screen cap ends a chain of activities that keep starting one another.
		while (next != null && screen < 10) {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, next).setup().get();
			System.out.println("start: " + type.getName());
			next = null;
			try {
				// Up to 30 rounds of 200 ms looper time plus 100 ms real sleep, about 9 s per
				// screen, stopping at the first started activity.
				for (int round = 0; round < 30 && next == null; round++) {
					shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
					Thread.sleep(100);
					next = shadowOf(app).getNextStartedActivity();
					Dialog dialog = ShadowDialog.getLatestDialog();
					// Comparing with the last captured dialog keeps one dialog from being captured
					// every round.
					if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
						shownDialog = dialog;
						Screens.shot(dialog.getWindow().getDecorView(), "start-" + screen + "-dialog");
					}
				}
			} catch (RuntimeException e) {
				// An exception from the app ends the wait for this screen, yet the screen is still
				// captured below.
				System.out.println("start: the app stopped on " + e);
			}
			Screens.shot(activity, "start-" + screen++ + "-" + type.getSimpleName());
		}
		// A null database means the start did not get past DcCoreService's setup.
		if (DcCoreService.getInstance().getDatabase() == null) {
			System.out.println("start: stopped where the licence refuses (DcNative.dcSetLicenseString): no SDK database, no login.");
		}
		server.stop();
	}
}
