/*
 * Shows a change-password dialog, checks its three fields on the UI thread, and sends the change
 * to the server on a background thread. showPassword builds the dialog and passes it, with the
 * inflated layout, to initButton, which wires the cancel and confirm buttons. A request is built
 * only when every field is filled and the two new entries match. The reply comes back to the main
 * thread through a Handler, which toasts the outcome and closes the dialog only on success.
 */
package com.symeza.dc.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gardavex.util.UrlUtil;
import com.symeza.dc.R;
import com.symeza.dc.widget.MOPTextDialog;
import com.symeza.dc.widget.MOPToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class ModifyPassword {

	/**
	 * Used to inflate the layout, show toasts and read the stored user name from
	 * client_preferences.
	 */
	private final Context context;

	public ModifyPassword(Context context) {
		this.context = context;
	}

	public void showPassword() {
		final MOPTextDialog dialog = new MOPTextDialog(context);
		final View view = LayoutInflater.from(context).inflate(
				R.layout.dc_login_modify_password, null);
		dialog.setTitle("修改密码");
		dialog.setContent(context.getResources().getString(
				R.string.mop_dialog_reset_password));
		dialog.setView(view);
		// Listeners are attached before show so both buttons work as soon as the dialog appears.
		initButton(dialog, view);
		dialog.show();
	}

	private void initButton(final MOPTextDialog dialog, final View view) {
		final EditText oldPwd = (EditText) view.findViewById(R.id.old_pwd);
		final EditText newPwd = (EditText) view.findViewById(R.id.new_pwd);
		final EditText secPwd = (EditText) view.findViewById(R.id.sec_pwd);
		dialog.setCancelClickListener("忽略", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setConfirmClickListener("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Inputs are trimmed, so a field holding only spaces counts as empty, and
				// surrounding spaces are never sent.
				String oldpwdStr = oldPwd.getText().toString().trim();
				String newPwdStr = newPwd.getText().toString().trim();
				String secPwdStr = secPwd.getText().toString().trim();
				// Checks stop at the first problem in this order: empty old, empty new, empty
				// repeat, mismatch; each shows a toast and leaves the dialog open.
				if (oldpwdStr.equals("")) {
					MOPToast.makeText(context, "请输入原始密码！",
							Toast.LENGTH_SHORT).show();
				} else if (newPwdStr.equals("")) {
					MOPToast.makeText(context, "请输入新密码！",
							Toast.LENGTH_SHORT).show();
				} else if (secPwdStr.equals("")) {
					Toast.makeText(context, "请再输入一次新密码！", Toast.LENGTH_SHORT)
							.show();
				} else if (!newPwdStr.equals(secPwdStr)) {
					Toast.makeText(context, "两次密码不一致，请重新输入",Toast.LENGTH_SHORT).show();
					// On a mismatch only the two new-password fields are cleared and focus returns
					// to the first of them; the old password is kept.
					newPwd.setText("");
					secPwd.setText("");
					newPwd.requestFocus();
				} else {
					String userName = SharedPreferencesUtil.queryStringSP(context, "application.userName");
					Map<String,String> map = new HashMap<String,String>();
					map.put("userId",userName);
					map.put("oldPassword", oldpwdStr);
					map.put("newPassword", newPwdStr);
					// The payload is built in layers: the three fields as JSON, passed through
					// DataEncryption.encryption, wrapped in a HeaderObject with this context's
					// HeaderData, serialised again, and sent as the single form field data.
					String data = DataEncryption.encryption(JSON.toJSONString(map));
					String params = JSON.toJSONString(new HeaderObject(HeaderData.getInstance(context),data)) ;
					final MultiValueMap<String,String> paramsMap= new LinkedMultiValueMap<String,String>();
					paramsMap.add("data", params);
					final String url =	UrlUtil.getDcApiUrl("http", "urlUpdatePassword");
					// Created on the click thread, which is the main thread, so the posted
					// Runnable runs where toasts and dismiss are allowed.
					final Handler handler = new Handler();
					// 网络请求在子线程中进行，结果回到主线程处理
					new Thread() {
						@Override
						public void run() {
							String jsonStr = null;
							try {
								RestTemplate tm = new RestTemplate(true);
								// Any failure, including a network error, is only logged and
								// leaves jsonStr null, so the UI step below still runs and reports
								// failure.
								jsonStr = tm.postForObject(url,paramsMap,String.class);
							} catch (Exception e) {
								Log.d("DcClientLogin", "未知错误", e);
							}
							final String answer = jsonStr;
							handler.post(new Runnable() {
								@Override
								public void run() {
									try{
										JSONObject jsonObject = new JSONObject(answer); // 无应答(null)时进入下面的异常处理
										// A ret of 1 marks failure, and error.code picks the
										// message: 1 wrong old password, 2 system error, 3 bad
										// new-password format, anything else unknown. Any other
										// ret counts as success.
										if("1".equals(jsonObject.get("ret").toString())){
											JSONObject json = (JSONObject)jsonObject.get("error");
											switch (json.getInt("code")) {
												case 1:	
													Toast.makeText(context, "原始密码错误", Toast.LENGTH_SHORT).show();
													break;
												case 2:
													Toast.makeText(context, "密码修改失败,系统异常", Toast.LENGTH_SHORT).show();
													break;
												case 3:
													Toast.makeText(context, "新密码格式不正确", Toast.LENGTH_SHORT).show();
													break;
												default:
													Toast.makeText(context, "密码修改失败,未知错误", Toast.LENGTH_SHORT).show();
											}
										}else{
											Toast.makeText(context, "密码修改成功", Toast.LENGTH_SHORT).show();
											dialog.dismiss();
										}	
									} catch (JSONException e ){
										Log.d("DcClientLogin", "json转化错误", e);
										Toast.makeText(context, "密码修改失败，请稍后重试。", Toast.LENGTH_SHORT).show();
									} catch (Exception e) {
										Toast.makeText(context, "密码修改失败，请稍后重试。", Toast.LENGTH_SHORT).show();
										Log.d("DcClientLogin", "未知错误", e);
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
