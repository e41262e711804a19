/*
 * Shows a non-cancelable progress dialog while a data sync runs and reacts when the sync ends.
 * initReceiver builds a receiver with its dialog and registers it for four actions from
 * Constant.broadcastType. On the running action, onReceive shows the dialog. On any other of those
 * actions it dismisses the dialog, unregisters the receiver, may show an information dialog and
 * finishes the given activity. The static fields hold only the latest receiver and the latest
 * common dialog.
 */
package com.symeza.dc.receiver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.symeza.dc.app.Constant;

public class SyncDataReceiver extends BroadcastReceiver{
	private static final String TAG = "SyncDataReceiver";

	/**
	 * Holds the receiver most recently built by initReceiver; each call replaces it, and onReceive
	 * unregisters through its own instance rather than this field.
	 */
	private static SyncDataReceiver mSyncDataReceiver = null;

	private static ProgressDialog proCommonDialog = null;
	private ProgressDialog proDialog = null;

	private Context currentContext = null;
	private Activity currentActivity = null;

	/**
	 * The context is kept for unregistering and for building later dialogs, so it must be the same
	 * context that registered the receiver, as initReceiver ensures.
	 */
	public SyncDataReceiver(Context context, Activity activity, String message){
		Log.i(TAG, "SyncDataReceiver work");
		currentContext = context;
		currentActivity = activity;
		initDialog(context, message);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (proDialog != null){
			String action = intent.getAction();
			// The running action may arrive many times, and the dialog is shown only when it is
			// not already showing.
			if (action.equals(Constant.broadcastType.syncDataRunning.toString())){
				if (proDialog.isShowing() != true)
					proDialog.show();
			} else {
				if (proDialog.isShowing()){
					proDialog.dismiss();
				}
				// Any action other than running ends the session: the receiver unregisters itself,
				// so later broadcasts no longer reach it and initReceiver must be called again for
				// the next sync.
				currentContext.unregisterReceiver(this);
				// Finish needs no message, while error and no-network each open an information
				// dialog on currentContext before the activity is finished below.
				if (action.equals(Constant.broadcastType.syncDataFinish.toString()))
				{} else if (action.equals(Constant.broadcastType.syncDataError.toString())){
					initCommonDialog(currentContext, "INFORMATION", "Data sync unsuccessful. Please ensure you are connected to the internet.", "OK");
				}else if (action.equals(Constant.broadcastType.syncDataNoNetWork.toString())){
					initCommonDialog(currentContext, "INFORMATION", "Contoso cannot detect an internet connection.", "OK");
				}

				// Activity may be null, in which case only the dialogs change.
				if (currentActivity != null)
					currentActivity.finish();
			}
		}
		
	}

	/**
	 * Broadcasts sent before this registration are not received, so it has to run before the sync
	 * starts sending its running action.
	 */
	public static void initReceiver(Context context, Activity activity, String message){
		mSyncDataReceiver = new SyncDataReceiver(context, activity, message);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(Constant.broadcastType.syncDataRunning.toString());
		mFilter.addAction(Constant.broadcastType.syncDataFinish.toString());
		mFilter.addAction(Constant.broadcastType.syncDataError.toString());
		mFilter.addAction(Constant.broadcastType.syncDataNoNetWork.toString());
		context.registerReceiver(mSyncDataReceiver, mFilter);	
	}
	
	/**
	 * Built with no title and not cancelable, so the back key cannot hide it; only a finishing
	 * broadcast dismisses it.
	 */
	private void initDialog(Context context, String message){
		if(proDialog == null){
			proDialog = new ProgressDialog(context);
			proDialog.setTitle(null);
			proDialog.setMessage(message);
			proDialog.setCancelable(false);
			proDialog.setSecondaryProgress(0);
		}
	}
	
	/**
	 * A new dialog is built on every call, with a ProgressDialog used as a message box whose only
	 * button dismisses it.
	 */
	public static void initCommonDialog(Context context, String title, String message, String btnName){
		proCommonDialog = null;
		if (proCommonDialog == null) {
			proCommonDialog = new ProgressDialog(context);
			proCommonDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    	proCommonDialog.setTitle(title);
	    	proCommonDialog.setMessage(message);
	    	proCommonDialog.setMax(100);
	    	proCommonDialog.setIndeterminate(false);
	    	proCommonDialog.setCancelable(false);
	    	proCommonDialog.setButton(btnName, new DialogInterface.OnClickListener() {			
				public void onClick(DialogInterface dialog, int which) {				
					dialog.dismiss();
				}
			});		    	
	    	proCommonDialog.show();
		}
	}

	/**
	 * Does nothing when activity is null; otherwise its button both dismisses the dialog and
	 * finishes that activity, so the screen stays until the user confirms.
	 */
	public static void initCommonDialog(Context context, final Activity activity, String title, String message, String btnName){
		proCommonDialog = null;
		if (proCommonDialog == null && activity != null){
			proCommonDialog = new ProgressDialog(context);
			proCommonDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    	proCommonDialog.setTitle(title);
	    	proCommonDialog.setMessage(message);
	    	proCommonDialog.setMax(100);
	    	proCommonDialog.setIndeterminate(false);
	    	proCommonDialog.setCancelable(false);
	    	proCommonDialog.setButton(btnName, new DialogInterface.OnClickListener() {			
				public void onClick(DialogInterface dialog, int which) {				
					dialog.dismiss();
					if (activity != null)
						activity.finish();
				}
			});
	    	proCommonDialog.show();
		}
	}

}
