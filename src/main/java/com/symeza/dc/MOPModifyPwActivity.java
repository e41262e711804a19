/*
 * Lets the logged-in user change their password. The confirm handler first checks the three
 * trimmed fields locally. It then encrypts a map of user id, old password and new password, wraps
 * it in a HeaderObject and posts it on a new thread. The reply is handed back through a Handler to
 * the main thread, where the ret flag and error code pick the toast, and the activity closes only
 * on success.
 */
package com.symeza.dc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gardavex.util.UrlUtil;
import com.symeza.dc.utils.DataEncryption;
import com.symeza.dc.utils.HeaderData;
import com.symeza.dc.utils.HeaderObject;
import com.symeza.dc.utils.SharedPreferencesUtil;
import com.symeza.dc.widget.MOPToast;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class MOPModifyPwActivity extends Activity {
	
	
	private TextView topTitle;
	private ImageView btnLeft;
	private EditText oldPwd,newPwd,confirmPwd;
	private Button confirmBtn;
	/**
	 * Kept so the anonymous listeners and runnables can reach the activity for toasts and
	 * preferences.
	 */
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mop_modifypw);
		context = this;
		initUI();
		initData();
		initListener();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	public void initUI() {
		topTitle = (TextView) findViewById(R.id.top_opinion_title);
		btnLeft = (ImageView) findViewById(R.id.top_btn_left);
		oldPwd = (EditText) findViewById(R.id.old_pwd);
		newPwd = (EditText) findViewById(R.id.new_pwd);
		confirmPwd = (EditText) findViewById(R.id.confirm_new_pwd);
		confirmBtn = (Button) findViewById(R.id.confirm_pwd);
	}
	
	public void initData() {
		topTitle.setText("修改密码");
	}
	
	
	public void initListener() {
		btnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimming strips surrounding spaces before both the checks and the request, so an
				// all-space entry counts as empty.
				String oldpwdStr = oldPwd.getText().toString().trim();
				String newPwdStr = newPwd.getText().toString().trim();
				String confirmPwdStr = confirmPwd.getText().toString().trim();
				// The checks run in order and only the first failing one shows a toast.
				if (oldpwdStr.equals("")) {
					MOPToast.makeText(context, "请输入原始密码！", Toast.LENGTH_SHORT).show();
				} else if (newPwdStr.equals("")) {
					MOPToast.makeText(context, "请输入新密码！", Toast.LENGTH_SHORT).show();
				} else if (confirmPwdStr.equals("")) {
					MOPToast.makeText(context, "请再输入一次新密码！", Toast.LENGTH_SHORT).show();
				} else if (!newPwdStr.equals(confirmPwdStr)) {
					MOPToast.makeText(context, "两次密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
					// A mismatch clears both new-password fields but keeps the old password, and
					// moves the focus back to the new-password field.
					newPwd.setText("");
					confirmPwd.setText("");
					newPwd.requestFocus();
				} else {
					// The user id sent to the server is the name stored under
					// "application.userName".
					String userName = SharedPreferencesUtil.queryStringSP(context, "application.userName");
					
					Map<String, String> map = new HashMap<String, String>();
					map.put("userId", userName);
					map.put("oldPassword", oldpwdStr);
					map.put("newPassword", newPwdStr);
					
					String data = DataEncryption.encryption(JSON.toJSONString(map));
					
					String params = JSON.toJSONString(new HeaderObject(HeaderData.getInstance(context), data));
					final MultiValueMap<String, String> paramsMap = new LinkedMultiValueMap<String, String>();
					paramsMap.add("data", params);
					final String url = UrlUtil.getDcApiUrl("http", "urlUpdatePassword");
					// Created on the main thread during the click, so the posted runnable runs on
					// the UI thread and may show toasts and call finish.
					final Handler handler = new Handler();
					// 网络请求在子线程中进行，结果回到主线程处理
					new Thread() {
						@Override
						public void run() {
							// Stays null when the request throws; parsing null then ends in one of
							// the catch blocks, which both show the retry toast.
							String reply = null;
							try {
								RestTemplate tm = new RestTemplate(true);
								reply = tm.postForObject(url, paramsMap, String.class);
							} catch (Exception e) {
								Log.d("MOPModifyPwActivity", "未知错误", e);
							}
							final String jsonStr = reply;
							handler.post(new Runnable() {
								public void run() {
									try {
										JSONObject jsonObject = new JSONObject(jsonStr);
										// ret equal to "1" means failure, and error.code picks the
										// message: 1 means a wrong old password, 2 a server-side
										// failure, 3 a bad new-password format, and any other code
										// an unknown error.
										if ("1".equals(jsonObject.get("ret").toString())) {
											JSONObject json = (JSONObject) jsonObject.get("error");
											switch (json.getInt("code")) {
											case 1:
												MOPToast.makeText(context, "原始密码错误", Toast.LENGTH_SHORT).show();
												break;
											case 2:
												MOPToast.makeText(context, "密码修改失败,系统异常", Toast.LENGTH_SHORT).show();
												break;
											case 3:
												MOPToast.makeText(context, "新密码格式不正确", Toast.LENGTH_SHORT).show();
												break;
											default:
												MOPToast.makeText(context, "密码修改失败,未知错误", Toast.LENGTH_SHORT).show();
												break;
											}
										} else {
											MOPToast.makeText(context, "密码修改成功", Toast.LENGTH_SHORT).show();
											// The activity closes only after a reply that is not
											// marked as an error.
											finish();
										}
									} catch (JSONException e) {
										Log.d("MOPModifyPwActivity", "json转化错误", e);
										MOPToast.makeText(context, "密码修改失败，请稍后重试！", Toast.LENGTH_SHORT).show();
									} catch (Exception e) {
										Log.d("MOPModifyPwActivity", "未知错误", e);
										MOPToast.makeText(context, "密码修改失败，请稍后重试！", Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					}.start();

				}
			}
		});
	}
}
