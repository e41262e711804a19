/*
 * Runs app downloads as background threads and shows their state through status-bar notifications
 * and broadcasts. onStart builds an encrypted POST body from the appId and starts a
 * DownloadTaskThread, unless an unfinished task for the same appId is already in threadList. Each
 * thread posts status messages to _handler on the main thread. There a progress value doubles as a
 * code: -1 to -6 mean already present, duplicate, failed, deleted, paused and started, and a value
 * equal to fileSize means finished. A bound client uses DownloadBinder to list, pause, resume,
 * stop and locate tasks by thread id, and NetStateMonitor ends unfinished tasks when connectivity
 * is lost.
 */
package com.symeza.dc.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.symeza.dc.R;
import com.symeza.dc.app.ApplicationExt;
import com.symeza.dc.statistic.MOPAStatis;
import com.symeza.dc.statistic.MOPAppOperateStatisFactory;
import com.symeza.dc.statistic.MOPIStatisFactory;
import com.symeza.dc.utils.DataEncryption;
import com.symeza.dc.utils.HeaderData;
import com.symeza.dc.utils.HeaderObject;
import com.symeza.dc.utils.NetWorkUtil;
import com.symeza.dc.widget.MOPToast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadService extends Service{
	
	/**
	 *  this service is used to download 
	 *  
	 */
	private NotificationManager nm;
	/**
	 * Replaced on every onStart; _handler re-posts this one object for the pause, start and plain
	 * progress updates of any task, changing only the notification id.
	 */
	private Notification nf;
	/**
	 * Holds tasks that have created their output file and have not been stopped. Tasks add
	 * themselves in run; stopThread, NetStateMonitor and the failure path remove them.
	 * Copy-on-write, so the binder, the receiver and onStart can iterate while task threads add
	 * and remove.
	 */
	private List<DownloadTaskThread> threadList = null;
	
	private final static String tag = "DownloadService";
	private MOPIStatisFactory operateFactory;
	
	/**
	 * Incremented before each notify in onStart and then read by the DownloadTaskThread
	 * constructor, so a task's notificationId is the id its start notification was posted under;
	 * the first one is 1001.
	 */
	private static int NF_ID = 1000;
	//初始化进度
	private final static int INITPROGRESS = 0;
	//初始化文件大小
	private final static int INITFILESIZE = -1;
	//初始化文件名	
	private final static String INITFILENAME = "filename";
	//网络是否有效
	private boolean NetEnable=true;	
	private boolean regOnce = false;
	private NetStateMonitor netStateReceiver;
	
	@Override
	public void onCreate() {
		super.onCreate();
		//初始化通知栏的管理
		nm = (NotificationManager)getSystemService(Service.NOTIFICATION_SERVICE);
		threadList = new CopyOnWriteArrayList<DownloadTaskThread>();
		//注册网络状态广播接收器
		netStateReceiver = new NetStateMonitor();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// Unregistered in onDestroy; the receiver runs on every connectivity change but acts only
		// when the network is unavailable.
		registerReceiver(netStateReceiver, filter);
		
		operateFactory = new MOPAppOperateStatisFactory();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if(intent != null)
		{
			//获取下载路径
			String url = intent.getStringExtra("down_url");
			//获取app名称
			String app_name = intent.getStringExtra("fileName");
			//获取该线程标示
			String appId = intent.getStringExtra("appId");
			String down_app_name = intent.getStringExtra("install_app_name");
			//flag
			String flag = intent.getStringExtra("flag");
			
			String version = intent.getStringExtra("version");
			String pkgName = intent.getStringExtra("pkg_name");	
			String operateType = intent.getStringExtra("operate_type");
			
			// Built before the duplicate check, so it is computed even when the request is turned
			// away as already downloading.
			String postParams = getPostParamsMap(appId);

			
			//通知栏
			nf = new Notification(android.R.drawable.stat_sys_download, "",System.currentTimeMillis());
			//通知栏点击直接消除
			nf.flags = Notification.FLAG_AUTO_CANCEL;
			
			//查看下载进度列表
			Intent it = new Intent(this, TestListProgress.class);
			//表明点击查看下载列表
			it.putExtra("download",true);
			// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
			// PendingIntent, whose extras are refreshed each time.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
			nf.setLatestEventInfo(getApplicationContext(), "开始下载"+ down_app_name, "开始建立"+ down_app_name +"下载任务，开始下载。", contentIntent);
			
			//设置id
			NF_ID++;
			nm.notify(NF_ID, nf);
			
			//如果该任务已在下载，则提示不要重复下载
			Iterator<DownloadTaskThread> iterator = threadList.iterator();
			DownloadTaskThread taskThread;
			while(iterator.hasNext()){
				taskThread = iterator.next();
				// A task with the same appId below 100 percent counts as running; once it reaches
				// 100, a repeat request starts a new thread. The -2 message carries the new NF_ID,
				// so _handler cancels the notification just posted and, with flag "handler", shows
				// the already-downloading toast.
				if(taskThread.getThreadAppId().equals(appId)&&taskThread.getCurrentProcess()<100){                                   //threadId有意义，即下载列表中存在
					taskThread.commonSendMessage(new Bundle(), NF_ID, -2, 0, down_app_name, flag);
					return;
				}					
			}
 			// The constructor copies NF_ID, so the thread is created right after the notify above
 			// to tie it to that notification.
 			new DownloadTaskThread(_handler, url, down_app_name, app_name, postParams, appId, flag, version, pkgName, operateType).start();
		}else{
			Log.d("dcloud", "DownloadService intent is null!");
		}		
	}

	/**
	 * Produces format=json&data=<header JSON>, where the header object wraps HeaderData for this
	 * context and the DataEncryption output of {"appId":appId}. The JSON is appended as is,
	 * without URL encoding.
	 */
	private String getPostParamsMap(String appId) {
		StringBuffer postParams = new StringBuffer("format=json");
		
		//组装data参数
		Map<String,String> map = new HashMap<String, String>();
		map.put("appId",appId);
		String data = DataEncryption.encryption(JSON.toJSONString(map));
		
		//组装请求参数
		String params = JSON.toJSONString(new HeaderObject(HeaderData.getInstance(this), data));
		
		postParams.append("&data="+params);
		return postParams.toString();
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
	 * context rather than from an Activity.
	 */
	private void openFile(File file){
		Intent intent = new Intent();   
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		getApplicationContext().startActivity(intent);
	}
	
	/**
	 * Created with the service, so it runs on the main looper, and messages from task threads are
	 * handled where toasts and notifications can be shown. The fields below are overwritten by
	 * every message and carry nothing between messages.
	 */
	private Handler _handler = new Handler(){
		
		//通知消失的id
		int _notificationId;
		//进度
		int _progress;
		//文件大小
		int _fileSize;
		//文件名字
		String _fileName;
		//flag
		String flag;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			//flag
			flag = data.getString("flag");
			//获得消失时候的id
			_notificationId = data.getInt("notificationId");
			//获得进度
			_progress = data.getInt("progress");
			//文件大小
			_fileSize = data.getInt("fileSize");
			//文件名字
			_fileName = data.getString("fileName");
			//获取相对路径
			String _fileShortName = _fileName.substring(_fileName.lastIndexOf('/')+1);
			
			// -1: the file is already complete on disk. Only a request with flag "handler" opens
			// the installer; any other flag just drops the notification.
			if(_progress == -1){                                                    //已经下载完成,文件已存在，直接安装.
				if(flag.equals("handler")){
					openFile(new File(_fileName));	
				}					
				//消失通知
				nm.cancel(_notificationId);
			}else if(_progress == -2){                                                //文件正在下载
				if(flag.equals("handler")){
					MOPToast.makeText(getApplicationContext(), "文件正在下载中，请不要重复下载", Toast.LENGTH_SHORT).show();
				}				
				//消失通知
				nm.cancel(_notificationId);
			}else if(_progress == -3){
				MOPToast.makeText(getApplicationContext(), _fileShortName+"下载失败!", Toast.LENGTH_SHORT).show();
				//消失通知
				nm.cancel(_notificationId);
			}else if(_progress == -4){
				MOPToast.makeText(getApplicationContext(), "已删除该任务", Toast.LENGTH_SHORT).show();
				//消失通知
				nm.cancel(_notificationId);
			}else if(_progress == -5){
				// -5 paused: rewrites the shared notification and re-posts it under this task's
				// id, so it stays visible.
				Intent it = new Intent(DownloadService.this, TestListProgress.class);
				//表明点击查看下载列表
				it.putExtra("download",true);
				PendingIntent contentIntent =PendingIntent.getActivity(DownloadService.this, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
				nf.setLatestEventInfo(getApplicationContext(), "已暂停"+_fileShortName, "该任务现在处于暂停状态，点击暂停按钮开始继续下载。", contentIntent);
				nm.notify(_notificationId,nf);
			}else if(_progress == -6){                                             //正在下载
				// -6 is sent on the first data chunk and again on every resume, so the toast
				// appears each time.
				MOPToast.makeText(DownloadService.this, "您的程序将被下载安装,请进入提示窗口查看下载进度！", Toast.LENGTH_SHORT).show();
				Intent it = new Intent(DownloadService.this, TestListProgress.class);
				//表明点击查看下载列表
				it.putExtra("download",true);
				PendingIntent contentIntent =PendingIntent.getActivity(DownloadService.this, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
				nf.setLatestEventInfo(getApplicationContext(), "正在下载"+_fileShortName, "该任务现在处于下载状态，点击暂停按钮开始继续下载。", contentIntent);
				nm.notify(_notificationId,nf);
			}else if(_progress == _fileSize){                                       //下载完成
				if(data.getString("flag").equals("handler")){
					openFile(new File(_fileName));
					//消失通知
					nm.cancel(_notificationId);
				}else{					
					Notification notificaition = new Notification(android.R.drawable.stat_sys_download_done, "", System.currentTimeMillis());					
					notificaition.flags = Notification.FLAG_AUTO_CANCEL;				
					Uri uri = Uri.fromFile(new File(_fileName));
					Intent it = new Intent(Intent.ACTION_VIEW,uri);
					it.setData(uri);
					it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					// Targets the installer activity by explicit package and class name, so the
					// tap resolves only if that activity exists on the device.
					it.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
					PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, it, 0);
					notificaition.setLatestEventInfo(getApplicationContext(), "安装"+_fileShortName, "下载完毕,点击执行安装", contentIntent);
					nm.notify(_notificationId,notificaition);
				}				
			}else{                                                                 //否则弹出通知，告诉进度情况
				// Any other value, such as a final byte count that differs from fileSize, re-posts
				// the shared notification unchanged.
				nm.notify(_notificationId,nf);
			}
			
		}
	};
	
	/**
	 * Returned by onBind. Every id parameter is compared with the task's Thread id cast to int,
	 * the same value that commonBroadcast sends as "id".
	 */
	private class DownloadBinder extends Binder implements IGetProcess{		
		@Override
		public List<Map<String, Object>> getProcessList() {
			
			List<Map<String, Object>> processList = new ArrayList<Map<String, Object>>();
			
			Map<String, Object> map;
			int size = threadList.size();
			
			for(int i = 0; i < size; i++){
				map = new HashMap<String,Object>();
				map.put("id", threadList.get(i).getId());
				map.put("title", threadList.get(i).getTitle());

				// A whole percentage taken from getCurrentProcess.
				map.put("current", threadList.get(i).getCurrentProcess());
				// A running task shows the continue drawable and a paused task the suspend one.
				if(!threadList.get(i).getPause()){
					map.put("ispause", R.drawable.soft_list_continue_pressed);
					map.put("status", "下载中");
				}else{
					map.put("ispause", R.drawable.soft_list_suspend_pressed);
					map.put("status", "已暂停");
				}
				
				//如果已下载完毕，
				if(Integer.parseInt(map.get("current").toString())>=100){
					map.put("ispause", R.drawable.soft_list_install_pressed);
					map.put("status", "已完成");
				}			
				processList.add(map);	
			}			
			return processList;
		}

		@Override
		public void pauseThread(int id) {
			Iterator<DownloadTaskThread> iterator = threadList.iterator();
			DownloadTaskThread taskThread;
			while(iterator.hasNext()){
				taskThread = iterator.next();
				// Stops at the first match; if no task matches, nothing changes.
				if((int)taskThread.getId() == id){									//threadId有意义，即下载列表中存在
					taskThread.pauseThread();
					break;
				}					
			}			
		}

		@Override
		public void restartThread(int id) {
			Iterator<DownloadTaskThread> iterator = threadList.iterator();
			DownloadTaskThread taskThread;
			while(iterator.hasNext()){
				taskThread = iterator.next();
				if((int)taskThread.getId() == id){									//threadId有意义，即下载列表中存在
					// Clears pause, wakes the waiting run loop and sends -6.
					taskThread.continueThread();
					break;
				}					
			}			
		}

		@Override
		public void stopThread(int id) {
			Iterator<DownloadTaskThread> iterator = threadList.iterator();
			DownloadTaskThread taskThread;
			// i follows the iterator position, so remove(i) deletes the matching entry. The
			// copy-on-write iterator keeps its snapshot, so removing inside the loop does not
			// throw.
			int i = 0;
			while(iterator.hasNext()){
				taskThread = iterator.next();
				if((int)taskThread.getId() ==  id){							//threadId有意义，即下载列表中存在
					// Deletes the partial file and interrupts the thread before the entry leaves
					// the list.
					taskThread.endThread();
					threadList.remove(i);
					break;
				}					
				i++;
			}
			
		}

		@Override
		public String getFilePath(int id) {
			Iterator<DownloadTaskThread> iterator = threadList.iterator();
			DownloadTaskThread taskThread;
			// Stays empty when no task matches; fileName holds the full path once run has resolved
			// it.
			String filepath = "";
			int i = 0;
			while(iterator.hasNext()){
				taskThread = iterator.next();
				if((int)taskThread.getId() == id){							//threadId有意义，即下载列表中存在
					filepath = taskThread.fileName;
					break;
				}					
				i++;
			}
			return filepath;
		}		
	}
	/**
	 * One download: run POSTs postParams to downUrl, streams the response into a file and reports
	 * through mHandler and broadcasts. pause and runing are volatile because the binder and the
	 * receiver set them from other threads while run reads them on every chunk.
	 */
	class DownloadTaskThread extends Thread{
		
		private final String downUrl;
		private final String down_app_name;
		private final String appName;
		private final Handler mHandler;
		private final String postParams;
		private final String threadId;
		private final String flag;
		private final String version;
		private final String pkgName;
		private final String operateType;
		
		private int notificationId;
		private volatile boolean pause = false;
		private volatile boolean runing = true;
		/**
		 * Stay at 0, -1 and a placeholder until run reads the content length and resolves the real
		 * path.
		 */
		int progress = INITPROGRESS;
		int fileSize = INITFILESIZE;
		String fileName = INITFILENAME;
		
		
		/**
		 * One Bundle reused for every message; commonSendMessage sends a copy, so later edits do
		 * not change queued messages.
		 */
		Bundle data = new Bundle();			
		
		public DownloadTaskThread(Handler handler,String url,String down_app_name,String appName,String postParams,String threadId,String flag, String version, String pkgName, String operateType){
			mHandler = handler;
			downUrl = url;
			this.down_app_name = down_app_name;
			this.appName = appName;
			this.postParams = postParams;
			this.threadId = threadId;
			this.flag = flag;
			this.version = version;
			this.pkgName = pkgName;
			this.operateType = operateType;
			this.notificationId = NF_ID;
		}
		
		/**
		 * 获得当前下载进度
		 * @return 下载进度百分比
		 */
		public int getCurrentProcess(){
			// Percent of bytes received: progress 512 of fileSize 2048 gives 25. Adding 0.0 forces
			// floating division, so fileSize 0 gives NaN, which the cast turns into 0, instead of
			// throwing.
			return (int)(progress /(fileSize+0.0) *100);
		}
		
		/**
		 * 获取当前线程的id
		 * @return 
		 */
		public long getCurrentTreadId(){
			// Returns the id of the calling thread, not necessarily this task; it equals getId
			// only when called from run, as commonBroadcast is.
			return Thread.currentThread().getId();
		}
		
		/**
		 * @return threadId
		 */
		public String getThreadAppId(){
			return threadId;
		}
		
		public String getTitle(){
			return appName;
		}
		
		/**
		 * @return pause
		 */
		public boolean getPause(){
			return pause;
		}
				
		/**
		 * 暂停线程
		 */
		public synchronized void pauseThread(){
			// Only raises the flag; run sees it after writing the next chunk and then blocks.
			pause = true;
		}
		
		/**
		 * 继续线程
		 */
		public synchronized void continueThread(){
			pause = false;
			// synchronized because notify requires holding this monitor, the one run waits on.
			this.notify();
			commonSendMessage(new Bundle(), notificationId, -6, fileSize, fileName);
		}
		
		/**
		 * 中断线程
		 */
		public synchronized void endThread(){
			// runing false ends the read loop. The interrupt breaks a wait() with
			// InterruptedException, which the catch in run reports as -4, since runing is false.
			pause = true;
			runing = false;
			File file = new File(fileName);
			//中断之后，删除已经下载的文件
			file.delete();
			this.interrupt();
		}
		
		@Override
		public void run() {
			try
			{
				URL url = new URL(downUrl);
				URLConnection conn = url.openConnection() ;
				HttpURLConnection httpURLConnection = (HttpURLConnection)conn;
				
				//允许写输出
				httpURLConnection.setDoOutput(true);
				//允许读输入
				httpURLConnection.setDoInput(true);
				// Ten-minute read timeout; a stalled stream ends in the catch block with -3.
				httpURLConnection.setReadTimeout(600000);
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setAllowUserInteraction(false);
				// The body is written and closed before the length and input stream are read,
				// since those reads send the request and take the response.
				OutputStream buf = new BufferedOutputStream(httpURLConnection.getOutputStream());
				OutputStreamWriter out = new OutputStreamWriter(buf, "UTF-8");
				out.write(postParams);
				out.flush();							
				out.close();
							
				// -1 when the server sends no length; the completion branch in _handler then never
				// matches.
				fileSize = conn.getContentLength();
				//获取文件名
				fileName = down_app_name;
				
				FileOutputStream fos;
				if (ApplicationExt.isHaveExternalStorage()) {
					String fileDir = (Environment.getExternalStorageDirectory() + "/DCCLIENT/apk/");
					fileName = fileDir + fileName;
					File file = new File(fileName);
					// The trailing separator makes the prefix check reject a sibling directory
					// such as apk2, and canonical paths resolve any .. segments in down_app_name.
					String baseDirPath = new File(fileDir).getCanonicalPath() + File.separator;
					if (!file.getCanonicalPath().startsWith(baseDirPath)) {
						throw new IOException("Invalid file name: " + down_app_name);
					}
					//如果文件已存在，直接安装
					if(file.exists()&& file.length() == fileSize){                   //判断该文件是否下载完成		
						progress = fileSize;
						commonBroadcast(data, progress, fileSize, fileName);
						commonSendMessage(data, notificationId, -1, fileSize, fileName);
						return;
					}else{					
						// The class lock serialises directory creation, file creation and list
						// registration across tasks.
						synchronized (DownloadService.class) {
							File _file = new File(fileDir);
							if (!_file.exists()) { 
								_file.mkdirs(); 
								}  
							file.createNewFile();
							// Added only now, so the binder lists a task once its file exists.
							threadList.add(this);     	//还没下载完成
						}	
						fos = new FileOutputStream(fileName);
					}
				}else{
					// Without external storage the file goes to app-private storage, and fileName
					// becomes its full path.
					fos = getApplicationContext().openFileOutput(fileName, Context.MODE_WORLD_READABLE);
					fileName = getFileStreamPath(fileName).getPath();
					synchronized (DownloadService.class) {
						threadList.add(this);
					}
				}
				
				byte[] buffer = new byte[1024];
				InputStream is = conn.getInputStream();
				
				long time = System.currentTimeMillis();
				long timeout = System.currentTimeMillis();
				
				int readCount = 0;
				int i = 0;
		
				// runing is checked after read, so a stop request still takes one more chunk from
				// the stream, which is not written.
				while( (readCount = is.read(buffer)) != -1 && runing){
					// i only marks the first chunk, so the statistic call and the -6 started
					// message happen once per task.
					if (i == 0) {
						i++;
						MOPAStatis ms = operateFactory.createStatis();
						ms.setParam(appName, pkgName, version, operateType).excute();
						commonSendMessage(data, notificationId, -6, fileSize, fileName);
					}
					fos.write(buffer,0,readCount);
					progress = progress + readCount;
					
					// Broadcasts at most about every 100 ms, plus once when the byte count equals
					// fileSize, so the list sees 100 percent.
					long currentTime = System.currentTimeMillis();
					//如果相隔时间100ms则发送广播
					if(currentTime - time > 100||progress==fileSize)
					{
						commonBroadcast(data, progress, fileSize, fileName);
						time = currentTime;
					}

					
					// Sends -5 once, then waits on this monitor: continueThread clears pause and
					// notifies, and the interrupt from endThread throws out of wait.
					if(pause == true)
					{							
						//表明点击暂停按钮状态
						commonSendMessage(data, notificationId, -5, fileSize, fileName);
						synchronized (this) {
							while (pause) this.wait();
						}
					}
					
				}
				//表明用户已中断下载
				if(!runing){
					commonSendMessage(data, notificationId, -4, fileSize, fileName);
				}else{
					// The final byte count goes to _handler, which treats it as completion only
					// when it equals fileSize.
					commonSendMessage(data, notificationId, progress, fileSize, fileName);
				}						
				fos.close();
				is.close();
				httpURLConnection.disconnect();
				saveOrUpdate("0");
			} catch (Exception ex) {	
				// Drops the task so the binder stops listing it and a new request for the same
				// appId can start.
				threadList.remove(this);
				if(!runing){
					commonSendMessage(data, notificationId, -4, fileSize, fileName);
				}else{
					commonSendMessage(data, notificationId, -3, fileSize, fileName);
				}
				saveOrUpdate("0");
				ex.printStackTrace();
			}finally{
				// Sent on every exit, including the early return for a file already on disk.
				finishBroadcast();
			}
		
		}
		private void saveOrUpdate(String string) {
		}
		/**
		 * Writes the fields into the shared bundle, then sends a copy, so each Message keeps its
		 * own values.
		 */
		private void commonSendMessage(Bundle data,int notificationId,int progress,int fileSize,String fileName,String flag){
			Message m = new Message();
			data.putString("flag", flag);
			data.putInt("notificationId", notificationId);
			data.putInt("progress", progress);
			data.putInt("fileSize", fileSize);
			data.putString("fileName", fileName);
			m.setData(new Bundle(data));
			mHandler.sendMessage(m);		
		}
		
		private void commonSendMessage(Bundle data,int notificationId,int progress,int fileSize,String fileName){
			// Uses the flag that the task was started with.
			commonSendMessage(data, notificationId, progress, fileSize, fileName,flag);
		}
		
		/**
		 * The broadcast carries only the thread id and the current percentage, both taken from
		 * this task's state.
		 */
		private void commonBroadcast(Bundle data,int progress,int fileSize ,String fileName ){		
			Intent intent = new Intent();
			intent.putExtra("id", getCurrentTreadId());
			intent.putExtra("current", getCurrentProcess());
			intent.setAction("android.intent.action.test");
			sendBroadcast(intent); 
		}
		
		private void finishBroadcast(){
			Intent intent = new Intent(); 
			// Carries no extras, so receivers learn only that some task ended.
			intent.setAction("com.symeza.downloadservice.finish");
			sendBroadcast(intent);
		}
	}
	@Override
	public IBinder onBind(Intent intent) {

		// Each bind gets a new binder, but all of them act on the same threadList.
		return new DownloadBinder();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(netStateReceiver);
	}
    class NetStateMonitor extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			//网络不可用，中断所有未完成的下载线程
			if(!NetWorkUtil.isAvailable()){
				for(int i=0; i<threadList.size(); i++){
					DownloadTaskThread thread = threadList.get(i);
					if(thread.getCurrentProcess()>=100) continue;
					thread.endThread();
					// i-- makes up for the removal, so the next element, now at index i, is not
					// skipped.
					threadList.remove(i);
					i--;
				}
			}				
		}
    }
}
