/*
 * Screen for drawing a point-path pattern, working in one of three modes chosen by the flag extra.
 * It can unlock the client, set a new pattern, or check the current pattern before a change. The
 * PointPathView reports each finished path to onPathSelected, which turns the points into a string
 * and branches on flag. The pattern is kept under application.pointpass in client_preferences, the
 * same file SharedPreferencesUtil uses, so it shares state with the login data.
 */
package com.symeza.dc.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.gardavex.ConfUtil;
import com.gardavex.DcAuth;
import com.symeza.dc.DcClientLoginTabsActivity;
import com.symeza.dc.DcClientTabsActivity;
import com.symeza.dc.R;
import com.symeza.dc.app.MyApplication;

import java.util.Iterator;
import java.util.Queue;

public class PointPathMainActivity extends Activity implements PointPathListener{

	private float density;
	private PointPathMainActivity mainWindow = this ;
	private PointPathView pointPathView;
	/**
	 * Counts wrong unlock attempts in setting mode; it is only ever increased while this instance
	 * lives.
	 */
	private int count = 0 ;
	/**
	 * Set after the first entry in settingPassword mode, so the next path is compared with
	 * tempPassword.
	 */
	private boolean againPass = false ;
	private String tempPassword ;//first input pass
	/**
	 * "setting" unlocks and "settingPassword" sets a new pattern; any other value, or null, checks
	 * the current pattern before a change.
	 */
	private String flag ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_path_main);
		MyApplication.getInstance().addActivity(this); //add activity to dcClient collect
		initHeight();
		initUI(); //init UI
		pointPathView = (PointPathView) findViewById(R.id.pointPathView);
		pointPathView.initial(this);
		pointPathView.setConnectCrossingPoint(true);
		pointPathView.invalidate();
		flag = getIntent().getStringExtra("flag");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to the screen clears any half-drawn or marked path.
		pointPathView.reset();
		pointPathView.refreshPath();
		pointPathView.invalidate();
	}

	private void initHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
	}
	
	private void initUI(){
		
	}

	@Override
	public boolean onPathSelected(Queue<Integer> value) {
		// The path becomes a comma-terminated string, e.g. points 0,4,8,5 give "0,4,8,5,"; this
		// exact form is what is stored and compared.
		String temp = "";
		for (Iterator<Integer> x = value.iterator(); x.hasNext();) {
			temp += x.next() + ",";
		}
		// Paths with fewer than four points are refused in every mode and marked wrong.
		if (value.size() < 4) {
			pointPathView.showCorrect(false);
			Toast.makeText(mainWindow, "请至少画中4个节点", Toast.LENGTH_SHORT).show();
		} else {
			pointPathView.showCorrect(true);
			if(flag!=null && flag.equals("setting")){
				// On a match the user token is set for the stored user name. Then the caller's
				// callback screen or the main tabs opens, and this screen closes.
				if (temp.equals(getPointPassword())) {
					DcAuth.setUserToken(getUserName());
					String callBackAction = getIntent().getStringExtra("callBackAction");
					String packageName = getIntent().getStringExtra("packageName");
					// Both extras are needed to return to a caller; if either is missing, the main
					// tabs open instead.
					if(packageName!=null && callBackAction!=null){
						Intent mIntent = new Intent();
						// the client's upgrade screen (DcSystem.launchValidate's callback) is in this package, other callbacks in the caller's
						ComponentName comp = new ComponentName(callBackAction.equals(ConfUtil.get("upgradeActivity", null)) ? getPackageName() : packageName, callBackAction);
						mIntent.setComponent(comp);
						startActivity(mIntent);
					}else{
						Intent intent = new Intent(this,DcClientTabsActivity.class);
						startActivity(intent);
					}
					finish();
				}else{
					// Post-increment: the first two mismatches (count 0 and 1) only reset and
					// warn; the third (count 2) opens the logout dialog.
					if(count++ >= 2){
						fail3Time();
					}else{
						pointPathView.reset();
						Toast.makeText(mainWindow, "密码输入错误，请再次输入", Toast.LENGTH_SHORT).show();
					}
				}
			} else if(flag!=null && flag.equals("settingPassword")){
				// On the second entry a match is saved and a mismatch is dropped; in both cases
				// the screen closes, so after a mismatch the user starts over.
				if(againPass){
					if(temp.equals(tempPassword)){
						savePointPassword(temp);
						Toast.makeText(mainWindow, "密码设置成功！", Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Toast.makeText(mainWindow, "两次密码不一致", Toast.LENGTH_SHORT).show();
						finish();
					}
				}else{
					// The first entry is held only in memory until the confirming path arrives.
					pointPathView.reset();
					againPass = true ;
					tempPassword = temp;
					Toast.makeText(mainWindow, "请再次输入确认密码", Toast.LENGTH_SHORT).show();
				}
			}else{
				// On a match this screen is replaced by a new instance in settingPassword mode;
				// wrong tries here are not counted.
				if(temp.equals(getPointPassword())){
					Intent intent = new Intent(this,PointPathMainActivity.class);
					intent.putExtra("flag", "settingPassword");
					startActivity(intent);
					Toast.makeText(mainWindow, "请输入新密码", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					pointPathView.reset();
					Toast.makeText(mainWindow, "密码错误，请重新输入！", Toast.LENGTH_SHORT).show();
				}
			}
		}
		return true;
	}
	
	/**
	 * Always sets application.flag to "setting" along with the pattern, also when fail3Time stores
	 * an empty pattern.
	 */
	private void savePointPassword(String password){
		SharedPreferences sp = getSharedPreferences("client_preferences", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("application.flag", "setting");
		editor.putString("application.pointpass", password); 
		editor.commit();
	}
	
	private String getPointPassword(){
		SharedPreferences sp = getSharedPreferences("client_preferences", MODE_PRIVATE);
		return sp.getString("application.pointpass", "" );
	}
	
	private String getUserName(){
		String  account = SharedPreferencesUtil.queryStringSP(this, "application.userName");
		return account;
	}

	/**
	 * Logs out: removes the token, blanks the stored user name, password and phone, sets islogin
	 * to false and opens the login tabs.
	 */
	private void removeUser() {
		DcAuth.removeUserToken();
		SharedPreferencesUtil.saveSP(this, "application.userName", "", true);
		SharedPreferencesUtil.saveSP(this, "application.password", "", true);
		SharedPreferencesUtil.saveSP(this, "application.telphone", "", true);
		SharedPreferencesUtil.saveSP(this, "application.islogin", false, true);
		Intent  intent = new Intent(this,DcClientLoginTabsActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Shown after the third wrong unlock; the pattern is cleared and the user logged out only when
	 * the button is pressed.
	 */
	private void fail3Time(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);   
		builder.setMessage("密码输入3次失败，请重新登录系统");   
		builder.setTitle("提示");   
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {      
		    public void onClick(DialogInterface dialog, int which) {   
		        dialog.dismiss();
		        // 清空密码并且清除用户token 跳转到Login
		        savePointPassword("");
		        removeUser();
		    }
		});
		builder.create().show();
	}
	
	/**
	 * Confirming clears flag, saves the pattern and opens the home screen; cancelling resets the
	 * view for another try.
	 */
	protected void dialog(String pass) {
		final String password = pass;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);   
		builder.setMessage("确认此密码吗？");   
		builder.setTitle("提示");   
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {      
		    public void onClick(DialogInterface dialog, int which) {   
		        dialog.dismiss();
		        flag = "";
		        savePointPassword(password);
		        Intent i = new Intent(Intent.ACTION_MAIN);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
		    }
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {      
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		        pointPathView.reset();
		    }   
		});
		builder.create().show();
	}

	@Override
	public void onBackPressed() {
		// In unlock mode, back also calls MyApplication's exit; in other modes it only closes this
		// screen.
		if(flag!=null && flag.equals("setting")){
			super.onBackPressed();
			MyApplication.getInstance().exit();
		}else{
			super.onBackPressed();
		}
	}
}
