/*
 * Collects feedback text and an email address, checks them, and posts them to the server in the
 * background. A submit click copies the trimmed fields into content and email, validates them,
 * shows a progress dialog and starts PostOpinionInfo. The task's worker thread builds the form
 * body through getPostParamsMap from those same fields and userId. onPostExecute then closes the
 * dialog and reports the server's ret code, closing the screen on success.
 */
package com.symeza.dc;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gardavex.util.UrlUtil;
import com.symeza.dc.utils.DataEncryption;
import com.symeza.dc.utils.HeaderData;
import com.symeza.dc.utils.HeaderObject;
import com.symeza.dc.utils.RegularValidatUtil;
import com.symeza.dc.utils.SharedPreferencesUtil;
import com.symeza.dc.widget.MOPProgressDialog;
import com.symeza.dc.widget.MOPToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * 意见反馈
 */
public class DcOpinionActivity extends Activity {

	private EditText editContent, editEmail; // 输入框
	private Button btnSubmit; // 提交按钮
	private ImageView btnLeft;
	/**
	 * Read from shared preferences under "application.userName" and sent as the userId field.
	 */
	private String userId; // 用户ID（登录ID）
	/**
	 * Set on each submit click before validation and read later by getPostParamsMap on the
	 * background thread.
	 */
	private String content, email;
	private MOPProgressDialog progressdialog;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dc_setting_opinion);
		initUI();
		initData();
		initListener();
	}

	public void initUI() {
		btnLeft = (ImageView) findViewById(R.id.top_btn_left);
		btnSubmit = (Button) findViewById(R.id.opinion_submit);
		editContent = (EditText) findViewById(R.id.opinion_edit_content);
		editEmail = (EditText) findViewById(R.id.opinion_edit_email);
	}

	public void initData() {
		// 获取登录用户ID
		userId = SharedPreferencesUtil.queryStringSP(this, "application.userName");
	}

	public void initListener() {

		// 返回
		btnLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// 提交
		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// 初始化字段
				content = editContent.getText().toString().trim();
				email = editEmail.getText().toString().trim();

				// 数据有效性校验
				boolean checkOpinionFlat = validateOpinionInfo();

				if (checkOpinionFlat) {
					// 显示进度条
					showProcessDialog();

					new PostOpinionInfo().execute();

				}
			}
		});
	}

	/**
	 * 输入数据有效性检验
	 * 
	 * @return
	 */
	private boolean validateOpinionInfo() {

		// Checks stop at the first failure, which shows a message and moves focus to that field.
		// Content is checked before the email, and the email's format only once it is non-empty.
		if (content.length() == 0) {
			MOPToast.makeText(this, "请您输入意见反馈！", Toast.LENGTH_SHORT).show();
			editContent.requestFocus();
			return false;
		} else if (email.length() == 0) {
			MOPToast.makeText(this, "请输入您的邮箱地址！", Toast.LENGTH_SHORT).show();
			editEmail.requestFocus();
			return false;
		} else if (!RegularValidatUtil.checkEmail(email)) {
			MOPToast.makeText(this, "邮箱格式不正确！", Toast.LENGTH_SHORT).show();
			editEmail.requestFocus();
			return false;
		}

		return true;

	}

	/**
	 * 显示提交进度条
	 */
	private void showProcessDialog() {
		// 获取实例
		progressdialog = new MOPProgressDialog(this, "");
		progressdialog.show();
	}

	/**
	 * 提交意见反馈
	 */
	public class PostOpinionInfo extends AsyncTask<Void, String, String> {

		@Override
		protected String doInBackground(Void... params) {
			String address = UrlUtil.getDcApiUrl("http", "urlPostOpinion"); // POST提交意见反馈信息
			Log.i("log", "submit opinion address=" + address);

			HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory();
			RestTemplate tm = new RestTemplate(true);
			tm.setRequestFactory(factory);
			String jsonResultStr = null;
			// Any failure of the request is caught and leaves the result null, which onPostExecute
			// reports as a failed submit.
			try {
				jsonResultStr = tm.postForObject(address, getPostParamsMap(),
						String.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return jsonResultStr;
		}

		@Override
		protected void onPostExecute(String jsonStr) {
			// 停止执行动画
			progressdialog.dismiss();
			JSONObject jsonObject = new JSONObject();

			// 判断返回结果是否为空或者为null，如果是，则表明提交失败
			if (jsonStr != null && !"".equals(jsonStr)) {

				try {
					// 获取返回到数据
					jsonObject = new JSONObject(jsonStr);
					Log.i("log", "post opinion info Data=" + jsonObject);

					// Only ret == 0 counts as success and closes the screen. A reply that is not
					// JSON or lacks ret is a failed submit.
					int code = Integer.parseInt(jsonObject.get("ret").toString()); // 返回码

					if (code == 0) {
						MOPToast.makeText(DcOpinionActivity.this, "提交成功",
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						MOPToast.makeText(DcOpinionActivity.this, "提交失败",
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					MOPToast.makeText(DcOpinionActivity.this, "提交失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				MOPToast.makeText(DcOpinionActivity.this, "提交失败",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 传值
	 * 
	 * @return
	 */
	private MultiValueMap<String, String> getPostParamsMap() {
		// userId, adviceContent and adviceEmail are serialized together into one JSON string,
		// which is then passed through DataEncryption.
		Map<String, String> ms = new HashMap<String, String>();
		ms.put("userId", userId);
		ms.put("adviceContent", content);
		ms.put("adviceEmail", email);

		// 加密
		String dataStr = DataEncryption.encryption(JSON.toJSONString(ms));

		// The encrypted string is wrapped with the device header data, turned into JSON again and
		// sent as the single form field "data".
		HeaderObject ho = new HeaderObject(HeaderData.getInstance(this), dataStr);
		String headerDada = JSON.toJSONString(ho);

		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		params.add("data", headerDada);
		return params;
	}
}
