/*
 * Downloads an APK from a URL given in the start intent on a background thread, shows progress in
 * an ongoing notification and opens the package installer when done. onStart builds a notification
 * under a fresh NF_ID and starts a DownloadThread with the URL and app name. The thread reports
 * through _handler with a Bundle carrying the notification id, progress, file size and path. A
 * progress of -1 means already downloaded, -2 means already being downloaded and -3 means failure.
 * Other values update the percentage. The static DOWNLOADING set keeps two threads from writing
 * the same external file at once.
 */
package com.symeza.dc.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.symeza.dc.R;
import com.symeza.dc.app.ApplicationExt;
import com.symeza.dc.widget.MOPToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DownloadSoftwareService extends Service{
	/**
	 * 通知提示使用的变量
	 */
	private static int NF_ID = 1000;
	/**
	 * Rebuilt by each onStart and updated in place by the handler on progress refreshes.
	 */
	private Notification nf;
	private NotificationManager nm;
	/**
	 * handler里用的变量、常量
	 */
	private static final int INITPROGRESS = 0;
	private static final int INITFILESIZE = -1;
	private static final String INITFILENAME = "filename";
	//正在下载的文件
	private static final Set<String> DOWNLOADING = Collections.synchronizedSet(new HashSet<String>());
	public static final String TAG = "https";

	/**
	 *  获取通知管理器.
	 */
	public void onCreate() {
		nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent == null) return;//粘性服务被系统重启时没有intent
		String install_apk_name = intent.getStringExtra("install_apk_name");
		String install_app_name = intent.getStringExtra("install_app_name");
		nf = new Notification(android.R.drawable.stat_sys_download, "", System.currentTimeMillis());
		nf.flags = Notification.FLAG_ONGOING_EVENT;
		nf.contentView = new RemoteViews(getPackageName(), R.layout.notification);
		nf.contentView.setProgressBar(R.id.down_app_progressbar, INITPROGRESS, INITPROGRESS, false);
		nf.contentView.setImageViewResource(R.id.down_app_icon_iv, android.R.drawable.stat_sys_download);
		nf.contentIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
		nf.contentView.setTextViewText(R.id.down_app_name_tv, install_app_name+".apk");
		nf.contentView.setTextViewText(R.id.down_app_percent_tv, "0%");
		// Each start takes the next id so concurrent downloads get separate notifications; the
		// thread below reads NF_ID in its constructor, right after this increment on the same
		// thread.
		NF_ID++;
		nm.notify(NF_ID, nf);
		DownloadThread thread = new DownloadThread(_handler, install_apk_name, install_app_name);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}
	
	/**
	 * 下载线程
	 */
	class DownloadThread extends Thread{
		private Handler mHandler;
		private String install_apk_name;
		private String install_app_name;
		private int notificationId;
		public DownloadThread(Handler mHandler,String install_apk_name, String install_app_name){
			this.mHandler = mHandler;
			this.install_apk_name = install_apk_name;
			// Captures the id now, before a later onStart can increment NF_ID.
			this.notificationId = NF_ID;
			this.install_app_name = install_app_name;
		}
		public void run(){
			int progress = 0;
			int fileSize = INITFILESIZE;
			String fileName = INITFILENAME;
			FileOutputStream fos = null;
			/**
			 * 展示进度的loop计数器.
			 */
			int loop = 0; 
			try {
				Bundle bundle = new Bundle();
				if (!install_apk_name.contains("http://") && !install_apk_name.contains("https://")){
					commonSendMessage(bundle,notificationId,-1,fileSize,fileName);
					return;
				}
				
				try {					
					URL url = new URL(install_apk_name);
					HttpURLConnection conn = (HttpURLConnection)url.openConnection();
					conn.setDoInput(true);
					conn.connect();
					// getContentLength returns -1 when the server sends no length; this value is
					// compared with the local file length and with the bytes received.
					fileSize = conn.getContentLength();
					fileName = install_app_name+".apk";
					if (ApplicationExt.isHaveExternalStorage()){
						String fileDir = "/sdcard/DCCLIENT/apk/";
						fileName = fileDir + fileName;
						File file=new File(fileName);
						// An existing file whose length equals the reported size counts as
						// complete and is opened without downloading. A different length is
						// overwritten unless another thread already holds its path in DOWNLOADING,
						// which is reported as -2.
						if (file.exists()){
							if (file.length() == fileSize){
								commonSendMessage(bundle,notificationId,-1,fileSize,fileName);//文件已存在
							    return;
							}else if (!DOWNLOADING.add(fileName)){
								commonSendMessage(bundle,notificationId,-2,fileSize,fileName);//文件正在下载中
								return;
							}
						}else{
							// A new file's path is registered and its directory created before
							// writing starts.
							DOWNLOADING.add(fileName);
							new File(fileDir).mkdirs();
							file.createNewFile();
						}
						fos = new FileOutputStream(fileName);
					}else{
						// Without external storage the file goes to the app's private files under
						// the bare name, and fileName becomes its absolute path so the handler and
						// installer get a full path.
						fos = getApplicationContext().openFileOutput(fileName, Context.MODE_WORLD_READABLE);
						fileName = getFileStreamPath(fileName).getPath();
					}
					byte[] buf = new byte[512];
					int readCount = 0;
					InputStream is = conn.getInputStream();
					// read returns -1 at end of stream, which ends the loop; a zero-byte read
					// still counts toward loop but writes nothing.
					while (readCount != -1){
						readCount = is.read(buf);
						loop++;
						if (readCount > 0){
							fos.write(buf,0,readCount);
							progress += readCount;
							// 每100次向Handler发消息更新通知条显示
							if (loop%100 == 0){
								commonSendMessage(bundle,notificationId,progress,fileSize,fileName);
							}
						}
					}
					// A final message always carries the total, so the handler sees progress equal
					// to fileSize on a complete download; zero bytes counts as failure.
					if( progress>0 ){
						commonSendMessage(bundle,notificationId,progress,fileSize,fileName);
					}else{
						commonSendMessage(bundle,notificationId,-3,fileSize,fileName);
					}
					fos.close();
					is.close();
					conn.disconnect();					
					// The path leaves DOWNLOADING on success and in the catch below, so the same
					// file can be downloaded again later.
					DOWNLOADING.remove(fileName);
				}catch (Exception e){
					DOWNLOADING.remove(fileName);
					commonSendMessage(new Bundle(),notificationId,-3,fileSize,fileName);
					e.printStackTrace();
				}			
			} catch (Exception e) {
				commonSendMessage(new Bundle(),notificationId,-3,fileSize,fileName);
				e.printStackTrace();
			}
		}
		/**
		 * Packs the four values under the keys handleMessage reads; progress carries either a byte
		 * count or a negative status code.
		 */
		private void commonSendMessage(Bundle bundle, int notificationId, int progress, int fileSize,String fileName){
			Message message = new Message();
			bundle.putInt("notificationId", notificationId);
			bundle.putInt("progress", progress);
			bundle.putInt("fileSize", fileSize);
			bundle.putString("fileName", fileName);
			message.setData(bundle);
			mHandler.sendMessage(message);
		}
	}
	
	/**
	 * Created with the service, so it runs on the thread that created the service, where toasts,
	 * notifications and activity starts happen. Its fields only hold the latest message's values.
	 */
	private Handler _handler = new Handler(){
		int _notificationId;
		int _progress;
		int _fileSize;
		String _fileName;
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle =  msg.getData();
			_notificationId = bundle.getInt("notificationId");
			_progress = bundle.getInt("progress");
			_fileSize = bundle.getInt("fileSize");
			_fileName = bundle.getString("fileName");
			// Keeps the part after the last slash, so /sdcard/DCCLIENT/apk/Foo.apk gives Foo.apk.
			String _fileShortName = _fileName.substring(_fileName.lastIndexOf('/') + 1);
			if(_progress == -1){
				MOPToast.makeText(getApplicationContext(), "文件已下载,系统将打开文件", Toast.LENGTH_LONG).show();
				nm.cancel(_notificationId);
				openFile(new File(_fileName));//文件已存在，则直接打开
			}else if(_progress == -2){
				MOPToast.makeText(getApplicationContext(), "文件正在下载中，请不要重复下载", Toast.LENGTH_LONG).show();
				nm.cancel(_notificationId);//文件正在下载中
			}else if(_progress == -3){
				MOPToast.makeText(getApplicationContext(), "没有可提供下载的文件", Toast.LENGTH_LONG).show();
				nm.cancel(_notificationId);
			}else{
				//显示下载进度百分比
				NumberFormat numberFormat =  NumberFormat.getInstance();
                numberFormat.setMaximumFractionDigits(0); 
                // Progress 25600 of fileSize 102400 gives 25, formatted with no fraction digits
                // and shown as 25%.
                String result = numberFormat.format((float) _progress/ (float) _fileSize * 100);
                nf.contentView.setTextViewText(R.id.down_app_percent_tv, result+"%");
                nf.contentView.setTextViewText(R.id.down_app_name_tv,_fileShortName);
				// Equal values mean complete: the ongoing notification is replaced under the same
				// id by an auto-cancel one whose tap opens the package installer, and the
				// installer is also opened at once.
				if (_progress == _fileSize){
					Notification notificaition = new Notification(android.R.drawable.stat_sys_download_done, "", System.currentTimeMillis());
					notificaition.flags = Notification.FLAG_AUTO_CANCEL;
					Uri uri = Uri.fromFile(new File(_fileName));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setData(uri);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
					PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
					notificaition.setLatestEventInfo(getApplicationContext(),"安装"+_fileShortName,"下载完毕,点击执行安装",contentIntent);		
					nm.notify(_notificationId, notificaition);
					openFile(new File(_fileName)); //打开软件
				}else{
					nf.contentView.setProgressBar(R.id.down_app_progressbar, _fileSize, _progress, false);
					nf.contentView.setImageViewResource(R.id.down_app_icon_iv, android.R.drawable.stat_sys_download);
					nm.notify(_notificationId, nf);
				}
			}
		}
	};

	// 启动系统应用 
	private void openFile(File file){
		Intent intent = new Intent();
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 设置intent的Action属性     
        intent.setAction(Intent.ACTION_VIEW);     
        // 安装包的MIME类型     
		String type = "application/vnd.android.package-archive";  
	    // 设置intent的data和Type属性。     
        intent.setDataAndType(Uri.fromFile(file), type);   
	    // 跳转     
		getApplicationContext().startActivity(intent); 
		
	}

	/**
	 * Passes every transaction to the default handling, so binding gives clients no service
	 * methods and the service is driven only through start intents.
	 */
	private final IBinder mBinder = new Binder(){
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			return super.onTransact(code, data, reply, flags);
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

}
