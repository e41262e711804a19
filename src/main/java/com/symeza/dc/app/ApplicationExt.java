/*
 * Process-wide Application singleton that owns shared resources: onCreate stores the instance for
 * getInstance, calls IFace.closeService and builds the HttpClient that RestExecutor reads through
 * getClient. That client is shut down and rebuilt on low memory, and shut down on termination. A
 * lazily created DataBaseHelper backs getDataBase, which caches one open SQLiteDatabase. init must
 * run with an Activity before the display and logo sizing getters return nonzero values, and
 * getApps fills the static getPackages and getApps lists as a side effect.
 */
package com.symeza.dc.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.symeza.dc.communication.HttpClientManager;
import com.symeza.dc.db.DataBaseHelper;
import com.symeza.dc.db.SQLiteCurd;
import com.symeza.dc.pojo.AppRowVD;
import com.umeng.fb.IFace;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;

public class ApplicationExt extends Application {

	/**
	 * Cached handle shared by every getDataBase caller; it is reopened only when null or closed.
	 */
	private SQLiteDatabase db;

	private static ApplicationExt application;

	private static HttpClient client;

	/**
	 * Database helper
	 */
	private volatile DataBaseHelper dbHelper ;
	
	/**
	 * Display screen's variable
	 */
	private int displayWidth;

	private int displayHeight;

	private int logoImageWidth;

	/**
	 * Unrounded logo width, one fifth of the screen width, kept so getLogoImageHeight scales
	 * without the rounding of logoImageWidth.
	 */
	private double logoImageWidthDouble;
	
	/**
	 * Static lists written by getApps; they stay null until it first runs.
	 */
	public static List<PackageInfo> getPackages;

	public static ArrayList<AppRowVD> getApps;
	/**
	 * Create HttpClient and register Umeng
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		registerUmeng();
		client = HttpClientManager.createHttpClient();
	}

	public Context getAppContext() {
		return this;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		HttpClientManager.shutdownHttpClient(client);
		client = HttpClientManager.createHttpClient();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		HttpClientManager.shutdownHttpClient(client);
	}

	public static ApplicationExt getInstance() {
		return application;
	}

	/**
	 * Lazily creates the database helper.
	 */
	public void initDBHelper(){
		if(dbHelper == null){
			synchronized (this) {
				// Checked again inside the lock so that two threads that both saw null create only
				// one helper.
				if(dbHelper == null)
					dbHelper = new DataBaseHelper(getBaseContext());
			}
		}
	}
	
	public SQLiteDatabase getDataBase(SQLiteCurd.DB_TYPE dt) {
		initDBHelper();
		// dt picks the mode only when a new handle is opened; while the cached one is open it is
		// returned whatever dt asks for.
		if (db == null || db.isOpen() == false) {
			db = null;
			synchronized (this) {
				switch (dt) {
				case readAble:
					db = dbHelper.getReadableDatabase();
					break;

				case writeAble:
					db = dbHelper.getWritableDatabase();
					break;
				}
			}
		}

		return db;
	}

	/**
	 * Get screen's width
	 * @param activity
	 */
	public void init(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.displayWidth = dm.widthPixels;
		this.displayHeight = dm.heightPixels;
		// Example: a 1080-pixel-wide screen gives 216.0, rounded to 216.
		logoImageWidthDouble = displayWidth*1.0/5.0;
		logoImageWidth = (int)Math.round(logoImageWidthDouble);	
		Log.d("racv", "display->"+displayWidth+"*"+displayHeight);
	}

	public int getDisplayWidth() {
		return displayWidth;
	}

	public int getDisplayHeight() {
		return displayHeight;
	}

	public int getLogoImageWidth() {
		return logoImageWidth;
	}
	public int getLogoImageHeight(int realWidth,int realHeight){
		// Keeps the image's aspect ratio at the logo width: a 400x300 image with a logo width of
		// 216 gets round(300*216/400) = 162.
		return (int)Math.round(realHeight*1.0*(logoImageWidthDouble/realWidth*1.0));
	}
	
	/**
	 * Picture reduce proportion
	 * @param view View
	 * @param width View width
	 * @param height View height
	 */
	public void setLayoutWidhAndHeigth(View view,int width,int height){
		ViewGroup.LayoutParams logoLayoutParams = view.getLayoutParams();
		logoLayoutParams.width = this.logoImageWidth;
		logoLayoutParams.height=getLogoImageHeight(width, height);
		view.setLayoutParams(logoLayoutParams);
	}

	public static HttpClient getClient() {
		return client;
	}

	public static void setClient(HttpClient client) {
		ApplicationExt.client = client;
	}

	/**
	 * Get installed non-system applications
	 * @param context
	 */
	public ArrayList<AppRowVD> getApps(Context context) {
		ArrayList<AppRowVD> listDtos = null;
		PackageManager pckMan;
		try {
			listDtos = new ArrayList<AppRowVD>();
			pckMan = context.getPackageManager();
			getPackages =pckMan.getInstalledPackages(0);
			for (int a = 0; a < getPackages.size(); a++) {
				PackageInfo pi = getPackages.get(a);
				// A clear FLAG_SYSTEM bit marks a package outside the system image, so only
				// user-installed apps are listed.
				if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					AppRowVD app = new AppRowVD();
					app.setAppName(pi.applicationInfo.loadLabel(pckMan).toString());
					app.setAppPackage(pi.packageName);
					app.setAppVer(pi.versionName);
					listDtos.add(app);
				}
			}
		} catch (Exception e) {
			// Any failure keeps the partial list built so far, which is still stored in getApps
			// and returned.
			e.printStackTrace();
		}
		getApps = listDtos;
		return getApps;
	}
	
	/**
	 * Unlike getApps, this neither filters system packages nor touches the static fields, and
	 * exceptions reach the caller.
	 */
	public List<PackageInfo> getPackages(Context context){
		List<PackageInfo> packages = null;
		PackageManager pckMan;
		pckMan = context.getPackageManager();
		packages = pckMan.getInstalledPackages(0);
		return packages;
	}
	/**
	 * Judge whether to have SD card or not
	 * @return true if external storage is mounted, otherwise false.
	 */
	public static boolean isHaveExternalStorage(){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Close the Umeng services
	 */
	private void registerUmeng(){
		IFace.closeService(this);
	}
}
