/*
 * Renders the application list. Each row shows an icon loaded asynchronously and an action button
 * whose label, listener and tag depend on the row's action resource id. Each tag is a string array
 * that the matching listener unpacks. Download and update start DownloadService with operate_type
 * "1" or "2". Uninstall records its parameters in a static field, then opens the system uninstall
 * screen with request code CODE_DELETE_APP_COMPLETE. An unrecognised action sends the broadcast
 * that makes AlarmReceiver refresh the app table.
 */
package com.symeza.dc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.symeza.config.MOPConfig;
import com.symeza.dc.app.ApplicationExt;
import com.symeza.dc.app.Constant;
import com.symeza.dc.download.AsyncImageLoader;
import com.symeza.dc.download.DownloadService;
import com.symeza.dc.pojo.AppRowVD;
import com.symeza.dc.pojo.AppRowViewCache;
import com.symeza.dc.utils.ImageTransferUtil;
import com.symeza.dc.utils.JudgeAppAction;
import com.symeza.dc.widget.MOPTextDialog;
import com.symeza.dc.widget.MOPToast;

import java.util.List;

/**
 * App适配器
 */
public class AppRowVDListAdapter extends ArrayAdapter<AppRowVD> {

	private Activity activity;
	private ListView listView;
	/**
	 * Request code for the uninstall screen, so the hosting activity can match the result.
	 */
	public static final int CODE_DELETE_APP_COMPLETE = 101;
	/**
	 * Prefix for both icon URLs and download URLs, taken from MOPConfig.SERVER_IP_ADDR.
	 */
	private String mIpPortStr = null;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Static, so it is shared by all adapters. It stays null until an uninstall is first confirmed
	 * and is replaced on every confirmation.
	 */
	private static String[] unstallResult = null;
	private Context context;

	public AppRowVDListAdapter(Activity activity, List<AppRowVD> appRowVDs, ListView lv) {
		super(activity, 0, appRowVDs);
		this.activity = activity;
		this.listView = lv;
		this.context = activity.getBaseContext();
		this.asyncImageLoader = new AsyncImageLoader();
		mIpPortStr = MOPConfig.SERVER_IP_ADDR;
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		// getContext is the activity passed to super, the same one held in the activity field.
		Activity activity = (Activity) this.getContext();
		View rowView = convertView;
		AppRowViewCache viewCache;
		// Recycled rows reuse the AppRowViewCache stored in their tag, so findViewById runs only
		// when a row is first inflated.
		if(rowView == null)
		{
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.app_common_item, null);
			viewCache = new AppRowViewCache(rowView);
			rowView.setTag(viewCache);
		}
		else
		{
			viewCache = (AppRowViewCache) rowView.getTag();
		}


		// 列表中的图片ImageView添加标识imageUrl，图片下载完毕后回调，以便设置图标。
		AppRowVD appRowVD = getItem(position);

		// Icon URL is the server prefix followed by the item's relative icon path.
		String imageUrl = new StringBuilder(mIpPortStr).append(appRowVD.getIconUrl()).toString();
		String imageName = appRowVD.getIconImageName();
		ImageView imageView = viewCache.getApp_icon_iv();
		// The callback finds its ImageView by this URL tag. If the row is recycled for another
		// item first, the tag no longer matches and the late image is not applied to it.
		imageView.setTag(imageUrl);

		String appName = appRowVD.getAppName();
		String appPackage = appRowVD.getAppPackage();
		String appVer = appRowVD.getAppVer();
		String appId = appRowVD.getAppID();
		String versionName = appRowVD.getAppNameWithVersion();
		String appFilePathLocal = appRowVD.getAbsolutePath();

		// A non-null return is used at once. Otherwise the default image shows until the callback
		// sets the downloaded one.
		Drawable cachedImage = asyncImageLoader.loadDrawable(context, imageUrl, imageName, imageView, new AsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(Drawable imageDrawable, ImageView imageView,
									String imageUrl) {
				ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
				if (imageViewByTag != null) {
					imageViewByTag.setImageDrawable(imageDrawable);
				}
			}
		});
		if(cachedImage == null) {
			cachedImage = ImageTransferUtil.resIdToDrawable(activity, R.drawable.com_default_image);
		}
		imageView.setImageDrawable(cachedImage);
		Button app_action_btn = viewCache.getApp_action_btn();
		// A recycled view may still be hidden from an installed row, so visibility and enabled
		// state are reset on every bind.
		app_action_btn.setEnabled(true);
		app_action_btn.setVisibility(View.VISIBLE);
		int down_action = appRowVD.getActionDown();
		app_action_btn.setBackgroundDrawable(activity.getResources().getDrawable(
				R.drawable.news_list_item_title_selector));
		switch (down_action) {
			case R.string.app_action_down:
				app_action_btn.setText(R.string.app_action_down);
				// Seven-element tag: URL, local path, name, id, name with version, package,
				// version. The download and update listeners read these indexes.
				app_action_btn.setTag(new String[] {new StringBuilder(mIpPortStr)
						.append("/api/service/downloadApp").toString(), appFilePathLocal, appName, appId, versionName, appPackage, appVer});
				app_action_btn.setOnClickListener(download_btn_clik);
				break;
			case R.string.app_action_update:
				app_action_btn.setText(R.string.app_action_update);
				app_action_btn.setTag(new String[]{new StringBuilder(mIpPortStr)
						.append("/api/service/downloadApp").toString(), appFilePathLocal, appName, appId, versionName, appPackage, appVer});
				app_action_btn.setOnClickListener(update_download_btn_clik);
				break;
			case R.string.app_action_installed:
				// The break stops at the first match, so the button ends GONE if any entry equals
				// the package. An empty NOPACKAGE leaves it visible from the reset above.
				for (String str : Constant.NOPACKAGE) {
					if (str.equals(appPackage)) {
						app_action_btn.setVisibility(View.GONE);
						break;
					} else {
						app_action_btn.setVisibility(View.VISIBLE);
						app_action_btn.setEnabled(true);
					}
				}
				app_action_btn.setText(R.string.app_action_installed);
				// Three-element tag of name, version, package for the uninstall listener.
				app_action_btn.setTag(new String[] { appName, appVer, appPackage });
				app_action_btn.setOnClickListener(not_download_btn_clik);
				break;
			default:
				// 发送广播，触发重新从服务端获取应用列表。
				Intent intent = new Intent();
				// Sent on every bind of a row with an unrecognised action. AlarmReceiver answers
				// it by rebuilding dc_e_app from the server.
				intent.setAction("android.alarm.download.update");
				context.sendBroadcast(intent);
				break;
		}

		TextView app_name_tv = viewCache.getApp_name_tv();
		app_name_tv.setText(appName);
		TextView app_size_tv = viewCache.getApp_size_tv();
		app_size_tv.setText(appRowVD.getFileSize());
		return rowView;
	}

	/**
	 * // 点击下载后，点击事件
	 */
	View.OnClickListener download_btn_clik = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			boolean sdCardExist; // 判断SD卡
			// Checks MEDIA_MOUNTED directly; the update path asks
			// ApplicationExt.isHaveExternalStorage instead.
			sdCardExist = Environment.getExternalStorageState()
					.equals(android.os.Environment.MEDIA_MOUNTED);
			if (!sdCardExist) {
				MOPToast.makeText(activity,activity.getResources().getString(R.string.toast_no_sdcard), Toast.LENGTH_SHORT).show();
			}else{
				Button btn = (Button)v;
            	// The array set in getView; indexes follow the download-tag layout.
            	String[] arrayStr = (String[]) btn.getTag();
            	String urlStr = arrayStr[0];// 下载URL
            	String appFilePathLocal = arrayStr[1];
    			String appName = arrayStr[2];
    			String appId = arrayStr[3];
					String versionName = arrayStr[4];
					String appPackage = arrayStr[5];
					String appVer = arrayStr[6];
            	Intent intent = new Intent(activity.getBaseContext(), DownloadService.class);
        		intent.putExtra("down_url", urlStr);//抓取的网络URL
        		intent.putExtra("filePathLocal", appFilePathLocal);
        		intent.putExtra("fileName", appName);//下载的文件名称
        		intent.putExtra("appId", appId);
					// 参数是app名称+版本号。
				intent.putExtra("install_app_name", versionName);
				intent.putExtra("version", appVer);
					intent.putExtra("pkg_name", appPackage);
					intent.putExtra("flag", "handler");
					intent.putExtra("operate_type", "1"); // 首次安装而非更新安装
        		/*
				 * 启动服务并去执行下载操作。
				 */
				activity.startService(intent);
			}
		}
	};

	/**
	 * 点击更新后，弹出是否更新的对话框，确认后下载新版本。
	 */
	View.OnClickListener update_download_btn_clik = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final Button btn = (Button)v;
			final String[] arrayStr = (String[]) btn.getTag();
			String appPackage = arrayStr[5];
			String appVer = arrayStr[6];
			// 点击更新的时候，判断当前已经安装的版本号，提醒是否要安装。
			String newAppVer = JudgeAppAction.getAppVer(appPackage, appVer);
			StringBuffer sb = new StringBuffer();
			sb.append("当前版本:").append(newAppVer).append(", 发现新版本:").append(appVer).append(", 是否更新?");
			final MOPTextDialog dialog = new MOPTextDialog(activity).setTitle(
					activity.getResources().getString(R.string.mop_dialog_title_update))
					.setContent(sb.toString());
			// Nothing downloads unless the user confirms; cancel only dismisses the dialog.
			dialog.setConfirmClickListener(activity.getResources().getString(R.string.mop_dialog_confirm), new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					appDownload(arrayStr);
				}
			});
			dialog.setCancelClickListener(activity.getResources().getString(R.string.mop_dialog_cancel), new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					return;
				}
			});
			dialog.show();
		}

		/**
		 * App下载
		 */
		private void appDownload(String[] arrayStr) {
			// No download starts without external storage; the user only sees a toast.
			boolean sdCardExist = ApplicationExt.isHaveExternalStorage(); // 判断SD卡
			if (!sdCardExist) {
				MOPToast.makeText(activity, activity.getResources().getString(R.string.toast_no_sdcard), Toast.LENGTH_SHORT).show();
			} else {
				String urlStr = arrayStr[0];// 下载URL
				String appFilePathLocal = arrayStr[1];
				String appName = arrayStr[2];
				String appId = arrayStr[3];
					String versionName = arrayStr[4];
					String appPackage = arrayStr[5];
					String appVer = arrayStr[6];
				Intent intent = new Intent(activity.getBaseContext(), DownloadService.class);
				intent.putExtra("appId", appId);
				// 以此标识来判断不同的操作
				intent.putExtra("flag", "handler");
				intent.putExtra("down_url", urlStr);//抓取的网络URL
				intent.putExtra("install_app_name", versionName);//程序名称
				intent.putExtra("fileName", appName);
				intent.putExtra("filePathLocal", appFilePathLocal);
					// 记录App下载后版本的变化，准备安装。
				intent.putExtra("version", appVer);
					intent.putExtra("pkg_name", appPackage);
					// Same extras as a first install except operate_type, which marks this
					// download as an update.
					intent.putExtra("operate_type", "2"); // 更新安装
				/*
                 * 启动服务并抓去网络数据
                 */
				activity.startService(intent);

			}
		}
	};

	/**
	 * 点击已安装的应用，弹出卸载对话框。
	 */
	View.OnClickListener not_download_btn_clik = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Button btn = (Button) v;
			String[] arrayStr = (String[]) btn.getTag();
			// Reads the three-element tag set for installed rows.
			String appName = arrayStr[0];
			String appVer = arrayStr[1];
			String appPackage = arrayStr[2];
			notNewVersionShow(appName, appVer, appPackage);
		}

		/**
		 * 弹出卸载确认对话框，确认后卸载应用
		 */
		private void notNewVersionShow(String appName, final String appVer, final String appPackage) {
			final MOPTextDialog dialog = new MOPTextDialog(AppRowVDListAdapter.this.activity).setTitle(
					activity.getResources().getString(R.string.mop_dialog_title_uninstall))
					.setContent(
							String.format(activity.getResources().getString(R.string.mop_dialog_content_uninstall),appName));
			dialog.setConfirmClickListener(activity.getResources().getString(R.string.mop_dialog_confirm), new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					// 记录卸载的应用名称、包名、版本号，供卸载完成后使用。
					unstallResult = new String[] {
							appName,
							appPackage,
							appVer,
							"3" // 卸载的标识
					};
					// 开始执行删除操作,删除选中的程序。
					Uri packageURI = Uri.parse("package:" + appPackage);
					Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
					activity.startActivityForResult(uninstallIntent, CODE_DELETE_APP_COMPLETE);
				}
			});
			dialog.setCancelClickListener(activity.getResources().getString(R.string.mop_dialog_cancel), new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					return;
				}
			});
			dialog.show();
		}
	};

	/**
	 * 获取最近一次卸载的app的参数。
	 */
	public static String[] getUnstallRusultParams() {
		// Null until an uninstall has been confirmed. Afterwards it returns name, package, version
		// and "3".
		return unstallResult;
	}
}
