/*
 * Shows a grid of the installed non-system apps that also have a row in the local dc_e_app table,
 * launches one on tap, and offers uninstall by long press or by a close badge. Each onResume
 * rebuilds two index-aligned lists: mApps holds each app's resolved activity and mDbApps its
 * stored package name and version. loadAllApps must run before loadApps, because loadApps matches
 * installed packages against the rows it read. On tap, the installed versionName is compared with
 * the stored version; on a mismatch a per-package record decides between launching at once and
 * asking whether to open the store.
 */
package com.symeza.dc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavex.database.DcSqlFactory;
import com.gardavex.util.DatabaseUtil;
import com.symeza.dc.app.Constant;
import com.symeza.dc.widget.MOPToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DcClientTabHomeActivity extends Activity {
	GridView mGrid;
	private ImageView imageBack ;
	private TextView navigationView;
	private ImageView imageTo;
	/**
	 * mApps and mDbApps are filled together, so entry i of each describes the same app; the tap
	 * handler and AppsAdapter.exchange both rely on that alignment.
	 */
	private List<ResolveInfo> mApps;
	private List<Map<String, String>> listApp;
	private List<Map<String, String>> mDbApps;
	/**
	 * Assigned in loadApps and then used by the adapter's getView to load icons and labels, so
	 * loadApps has to run before the grid first draws; onResume does that.
	 */
	private PackageManager pManager;
	AppsAdapter adapter;
	/**
	 * While true, every cell shows its close badge and shakes. AppsAdapter.setTabClose sets it,
	 * and onBackPressed clears it.
	 */
	public Boolean isDispalyTabClose = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grid_1);
		initTitle();
		initUI();  
		initClick();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fresh lists on every resume let apps installed or removed while the user was away (in
		// the store or the uninstall screen) show up. The adapter reads these fields directly, so
		// notifyDataSetChanged picks up the new lists.
		mApps = new ArrayList<ResolveInfo>();
		mDbApps = new ArrayList<Map<String, String>>();
		// listApp must be filled first, since loadApps keeps only installed packages that have a
		// row in it.
		loadAllApps();  
		loadApps();  	
		if(adapter==null){
			adapter = new AppsAdapter(this);
			mGrid.setAdapter(adapter);  
		}else{
			adapter.notifyDataSetChanged();
		}
		// Nothing matched. The same hint as the grid's empty view is also shown as a long toast.
		if(mApps.size()<=0){
			MOPToast.makeText(this, "请点击右上角图标进入商城，下载相应的应用进行操作", Toast.LENGTH_LONG).show();
		}
		//友盟统计--计时
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//友盟统计--计时
		MobclickAgent.onPause(this);
	  }

	private void initTitle() {
		imageBack = (ImageView) findViewById(R.id.nav_imgBtn_back);
		navigationView = (TextView) findViewById(R.id.navigationView);
		imageTo = (ImageView) findViewById(R.id.nav_imgBtn_to);
		imageBack.setImageResource(R.drawable.logo);
		navigationView.setText(R.string.dragon_home);
		imageTo.setImageResource(R.drawable.app_store);		
		imageTo.setClickable(true);
	}

	private void initUI() {
		mGrid = (GridView) findViewById(R.id.myGrid);
		TextView tv = new TextView(this);  
		tv.setText("请点击右上角图标进入商城，下载相应的应用进行操作");
		mGrid.setEmptyView(tv);
	}

	private void initClick() {
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// position indexes mApps and mDbApps alike because loadApps adds to both in the
				// same step.
				final ResolveInfo info = mApps.get(position);
				// getVersionName returns "" for a missing package or a null versionName, and the
				// check below is plain string equality with the stored version, so "1.0" and
				// "1.0.0" count as different.
				String version = getVersionName(info.activityInfo.packageName,DcClientTabHomeActivity.this);
				String dcVersion = mDbApps.get(position).get("version");
				//判断应用版本
				if(version.equals(dcVersion)){
					//根据包名加载应用，加入android.intent.category.LAUNCHER
					Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);       
					resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);  
					resolveIntent.setPackage(info.activityInfo.packageName);      
					// First try the package's launcher activity; if one exists, the package's own
					// launch intent is started in a new task.
					List<ResolveInfo> apps = pManager.queryIntentActivities(resolveIntent, 0); 
					if(apps.size()>0){
						String packageName = apps.get(0).activityInfo.packageName;
						Intent intent2 = getPackageManager()
								.getLaunchIntentForPackage(packageName);
						intent2.setAction("android.intent.action.MAIN");
						intent2.addCategory("android.intent.category.LAUNCHER");
						intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						startActivity(intent2);
					}else{
						//根据包名加载应用,加入默认的Intent
						Intent conIntent = new Intent(info.activityInfo.packageName,null);   
						conIntent.setPackage(info.activityInfo.packageName); 
						List<ResolveInfo> apps1  = pManager.queryIntentActivities(conIntent, 0);
						String packageName = apps1.get(0).activityInfo.packageName;
						String className = apps1.get(0).activityInfo.name;
						
						Intent intent2 = new Intent(Intent.ACTION_MAIN);
						intent2.addCategory(Intent.CATEGORY_LAUNCHER);
						intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				    	ComponentName cn = new ComponentName(packageName, className);
				    	intent2.setComponent(cn);
				    	startActivity(intent2);
					}
			
				}else{
					//判断此应用版本是否强制更新
					Map<String, String> mapUpdate = DatabaseUtil.findOne(DcSqlFactory.getSql("select_dc_e_app_one_record"),new String[] { info.activityInfo.packageName });
					// A stored force_update of "1" (optional update) allows a version mismatch, so the app
					// starts without asking; "0" (forced) asks below.
					if(mapUpdate!=null&&mapUpdate.get("force_update").equals("1")){
						Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);       
						resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);  
						resolveIntent.setPackage(info.activityInfo.packageName);      
						List<ResolveInfo> apps = pManager.queryIntentActivities(resolveIntent, 0); 
						if(apps.size()>0){
							String packageName = apps.get(0).activityInfo.packageName;
							Intent intent2 = getPackageManager()
									.getLaunchIntentForPackage(packageName);
							intent2.setAction("android.intent.action.MAIN");
							intent2.addCategory("android.intent.category.LAUNCHER");
							intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							startActivity(intent2);
						}else{
							//根据包名加载应用,加入默认的Intent
							Intent conIntent = new Intent(info.activityInfo.packageName,null);   
							conIntent.setPackage(info.activityInfo.packageName); 
							apps = pManager.queryIntentActivities(conIntent, 0);
							String packageName = apps.get(0).activityInfo.packageName;
							String className = apps.get(0).activityInfo.name;
							
							Intent intent2 = new Intent(Intent.ACTION_MAIN);
							intent2.addCategory(Intent.CATEGORY_LAUNCHER);
							intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					    	ComponentName cn = new ComponentName(packageName, className);
					    	intent2.setComponent(cn);
					    	startActivity(intent2);
						}
					}else{
						// The positive button opens the store screen. The negative button
						// dismisses the dialog and launches the app with the same two-step lookup
						// as above.
						Dialog dialog = new AlertDialog.Builder(DcClientTabHomeActivity.this).setIcon(
						   android.R.drawable.btn_star).setTitle("温馨提示").setMessage(
									"该软件有新版本，是否更新？").setPositiveButton("更新",
						   new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								dialog.dismiss();
								Intent intent = new Intent(DcClientTabHomeActivity.this,DcClientStoreActivity.class);
								startActivity(intent);
							}
						}).setNegativeButton("暂不更新",
						   new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								dialog.dismiss();
								Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);       
								resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);  
								resolveIntent.setPackage(info.activityInfo.packageName);      
								List<ResolveInfo> apps = pManager.queryIntentActivities(resolveIntent, 0); 
								if(apps.size()>0){
									String packageName = apps.get(0).activityInfo.packageName;
									Intent intent2 = getPackageManager()
											.getLaunchIntentForPackage(packageName);
									intent2.setAction("android.intent.action.MAIN");
									intent2.addCategory("android.intent.category.LAUNCHER");
									intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
													| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
									startActivity(intent2);
								}else{
									//根据包名加载应用,加入默认的Intent
									Intent conIntent = new Intent(info.activityInfo.packageName,null);   
									conIntent.setPackage(info.activityInfo.packageName); 
									apps  = pManager.queryIntentActivities(conIntent, 0);
									String packageName = apps.get(0).activityInfo.packageName;
									String className = apps.get(0).activityInfo.name;
									
									Intent intent2 = new Intent(Intent.ACTION_MAIN);
									intent2.addCategory(Intent.CATEGORY_LAUNCHER);
									intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							    	ComponentName cn = new ComponentName(packageName, className);
							    	intent2.setComponent(cn);
							    	startActivity(intent2);
								}
							}
						}).create();
						dialog.show();
					}
					
				}
			}
		});

		// A long press opens the uninstall flow (see lis).
		mGrid.setOnItemLongClickListener(new lis());

		imageTo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DcClientTabHomeActivity.this,DcClientStoreActivity.class);
				startActivity(intent);		
			}
		});
	}
	
	private void loadAllApps() {
		//遍历dc_e_app表
		listApp = new ArrayList<Map<String, String>>();
		// Reads every dc_e_app row; each row becomes a map holding only packageName and version.
		Cursor cursor = DatabaseUtil.rawQuery(DcSqlFactory.getSql("select_dc_e_app_all"), new String[] {});
	    if(cursor!=null&&cursor.getCount()>0){
	    	cursor.moveToFirst();
	    	while (!cursor.isAfterLast()) {  
	    		Map<String, String> curGroupMap = new HashMap<String, String>();
	    		curGroupMap.put("packageName",cursor.getString(cursor.getColumnIndexOrThrow("packageName")));
	    		curGroupMap.put("version",cursor.getString(cursor.getColumnIndexOrThrow("version")));
	    		listApp.add(curGroupMap);
	    		cursor.moveToNext();  
	        } 
	    }
	    cursor.close();
	}

	private void loadApps() {
		pManager = this.getPackageManager(); 
		List<ResolveInfo> resolveList = new ArrayList<ResolveInfo>();
		List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
		for (int i =0;i<packages.size();i++) {
			PackageInfo packageInfo = packages.get(i);
			//找出非系统应用
			if((packageInfo.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM)==0){
				// First asks for activities whose action equals the package name. If there are
				// none, it falls back to the package's MAIN/LAUNCHER activities, and packages with
				// neither are only logged.
				Intent resolveIntent = new Intent(packageInfo.packageName, null);
				resolveIntent.setPackage(packageInfo.packageName);
				List<ResolveInfo> apps = pManager.queryIntentActivities(resolveIntent, 0);
				if(apps.size()==0){
					//根据包名加载应用，加入android.intent.category.LAUNCHER
					Intent resolveIntent1 = new Intent(Intent.ACTION_MAIN, null);       
					resolveIntent1.addCategory(Intent.CATEGORY_LAUNCHER);  
					resolveIntent1.setPackage(packageInfo.packageName);      
					apps = pManager.queryIntentActivities(resolveIntent1, 0); 
				}
				if(apps.size()==0){
					Log.d("DcClientTabHomeActivity", "此包所对应的应用没有找到");
				}else{
					// Only the first matching activity is kept for each package.
					ResolveInfo ri = apps.get(0); 
					if(ri!=null){
						resolveList.add(ri);
					}
				}
			}
		}
	
		// Pairs each installed app with every table row of the same package name, skipping names
		// in Constant.NOPACKAGE. If the table has rows A and B and the installed apps are A and C,
		// the grid shows only A. Two rows for A would give two cells.
		for(int i=0;i<resolveList.size();i++){
			ResolveInfo resolve=resolveList.get(i);
			for(Map<String, String> map:listApp){
				if(map.get("packageName").equals(resolve.activityInfo.packageName)){
					if(!Arrays.asList(Constant.NOPACKAGE).contains(map.get("packageName"))){
						mApps.add(resolve);
						mDbApps.add(map);
					}
				}
			}
		}
			
	}
	

	
	/*
	* 根据应用包名获取应用本地版本号
	* @param context
	* @return
	*/
	private String getVersionName(String appPackage,Context context) {
		// Stays "" when the package is not installed or declares no version name.
		String version = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					appPackage, PackageManager.GET_META_DATA);
			if (pInfo != null && pInfo.versionName != null) {
				version = pInfo.versionName;
			}
		}  catch (PackageManager.NameNotFoundException e) {
			Log.w("getVersionName()", "未发现此包名应用版本");
		}

		return version;
	}


	// 长按卸载一个应用程序
    public class lis implements AdapterView.OnItemLongClickListener {
        /**
         * The item is the ResolveInfo from mApps at that position. A system-flagged app gets a
         * toast; any other opens the platform uninstall screen through a package: URI. Returning
         * true consumes the press, so no tap launch follows.
         */
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            ResolveInfo appinfo = (ResolveInfo) parent.getItemAtPosition(position);
            ApplicationInfo info = appinfo.activityInfo.applicationInfo;
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) > 0){
            	MOPToast.makeText(DcClientTabHomeActivity.this, "系统应用不能删除!", Toast.LENGTH_SHORT).show();
            }else{
            	// 构建一个url字符串，这个URI的schema是package   
                Uri uri = Uri.parse("package:"+appinfo.activityInfo.packageName);  
                Intent remove = new Intent(Intent.ACTION_DELETE,uri);  
                startActivity(remove);
            }
            return true;
        }
    }  

    /**
     * Renders cells from mApps and moves entries in both aligned lists. isChanged and holdPosition
     * mark one cell to hide while ShowItem is false.
     */
    public class AppsAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private boolean isChanged = false;
        private boolean ShowItem = false;
		private int holdPosition;
		 private Animation shake;

        public AppsAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
            shake = AnimationUtils.loadAnimation(context, R.anim.shake);
            shake.reset();
            shake.setFillAfter(true);
        }

        public final int getCount() {
            return mApps.size();
        }

        /**
         * Moves the item at startPosition to endPosition in both lists. Insert first, then remove,
         * with offsets that allow for the shift. For example, with [a,b,c,d,e], moving 1 to 3
         * inserts b at 4, giving [a,b,c,d,b,e], then removes index 1, giving [a,c,d,b,e]. Moving 3
         * to 1 inserts d at 1, giving [a,d,b,c,d,e], then removes index 4, giving [a,d,b,c,e].
         */
        public void exchange(int startPosition, int endPosition) {
            holdPosition = endPosition;
            Object startObject = getItem(startPosition);
            Map<String, String> startDbObjet = mDbApps.get(startPosition);
            System.out.println(startPosition + "========" + endPosition);
            if (startPosition < endPosition) {
            	mApps.add(endPosition + 1, (ResolveInfo)startObject);
            	mApps.remove(startPosition);
            	mDbApps.add(endPosition + 1, startDbObjet);
            	mDbApps.remove(startPosition);
            	
            } else {
            	mApps.add(endPosition, (ResolveInfo)startObject);
            	mApps.remove(startPosition + 1);
            	mDbApps.add(endPosition, startDbObjet);
            	mDbApps.remove(startPosition + 1);
            }
            isChanged = true;
            notifyDataSetChanged();
        }

        public void refresh() {
            notifyDataSetChanged();
        }

        /**
         * Switches the activity-wide badge mode and marks endPosition as the held cell, then
         * redraws every cell.
         */
        public void setTabClose(boolean tabclose, int endPosition) {
       
            isChanged = true;
            holdPosition = endPosition;
            isDispalyTabClose = tabclose;
            notifyDataSetChanged();

        }

        public final Object getItem(int position) {
            return mApps.get(position);
        }

        public final long getItemId(int position) {
            return position;
        }

        /**
         * Only stores the flag; it takes effect on the next redraw, when the held cell stays
         * visible if the flag is true.
         */
        public void showDropItem(boolean showItem) {
            ShowItem = showItem;
        }

        /**
         * Inflates a new cell on every call and ignores convertView, so the shake and visibility
         * settings always start from a fresh view.
         */
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            ViewHolder holder;
			final ResolveInfo info = mApps.get(position);
            convertView = mInflater.inflate(R.layout.grid_view, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.ItemImage);
            holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			holder.label = (TextView) convertView.findViewById(R.id.ItemText);		
			holder.tabclose = (TextView) convertView.findViewById(R.id.tabclose);
			
        	if(isDispalyTabClose){
        		holder.tabclose.setVisibility(View.VISIBLE);
        	}else{
        		holder.tabclose.setVisibility(View.GONE);
        	}
            // The close badge opens the uninstall screen for the package in this cell.
            holder.tabclose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Uri packageURI = Uri.parse("package:"+info.activityInfo.packageName);   
				    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
					startActivity(uninstallIntent); 
				}
			});
			
            // pManager must already be set by loadApps.
            holder.icon.setImageDrawable(info.activityInfo.loadIcon(pManager));
            holder.icon.setBackgroundResource(R.drawable.icon_bg);
            holder.label.setText(info.loadLabel(pManager).toString());

            if (isDispalyTabClose) {
            	convertView.startAnimation(shake);
            }
            convertView.setVisibility(View.VISIBLE);
            // After a move or a badge toggle, the cell at holdPosition loses its shake and is made
            // invisible, leaving a gap at that slot unless showDropItem(true) was called.
            if (isChanged && (position == holdPosition) && !ShowItem) {
                convertView.clearAnimation();
                convertView.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        
    }
    
    /**
     * Groups a cell's icon, label and close badge. getView creates one per call.
     */
    public final class ViewHolder {
        public ImageView icon;
        public TextView label;
        public TextView tabclose;
    }
    
    @Override
    public void onBackPressed() {
    	// The first back press while badges are showing only leaves badge mode and redraws; a
    	// later press goes back as usual.
    	if(isDispalyTabClose){
    		isDispalyTabClose = false;
    		adapter.notifyDataSetChanged();
    	}else{
    		super.onBackPressed();
    	}
    }
}
