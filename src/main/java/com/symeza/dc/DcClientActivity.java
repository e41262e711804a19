/*
 * Runs the startup screen: it checks for an app upgrade, and it either guides the user through
 * downloading one or goes on to the activation module. MOPUpgraderManager is given mHandler, and
 * any message it posts runs CheckUpgrader on the UI thread. CheckUpgrader picks a dialog from the
 * version names and the ForceUpdate flag. DownloadService reports progress through
 * "android.intent.action.test" broadcasts, which drive the progress bar; a value of 100 sets
 * installResult, so onResume runs the check again. A loss of network while a download is running
 * swaps the progress dialog for a retry dialog, and every path that does not exit the app ends in
 * initOperation.
 */
package com.symeza.dc;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.gardavex.DcSystem;
import com.gardavex.service.DcCoreService;
import com.symeza.config.MOPConfig;
import com.symeza.dc.app.ApplicationExt;
import com.symeza.dc.app.MyApplication;
import com.symeza.dc.download.DownloadService;
import com.symeza.dc.operation.MOPUpgraderManager;
import com.symeza.dc.utils.NetWorkUtil;
import com.symeza.dc.widget.MOPTextDialog;
import com.umeng.analytics.MobclickAgent;

public class DcClientActivity extends Activity {
	private static final String tag = "DcClientActivity";
	private MOPUpgraderManager upgraderManager;
	private MOPTextDialog updateLogDialog, retrydialog, noSdcardDialog;
	private MOPTextDialog progressDialog;
	private mReceiver receiver;
	/**
	 * Set to true while the retry dialog is the current response to network trouble, so
	 * connectivity broadcasts do not open a second one. The retry button clears it once the
	 * network is back.
	 */
	private boolean netStatChanged = false;
	/**
	 * The receiver ignores network loss on the first broadcast it gets after registration. Any
	 * broadcast, progress or connectivity, clears this flag.
	 */
	private boolean firstReg = true;
	/**
	 * Set when a progress broadcast reports 100. onResume then runs the version check once more
	 * and clears it.
	 */
	private boolean installResult = false;
	/**
	 * True from the moment the download progress dialog is shown until a progress broadcast
	 * reports 100. Only in that window does losing the network switch to the retry dialog.
	 */
	private boolean processRunning = false;
	private ProgressBar progress;
	/**
	 * launchDownService builds the same URL inline rather than reading this constant.
	 */
	public static final String appDownUrl = MOPConfig.SERVER_IP_ADDR + "/api/service/downloadApp";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dc_start);
		MyApplication.getInstance().addActivity(this);
		// The receiver is registered before the upgrade check starts, so progress and connectivity
		// broadcasts from a download started by that check are not missed.
		initReciver();
		upgraderManager = new MOPUpgraderManager(this, mHandler);
		upgraderManager.checkExecute();
		
		MobclickAgent.updateOnlineConfig(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 统计应用运行时长
		MobclickAgent.onResume(this);
		// After a finished download, returning here runs the check again. If the installed version
		// now matches the server's, CheckUpgrader goes straight to initOperation. Clearing the
		// flag limits this to one recheck per completed download.
		if(installResult){
			upgraderManager.checkExecute();
			installResult = false;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// 统计应用运行时长
		MobclickAgent.onPause(this);
	}

	private void initReciver() {
		receiver = new mReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction("android.intent.action.test");
		this.registerReceiver(receiver, filter);
	}



	/**
	 * The message's contents are ignored, and every message posted here reruns the whole upgrade
	 * decision.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			CheckUpgrader();
		}

	};

	/*
	 * 检查版本更新,启动相关的View;
	 */
	private void CheckUpgrader() {
		// Decision order: no new version leads to activation. A new version whose name equals the
		// local one also leads to activation. A different name with ForceUpdate() == 0 is forced,
		// and anything else is optional. For example, local "1.0" against server "1.1", forced,
		// with no external storage, shows a dialog whose retry reruns this check and whose cancel
		// exits the app.
		if (upgraderManager.getNewVersion()) {
			if (upgraderManager.getLocalVersionName().equals(upgraderManager.getServerVersionName())) {// 判断两个版本号信息是否一样
				initOperation();// 版本号相同，直接走激活信息
			} else {// 版本号信息不同,下载更新
				if (upgraderManager.ForceUpdate() == 0) {// 强制更新

					if (ApplicationExt.isHaveExternalStorage()) {
						launchDownService();
					} else {
						// Repeated checks replace this dialog, so any earlier one is dismissed
						// first to keep dialogs from stacking.
						if (noSdcardDialog != null) {
							noSdcardDialog.dismiss();
						}
						noSdcardDialog = new MOPTextDialog(
								DcClientActivity.this, true, false);
						noSdcardDialog.setTitle(getResources().getString(
								R.string.dialog_update_notice));
						noSdcardDialog.setContent(getResources().getString(
								R.string.dialog_force_update_no_sdcard));
						noSdcardDialog.setConfirmClickListener(getResources()
								.getString(R.string.mop_dialog_retry),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										noSdcardDialog.dismiss();
										// Retry reruns the full check, not only the storage test.
										// If storage is now present, the forced branch starts the
										// download.
										CheckUpgrader();
									}
								});

						noSdcardDialog.setCancelClickListener(getResources()
								.getString(R.string.mop_dialog_cancel),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										MyApplication.getInstance().exit();
									}
								});
						noSdcardDialog.show();
					}
				} else {
					// Optional update: the update log is shown, and the user may install or skip.
					if (updateLogDialog != null) {
						updateLogDialog.dismiss();
					}
					updateLogDialog = new MOPTextDialog(DcClientActivity.this,
							false, false);
					updateLogDialog
							.setTitle(getResources()
									.getString(
											R.string.mop_dialog_title_update));
					updateLogDialog.setContent(upgraderManager.getUpdateLog());
					updateLogDialog
							.setConfirmClickListener(
									getResources()
											.getString(
													R.string.mop_dialog_confirm_install),
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											if (ApplicationExt
													.isHaveExternalStorage()) {
												updateLogDialog.dismiss();
												launchDownService();
											} else {
												updateLogDialog.dismiss();
												// In the optional path, the no-storage dialog
												// differs from the forced one. Retry does nothing
												// while storage is still missing, so the dialog
												// stays open. Cancel goes on to activation instead
												// of exiting.
												noSdcardDialog = new MOPTextDialog(
														DcClientActivity.this,
														true, false);
												noSdcardDialog
														.setTitle(getResources()
																.getString(
																		R.string.dialog_update_notice));
												noSdcardDialog
														.setContent(getResources()
																.getString(
																		R.string.dialog_force_update_no_sdcard));
												noSdcardDialog
														.setConfirmClickListener(
																getResources()
																		.getString(
																				R.string.mop_dialog_retry),
																new View.OnClickListener() {

																	@Override
																	public void onClick(
																			View v) {
																		if (ApplicationExt
																				.isHaveExternalStorage()) {
																			noSdcardDialog
																					.dismiss();
																			launchDownService();
																		}
																	}
																});

												noSdcardDialog
														.setCancelClickListener(
																getResources()
																		.getString(
																				R.string.mop_dialog_cancel),
																new View.OnClickListener() {

																	@Override
																	public void onClick(
																			View v) {
																		initOperation();
																	}
																});
												noSdcardDialog.show();
											}
										}
									});
					updateLogDialog
							.setCancelClickListener(
									getResources()
											.getString(
													R.string.mop_dialog_cancel_install),
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											updateLogDialog.dismiss();
											// Declining an optional update continues to
											// activation.
											initOperation();
										}
									});
					updateLogDialog.show();
				}
			}
		} else {
			initOperation();// 没有新版本时直接进入激活模块
		}
	}

	private void launchDownService() {
		// Without network the service is not started, and the retry dialog offers to try again.
		// The progress dialog is shown before startService, so processRunning is already true when
		// the first broadcast arrives.
		if (!NetWorkUtil.isAvailable()) {
			showRetryDialog();
		} else {
			showProcessDialog();
			Intent intent = new Intent(DcClientActivity.this,
					DownloadService.class);
			intent.putExtra("appId", upgraderManager.getServerAppId());
			intent.putExtra("flag", "handler");
			intent.putExtra("down_url",
					MOPConfig.SERVER_IP_ADDR + "/api/service/downloadApp");
			intent.putExtra("install_app_name",
					upgraderManager.getAppNameWithVersion());
			intent.putExtra("fileName", upgraderManager.getAppName());
			// The local version name is sent, not the server's.
			intent.putExtra("version", upgraderManager.getLocalVersionName());
			intent.putExtra("pkg_name", upgraderManager.getPackageName());
			intent.putExtra("operate_type", "2");
			startService(intent);
		}
	}

	private void showProcessDialog() {
		// This is also reached from the retry dialog's button, so that dialog is closed here.
		dismissRetryDialog();
		progressDialog = new MOPTextDialog(DcClientActivity.this, false, false);
		progressDialog.setTitle(getResources().getString(R.string.mop_dialog_title_downloading));
		progressDialog.setContent(upgraderManager.getUpdateLog());
		progressDialog.setClickable(false);
		progress = (ProgressBar) getLayoutInflater().inflate(
				R.layout.progressbar, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 10);
		progressDialog.setView(progress, params);
		progressDialog.show();
		processRunning = true;
	}

	private void dismissProcessDialog() {
		// Null until a download has been started once.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void showRetryDialog() {
		// Any earlier retry dialog is closed before a new one replaces the reference.
		dismissRetryDialog();
		retrydialog = new MOPTextDialog(DcClientActivity.this, false, false);
		retrydialog.setTitle(getResources().getString(
				R.string.dialog_net_error));
		retrydialog.setContent(getResources().getString(
				R.string.dialog_content_net_retry));
		retrydialog.setConfirmClickListener(
				getResources().getString(R.string.mop_dialog_retry),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Retry acts only once the network is back; otherwise the click is ignored
						// and the dialog stays.
						if (NetWorkUtil.isAvailable()) {
							netStatChanged = false;
							launchDownService();
						}
					}
				});
		retrydialog.setCancelClickListener(
				getResources().getString(R.string.mop_dialog_cancel),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						retrydialog.dismiss();
						// A forced update cannot be skipped, so cancel exits the app. An optional
						// one continues to activation.
						if (upgraderManager.ForceUpdate() == 0) {
							MyApplication.getInstance().exit();
						} else {
							initOperation();
						}
					}
				});
		retrydialog.show();
		// Marks the network loss as handled so the receiver does not open another retry dialog.
		netStatChanged = true;
	}

	private void dismissRetryDialog() {
		if (retrydialog != null) {
			retrydialog.dismiss();
		}
	}

	class mReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("android.intent.action.test")) {
				// A missing "current" extra counts as 0. For example, 42 moves the bar to 42,
				// while exactly 100 closes the progress dialog and arms the recheck in onResume.
				int currentProcess = intent.getIntExtra("current", 0);
				if (currentProcess != 100) {

					if (progress != null) {
						progress.setProgress(currentProcess);
					}
				} else {
					installResult=true;
					dismissProcessDialog();
					processRunning = false;
				}
			} else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				// All four conditions must hold to act: no network, not the first broadcast, no
				// retry dialog already handling it, and a download in progress.
				if (!NetWorkUtil.isAvailable()) {// 网络不可用
					if (!firstReg) {// 不是首次注册
						if (!netStatChanged) {// 没有进行网络状态判断
							if (processRunning) {
								dismissProcessDialog();
								showRetryDialog();
							}
						}
					}
				}
			}
			firstReg = false;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initReciver.
		this.unregisterReceiver(receiver);
	}
	/*
	 * 进入激活模块;
	 */
	private void initOperation() {

		// The Handler binds to the calling thread, which for every caller here is the UI thread.
		// The 100 ms delay defers the DcSystem and DcCoreService startup until the current event
		// has returned.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {// 延迟100毫秒执行
					@Override
					public void run() {
						DcSystem.init(DcClientActivity.this, "com.symeza.dc.MOPCentreActivity");
						DcCoreService.initalize(DcClientActivity.this);
					}
				}, 100);

	}
}
