/*
 * Matches a package name against the installed-app list from ApplicationExt. From that it looks up
 * an installed app's version or decides whether the app should show download, open or update. Both
 * methods scan the list linearly and stop at the first package match.
 */
package com.symeza.dc.utils;

import android.content.Context;

import com.symeza.dc.R;
import com.symeza.dc.app.ApplicationExt;
import com.symeza.dc.pojo.AppRowVD;

import java.util.ArrayList;

/**
 * 判断应用列表中的应用状态：下载/打开/升级
 */
public class JudgeAppAction {
	
	private static ArrayList<AppRowVD> apps;
	
	//获取已安装应用的当前版本号
	public static String getAppVer(String apkPackage,String appVer){
        // Reads the static list as it is. If no entry matches, the appVer argument is returned
        // unchanged.
        apps = ApplicationExt.getApps;
        int size = 0;
        for(AppRowVD app:apps){
            size ++;
            if(app.getAppPackage().equals(apkPackage)){
                appVer =String.valueOf(app.getAppVer());
                break;
            }
        }
        return appVer;
    }
	
	//判断应用列表中的应用状态：下载/打开/升级
    public static int getAppActionResId(String apkPackage,String appVer, Context context){
        // Defaults to the download label, which is kept when the package is absent or the list is
        // empty.
        int resuId = R.string.app_action_down;//应用状态的资源值
        ApplicationExt appE = new ApplicationExt();
        apps = appE.getApps(context);
        int size = 0;
        for(AppRowVD app:apps){
            size ++;
            if(app.getAppPackage().equals(apkPackage)){
                // Any version mismatch counts as an update, whichever side is newer.
                if(!(app.getAppVer().equals(appVer))){
                    resuId = R.string.app_action_update;
                }else{
                    resuId = R.string.app_action_installed;
                }
                break;
            }
            if(size == apps.size()){
                break;
            }
        }
        return resuId;
    }
}
