/*
 * Shared compile-time constants: storage folder paths, preference key strings, paging numbers,
 * feature switches, user-facing sync and settings messages, and the kinds of data-sync broadcast.
 */
package com.symeza.dc.app;

public class Constant {
	 public static final boolean IS_ALLOW_SHOW_LOG = true;
	 public static final String DOWNLOAD_FOLDER="/DCCLIENT/image/";
	 public static final String DOWNLOAD_FOLDER_APKFILE = "/DCCLIENT/apk/";
	 /**
	  * Built from the apk folder, so it reads "/DCCLIENT/apk/download/".
	  */
	 public static final String DOWNLOAD_FOLDER_APK_SERVER = DOWNLOAD_FOLDER_APKFILE+"download/";
	/**
	 * Holds the same text as SHARE_LOGIN_TAG further down.
	 */
	public static final String SHARED_PREFERENCE_NAME = "client_preferences";
	
	public static final String[] NOPACKAGE = {"com.symeza.dc"};

	public static final int LENGTH = 20; 
	public static final int DEFAULTBEGIN = 0;
	public static final int MAXLENGTH = 100;
	
	


	/**
	 * These are key names, not values; each entry in this group shares the "application." prefix.
	 */
	public static final String USERNAME = "application.userName";
	public static final String PASSWORD = "application.password";

	public static final String Flag = "application.flag";
	public static final String TELPHONE = "application.telphone";
	public static final String DEVICEID = "application.deviceId";
	public static final String DEPTNAME = "application.deptName";
	public static final String POINTPASS = "application.pointpass";
	public static final String WORKERNAME ="application.workerName";


	public static final String ISLOGIN = "application.islogin";	

	
	// system animation checkbox
	public static final String ANIMATIONSELECTED = "system.animations";
	// system notification checkbox
	public static final String ISNOTIFICATION = "system.notifications";
	// notification show only 1 time
	public static final boolean IS_NOTIFICATION_SHOW_ONE_TIMES = true;
	
	public static final boolean UMENG_DEBUG = true;
	public static final boolean cipher = false;

	
	
	/**
	 * Path segment that RestExecutor.compHttpURL inserts after the host in every REST URL it
	 * builds.
	 */
	public final static String SERV_ROOT_ADDR  = "dc";

	
	/**
	 * sharedPreference
	 */
	public static final String SHARE_LOGIN_TAG="client_preferences";
	public static final String MESSAGE_SYNC_UNSUCCESS="Data sync unsuccessful. Please ensure you are connected to the internet.";
	public static final String MESSAGE_SYNC_NETERR="RACV cannot detect an internet connection.";
	public static final String MESSAGE_SYNC_RUNNING="Please wait... Data sync in progress.";
	public static final String MESSAGE_SETTINGS_OK="Your changes have been saved.";
	public static final String MESSAGE_SETTINGS_ERR="Your changes have not been saved. Please try again.";

	
	public static final String SERVER_TIME="serverTime";
	
	/**
	 * Sync states carried by broadcasts: finished, failed, still running, and no network.
	 */
	public enum broadcastType
	  {
		  syncDataFinish, syncDataError,syncDataRunning,syncDataNoNetWork
		  
	  }
	

}
