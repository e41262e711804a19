/*
 * Shows a settings screen with the signed-in worker and department, read from stored preferences,
 * and gives each button an action. The actions are: lock the screen, set or change the password
 * kept under application.pointpass, broadcast an update check, open sub-settings, switch account,
 * pick animation and notification styles, and change the login password over the network. onCreate
 * must run initTitle and initUI before initClick, because the listeners are attached to the views
 * those two look up. The two choice dialogs share the animWhich and infoWhich fields with their
 * listeners. The password dialog posts an encrypted form from a worker thread and handles the
 * reply on the main thread through a Handler.
 */
package com.symeza.dc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gardavex.DcAuth;
import com.gardavex.database.DcSqlFactory;
import com.gardavex.pm.api.PMCService;
import com.gardavex.util.DatabaseUtil;
import com.gardavex.util.UrlUtil;
import com.symeza.dc.utils.AnimationsUtil;
import com.symeza.dc.utils.DataEncryption;
import com.symeza.dc.utils.HeaderData;
import com.symeza.dc.utils.HeaderObject;
import com.symeza.dc.utils.PointPathMainActivity;
import com.symeza.dc.utils.SharedPreferencesUtil;
import com.symeza.dc.widget.MOPToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * 设置页面
 *
 */

public class DcClientTabSettingActivity extends Activity
{
	
	/**
	 * Title-bar views: imageBack doubles as the close button, and imageTo only gets an icon here.
	 */
	private ImageView imageBack;
	private ImageView imageTo;
	private TextView navigationView;
	
	private Button setting_tcdl;
	private Button setting_bgmm;
	private Button setting_jcgx;
	private Button setting_spsz;
	private Button setting_ghzh;
	private Button setting_animation;
	private Button setting_infomation;
	private Button setting_xgmm;
	private TextView textUser;
	private TextView textUserInfo;
	
	/** 动画和声音和震动设置 **/
	private static final int DIALOG_YES_NO_ANIMATION = 1;
	/**
	 * Ids passed to showDialog and matched in onCreateDialog; the platform builds a dialog once
	 * per id and reuses it on later showDialog calls for this activity instance.
	 */
	private static final int DIALOG_YES_NO_INFOMATION = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or those calls return null.
		setContentView(R.layout.dc_tab_setting);
		
		initTitle();
		initUI();

		// Runs last because every listener is attached to a field that initTitle or initUI fills.
		initClick();
	}
	
	private void initTitle(){
		this.imageBack = (ImageView)findViewById(R.id.nav_imgBtn_back);
		this.imageTo = (ImageView)findViewById(R.id.nav_imgBtn_to);
		this.navigationView = (TextView)findViewById(R.id.navigationView);
		this.imageBack.setImageResource(R.drawable.home_setting);
		// Made clickable so that the finish listener set in initClick takes effect.
		this.imageBack.setClickable(true);
		this.imageTo.setImageResource(R.drawable.msg_setup);
		this.navigationView.setText(R.string.dragon_setting);
	}

	/**
	 * 初始化UI
	 */
	private void initUI()
	{
		setting_tcdl = (Button) findViewById(R.id.setting_tcdl);
		setting_bgmm = (Button) findViewById(R.id.setting_bgmm);
		setting_jcgx = (Button) findViewById(R.id.setting_jcgx);
		setting_spsz = (Button) findViewById(R.id.setting_spsz);
		setting_ghzh = (Button) findViewById(R.id.setting_ghzh);
		setting_animation = (Button) findViewById(R.id.setting_animation);
		setting_infomation = (Button) findViewById(R.id.setting_infomation);
		setting_xgmm = (Button) findViewById(R.id.setting_xgmm);
		textUser = (TextView) findViewById(R.id.text_user);
		textUserInfo = (TextView) findViewById(R.id.text_phone);
		
		// These keys are read from stored preferences, not from the intent, so the header shows
		// whatever was saved at login.
		String account = SharedPreferencesUtil.queryStringSP(this, "application.userName");
		String workerName = SharedPreferencesUtil.queryStringSP(this, "application.workerName");
		String deptName = SharedPreferencesUtil.queryStringSP(this, "application.deptName");
		
		// String.valueOf and append both turn null into the text "null"; for example, workerName
		// "Li" with account "li01" shows "Li(li01)".
		this.textUser.setText(new StringBuilder(String.valueOf(workerName)).append("(").append(account).append(")").toString());
		this.textUserInfo.setText(deptName);
	}
	
	private void initClick()
	{
		this.imageBack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				DcClientTabSettingActivity.this.finish();
			}
		});
		
		setting_tcdl.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The pointpass is read straight from the client_preferences file; a missing key
				// falls back to "".
				SharedPreferences sharedPreferences= DcClientTabSettingActivity.this.  
						getSharedPreferences("client_preferences", Context.MODE_PRIVATE); 
				String pointpass = sharedPreferences.getString("application.pointpass", "");
				
				// Locking needs a stored pointpass only when the timeOut row exists and has a
				// VALUE other than "0". A missing row, a null VALUE or "0" takes the else branch
				// and locks at once.
				Map<String,String> result= DatabaseUtil.findOne(DcSqlFactory.getSql("dc_sql_select_dc_t_paint_setting"), new String[] { "timeOut" });
				if(result!=null && result.get("VALUE")!=null && !result.get("VALUE").equals("0")){
				
					if(pointpass!=null && !pointpass.equals("")){		
						Intent in = new Intent(DcClientTabSettingActivity.this,DcClientLoginTabsActivity.class);
						// The saved password is cleared and the token logged out before the login
						// screen starts, so the stored credentials no longer hold the password
						// when it opens.
						in.putExtra("lockScreen", true);	
						//清除用户密码
						SharedPreferencesUtil.saveSP(DcClientTabSettingActivity.this, "application.password", "", true);
						//登出
						DcAuth.logOutUserToken();
						DcClientTabSettingActivity.this.startActivity(in);
					}else{
						// With no pointpass, the user is asked to set one: confirm opens
						// PointPathMainActivity with flag settingPassword, and cancel only closes
						// the prompt.
						android.app.AlertDialog.Builder  builder=new android.app.AlertDialog.Builder(DcClientTabSettingActivity.this);
						builder.setMessage("系统还没有密码，请先设置密码");
						builder.setTitle("温馨提示");
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener(){
	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent in = new Intent(DcClientTabSettingActivity.this,
										PointPathMainActivity.class);
								in.putExtra("flag", "settingPassword");
										DcClientTabSettingActivity.this.startActivity(in);
								DcClientTabSettingActivity.this.overridePendingTransition(R.anim.dc_translate_slide_left_in,
										R.anim.dc_translate_slide_left_out);
							}
		        			
		        		});
		        		
		        		builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
		        			
		        		});
		        		android.app.AlertDialog  dlg =builder.create();
		        		dlg.show();
					}
				}else{
						// Same lock sequence as the branch above, reached when no timeOut value
						// forces a pointpass check.
						Intent in = new Intent(DcClientTabSettingActivity.this,DcClientLoginTabsActivity.class);
						in.putExtra("lockScreen", true);	
						//清除用户密码
						SharedPreferencesUtil.saveSP(DcClientTabSettingActivity.this, "application.password", "", true);
						//登出
						DcAuth.logOutUserToken();
						DcClientTabSettingActivity.this.startActivity(in);	
				}			
			}
		});
		
		setting_bgmm.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				SharedPreferences sharedPreferences= DcClientTabSettingActivity.this.  
						getSharedPreferences("client_preferences", Context.MODE_PRIVATE); 
				String pointpass = sharedPreferences.getString("application.pointpass", "");
				// An empty or missing pointpass opens the screen in settingPassword mode.
				// Otherwise it opens in oldToNewpassword mode and a toast asks for the old
				// password first.
				if(pointpass==null || pointpass.equals("")){
					Intent in = new Intent(DcClientTabSettingActivity.this,
							PointPathMainActivity.class);
					in.putExtra("flag", "settingPassword");
					DcClientTabSettingActivity.this.startActivity(in);
				}		
				else{
					Intent in = new Intent(DcClientTabSettingActivity.this,
					PointPathMainActivity.class);
					in.putExtra("flag", "oldToNewpassword");
					DcClientTabSettingActivity.this.startActivity(in);	
					MOPToast.makeText(DcClientTabSettingActivity.this, "请先输入原始密码", Toast.LENGTH_SHORT).show();	
				}
			}
		});
		
		setting_jcgx.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// An implicit broadcast: no component is named, so whichever receiver is
				// registered for this action handles the check and reads isCheck.
				Intent intent = new Intent();
				intent.putExtra("isCheck", true);
				intent.setAction("android.alarm.demo.action");
				DcClientTabSettingActivity.this.sendBroadcast(intent);
				
			}
		});
		
		setting_spsz.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{		
				Intent in = new Intent(DcClientTabSettingActivity.this,DcClientTabSettingSpszActivity.class);
				DcClientTabSettingActivity.this.startActivity(in);
			}
		});
		
		setting_ghzh.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// Switching account drops the token, calls PMCService.exist, blanks userName,
				// password and telphone, and sets islogin to false before the login screen is
				// started. This activity stays on the back stack.
				DcAuth.removeUserToken();	
				PMCService.exist();
				SharedPreferencesUtil.saveSP(DcClientTabSettingActivity.this, "application.userName", "", true);
				SharedPreferencesUtil.saveSP(DcClientTabSettingActivity.this, "application.password", "", true);
				SharedPreferencesUtil.saveSP(DcClientTabSettingActivity.this, "application.telphone", "", true);
				SharedPreferencesUtil.saveSP(DcClientTabSettingActivity.this, "application.islogin", false, true);
				Intent in = new Intent(DcClientTabSettingActivity.this,DcClientLoginTabsActivity.class);
				DcClientTabSettingActivity.this.startActivity(in);
				
			}
		});
		
		setting_animation.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View arg0)
			{
				// The first call builds the dialog through onCreateDialog; later calls show that
				// same instance again.
				showDialog(DIALOG_YES_NO_ANIMATION);
			}	
		});
		
		setting_infomation.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View arg0)
			{
				showDialog(DIALOG_YES_NO_INFOMATION);	
			}
		});
		
		this.setting_xgmm.setOnClickListener(new View.OnClickListener(){
			
			 
			@Override
			public void onClick(View v) {
				 
				showPassword(DcClientTabSettingActivity.this);
			}
		});
	}
	/**
	 * Hold the index last tapped in each choice dialog, so the OK listener can look up the name to
	 * save.
	 */
	int animWhich = 0;
	int infoWhich = 0;
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// The stored name is mapped to its list index. Both indexes are computed on every build,
		// though each dialog uses only its own.
		int animType = AnimationsUtil.animationMap.get(SharedPreferencesUtil.getStringSysSP(this, "system.animations"));
		animWhich = animType;
		int infoType;
		// A stored "无" is preselected as "声音和震动" instead of being looked up directly.
		if(SharedPreferencesUtil.getStringSysSP(this,"system.infomations").equals("无")){
			 infoType = AnimationsUtil.infomationsMap.get("声音和震动");		
		}else{
			 infoType = AnimationsUtil.infomationsMap.get(SharedPreferencesUtil.getStringSysSP(this,"system.infomations"));
		}
		
		infoWhich = infoType;
		// Because each dialog is built once, its preselected item reflects the stored value at the
		// first open only.
		switch(id){
			case DIALOG_YES_NO_ANIMATION:
				dialog = new AlertDialog.Builder(this)
						 .setTitle(R.string.dcTabSettingAnimation)
						 .setSingleChoiceItems(R.array.animationNameArray, animType, new DialogInterface.OnClickListener() {
			                 public void onClick(DialogInterface dialog, int whichButton) {								
			                	 // A tap only records the index; nothing is saved until OK.
			                	 animWhich = whichButton;
			                 }
						 })
				         .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				             public void onClick(DialogInterface dialog, int whichButton) {
				            	 // Indexes the same array that supplied the items, so the chosen
				            	 // position maps back to its name; picking the third item saves
				            	 // anim[2] under system.animations.
				            	 String[] anim = getResources().getStringArray(R.array.animationNameArray);
				            	 SharedPreferencesUtil.setStringSysSP(DcClientTabSettingActivity.this, "system.animations", anim[animWhich]);
				            	
				             }
				         })
				         .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
				             // Cancel leaves the stored value alone, though animWhich keeps the
				             // last tapped index.
				             public void onClick(DialogInterface dialog, int whichButton) {
				             }
				         })
				         .create();
	             break;
	         case DIALOG_YES_NO_INFOMATION:
	        	 dialog = new AlertDialog.Builder(this)
				         .setTitle(R.string.dcTabSettingInfomations)
				         .setSingleChoiceItems(R.array.infomationsNameArray, infoType, new DialogInterface.OnClickListener() {
	                 public void onClick(DialogInterface dialog, int whichButton) {
	                	 infoWhich = whichButton;
	                 }
			 })
		         .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int whichButton) {
		            	 String[] info = getResources().getStringArray(R.array.infomationsNameArray);
		            	 // Same index-to-name lookup as the animation dialog, saved under
		            	 // system.infomations.
		            	 SharedPreferencesUtil.setStringSysSP(DcClientTabSettingActivity.this, "system.infomations", info[infoWhich]);
		             }
		         })
		         .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int whichButton) {
		             }
		         })
		         .create();
	    		 break;	  	 
		}
		return dialog;
	}
	
	 private void showPassword(final Context context) 
	    {
	        // A plain Dialog in the FullHeightDialog style; its buttons are wired on the inflated
	        // view before it becomes the content.
	        final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
	        View view = LayoutInflater.from(context).inflate(R.layout.dc_login_modify_password,
	                        null);
	        initButton(dialog, view);
	        dialog.setContentView(view);
	        dialog.show();
	    }

	private void initButton(final Dialog dialog, View view) {

		final Button selected = (Button) view.findViewById(R.id.selected);
		// The finish button closes the dialog without sending anything.
		Button finishButton = (Button) view.findViewById(R.id.finish);
		final EditText oldPwd = (EditText) view.findViewById(R.id.old_pwd);
		final EditText newPwd = (EditText) view.findViewById(R.id.new_pwd);
		final EditText secPwd = (EditText) view.findViewById(R.id.sec_pwd);
		finishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});

		final Activity activity = this;
		selected.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Input is trimmed, so a field holding only spaces counts as empty and stops at
				// the checks below.
				final String oldpwdStr = oldPwd.getText().toString().trim();
				final String newPwdStr = newPwd.getText().toString().trim();
				final String secPwdStr = secPwd.getText().toString().trim();
				if (oldpwdStr.equals("")) {
					MOPToast.makeText(activity, "请输入原始密码！",
							Toast.LENGTH_SHORT).show();

					return;
				}
				if (newPwdStr.equals("")) {
					MOPToast.makeText(activity, "请输入新密码！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (secPwdStr.equals("")) {
					MOPToast.makeText(activity, "请再输入一次新密码！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// On a mismatch, both new-password fields are cleared and focus returns to the
				// first one; the old password is kept.
				if (!newPwdStr.equals(secPwdStr)) {
					MOPToast.makeText(activity, "两次密码不一致，请重新输入",
							Toast.LENGTH_SHORT).show();
					newPwd.setText("");
					secPwd.setText("");
					newPwd.requestFocus();
					return;
				}

				// The payload is userId (from application.userName) plus both passwords as JSON.
				// DataEncryption encrypts it, HeaderObject wraps it with HeaderData, and the
				// wrapped result is serialized again. It is sent as the single form field "data".
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("userId", SharedPreferencesUtil.queryStringSP(
						activity, "application.userName"));
				paramsMap.put("oldPassword", oldpwdStr);
				paramsMap.put("newPassword", newPwdStr);

				String params = JSON.toJSONString(paramsMap);
				params = DataEncryption.encryption(params);

				HeaderObject request = new HeaderObject(HeaderData
						.getInstance(activity), params);
				params = JSON.toJSONString(request);

		
				final MultiValueMap<String, String> postParam = new LinkedMultiValueMap<String, String>();
				postParam.add("data", params);

				// The endpoint comes from UrlUtil under the urlUpdatePassword key.
				final String url = UrlUtil.getDcApiUrl("http","urlUpdatePassword");

				// The request runs on a thread of its own (the platform refuses network on the main
				// thread); the reply is read and shown on the main thread. A failed request leaves
				// object null, which the catch below reports as a failure.
				final Handler handler = new Handler();
				new Thread() {
					@Override
					public void run() {
						String reply = null;
						try {
							RestTemplate tm=new RestTemplate(true);
							
							// Posting a MultiValueMap sends the body as a form; the reply is read
							// back as a plain string.
							reply =  tm.postForObject(url, postParam, String.class);
						} catch (Exception e) {
							Log.d("DcClientLogin", "未知错误", e);
						}
						// Copied into a final local so the posted Runnable can read it.
						final String object = reply;
						handler.post(new Runnable() {
							public void run() {
								try {
									JSONObject jsonObject = new JSONObject(object);
									String isSuccess = jsonObject.get("ret").toString();

									// ret "1" signals failure, with error.code 1 for a wrong old
									// password, 2 for a system error, 3 for a bad new-password
									// format, and any other code reported as unknown. Any ret
									// other than "1", such as "0", counts as success and closes
									// the dialog.
									if ("1".equals(isSuccess)) {

										JSONObject error = (JSONObject) jsonObject.get("error");
										int code = error.getInt("code");

										switch (code) {
										case 1:
											MOPToast.makeText(activity, "原始密码错误",
													Toast.LENGTH_SHORT).show();
											break;
										case 2:
											MOPToast.makeText(activity, "密码修改失败,系统异常",
													Toast.LENGTH_SHORT).show();
											break;
										case 3:
											MOPToast.makeText(activity, "新密码格式不正确",
													Toast.LENGTH_SHORT).show();
											break;
										default:
											MOPToast.makeText(activity, "密码修改失败,未知错误",
													Toast.LENGTH_SHORT).show();
											break;
										}

									} else {

										MOPToast.makeText(activity, "密码修改成功",
												Toast.LENGTH_SHORT).show();
										dialog.dismiss();
									}
								} catch (JSONException e) {
									Log.d("DcClientLogin", "json转化错误", e);
									MOPToast.makeText(activity, "密码修改失败，请稍后重试。",
											Toast.LENGTH_SHORT).show();

								} catch (Exception e) {
									MOPToast.makeText(activity, "密码修改失败，请稍后重试。",
											Toast.LENGTH_SHORT).show();
									Log.d("DcClientLogin", "未知错误", e);

								}
							}
						});
					}
				}.start();
			}
		});

	}

}
