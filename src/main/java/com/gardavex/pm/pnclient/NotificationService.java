/*
 * A worker thread registers with the push server, then fetches messages every POLL_MILLIS,
 * counting consecutive failed requests. The worker and onDestroy share the volatile running flag.
 * onDestroy clears it and interrupts the sleeping worker. When the failure limit ends the loop
 * instead, the worker stops the service itself. Between worker runs, the client ID lives only in a
 * local variable, so each new worker registers again.
 */
package com.gardavex.pm.pnclient;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.gardavex.pm.communication.HttpsRequestExecutor;
import com.gardavex.pm.util.DeviceUUIDUtil;
import com.gardavex.pm.util.SharedPreferencesUtil;
import com.gardavex.service.Constant;
import com.gardavex.util.UrlUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推送客户端的后台服务。
 * 以 mpc_client_preferences 中保存的用户（application.userName / application.password）向推送服务器注册
 * （urlPushRegister），以得到的客户端ID回调 ICallback.process，然后在运行期间定时取消息（urlPushFetch），
 * 每条消息以广播 com.gardavex.pm.pnclient.SHOW_NOTIFICATION 发给本应用（ReceiverMessageCast）。
 * 连续失败 MAX_FAILURES 次或服务被停止（ServiceManager.existService）时结束。
 */
public class NotificationService extends Service {

	private static final String LOGTAG = LogUtil.makeLogTag(NotificationService.class);

	public static final String ACTION_SHOW_NOTIFICATION = "com.gardavex.pm.pnclient.SHOW_NOTIFICATION";

	public static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";

	/** 取消息的间隔 */
	private static final long POLL_MILLIS = 30 * 1000L;

	/** 连续失败的上限 */
	private static final int MAX_FAILURES = 5;

	/** 由 ServiceManager.setCallback 设置 */
	static ICallback callback;

	/**
	 * onDestroy writes this on the main thread and the poll thread reads it each round, which is
	 * why it is volatile.
	 */
	private volatile boolean running = false;

	private Thread worker;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only the first start command on this instance starts the poller. Later ones just return
		// START_STICKY.
		if (worker == null) {
			running = true;
			worker = new Thread(new Runnable() {
				public void run() {
					poll();
				}
			}, "pnclient-poll");
			worker.start();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.d(LOGTAG, "onDestroy()...");
		running = false;
		if (worker != null) {
			worker.interrupt();
		}
		super.onDestroy();
	}

	private void poll() {
		String clientId = null;
		int failures = 0;
		// A failure is a null reply or a nonzero ret. Each failure is still followed by a sleep,
		// so five failures in a row end the loop after about 150 s (five requests, five 30 s
		// sleeps).
		while (running && failures < MAX_FAILURES) {
			// Rebuilt every round, so credentials changed in preferences take effect from the next
			// request on.
			String[] auth = new String[] { SharedPreferencesUtil.queryStringSP(this, "application.userName"),
					SharedPreferencesUtil.queryStringSP(this, "application.password"),
					DeviceUUIDUtil.process(this), Constant.DEVICE_TYPE_ANDROID };
			if (clientId == null) {
				JSONObject ret = HttpsRequestExecutor.postRun(UrlUtil.getDcApiUrl("http", "urlPushRegister"), "{}", auth);
				// A missing ret defaults to 1 and so counts as a failure, as does an empty
				// clientId.
				if (ret != null && ret.optInt("ret", 1) == 0 && ret.optString("clientId", "").length() > 0) {
					clientId = ret.optString("clientId");
					failures = 0;
					process(clientId);
					// Skips the sleep, so the first fetch follows registration at once.
					continue;
				}
				failures++;
			} else {
				// JSONObject.quote escapes the ID, so quotes inside it cannot break the request
				// body.
				JSONObject ret = HttpsRequestExecutor.postRun(UrlUtil.getDcApiUrl("http", "urlPushFetch"),
						"{\"clientId\":" + JSONObject.quote(clientId) + "}", auth);
				if (ret != null && ret.optInt("ret", 1) == 0) {
					failures = 0;
					JSONArray data = ret.optJSONArray("data");
					// optJSONObject returns null for entries that are not objects, and notify
					// drops those.
					for (int i = 0; data != null && i < data.length(); i++) {
						notify(data.optJSONObject(i));
					}
				} else {
					failures++;
				}
			}
			try {
				// An interrupt from onDestroy makes this sleep throw, which ends the loop without
				// waiting out the interval.
				Thread.sleep(POLL_MILLIS);
			} catch (InterruptedException e) {
				break;
			}
		}
		Log.d(LOGTAG, "poll stopped, running=" + running + ", failures=" + failures);
		// running is still true only when the failure limit ended the loop. After onDestroy it is
		// false and the service is already stopping.
		if (running) {
			stopSelf();
		}
	}

	private void process(String clientId) {
		// With no callback set, the client ID is simply not reported. A RemoteException is only
		// printed, and polling goes on.
		if (callback == null) {
			return;
		}
		try {
			callback.process(clientId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void notify(JSONObject msg) {
		if (msg == null) {
			return;
		}
		Intent intent = new Intent(ACTION_SHOW_NOTIFICATION);
		// Limits the broadcast to receivers in this app's own package.
		intent.setPackage(getPackageName());
		// Fields missing from the message arrive as empty strings, because optString defaults to
		// "".
		intent.putExtra("NOTIFICATION_ID", msg.optString("notificationId"));
		intent.putExtra("MESSAGE_ID", msg.optString("messageId"));
		intent.putExtra("NOTIFICATION_TITLE", msg.optString("title"));
		intent.putExtra("NOTIFICATION_MESSAGE", msg.optString("message"));
		intent.putExtra("APPLICATION_ID", msg.optString("applicationId"));
		intent.putExtra("NOTIFICATION_DATA", msg.optString("data"));
		intent.putExtra("NOTIFICATION_EXTEND", msg.optString("extend"));
		intent.putExtra("NOTIFICATION_URI", msg.optString("uri"));
		sendBroadcast(intent);
	}
}
