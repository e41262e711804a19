/*
 * Runs the text login screen. It fills the fields from saved preferences, hides a remembered
 * account behind a mask, checks the input and hands it to DcClientLogin.serverLoginAuth while a
 * progress dialog shows. onCreate's order matters. initUI finds the views, initData fills them and
 * sets skip, exitflag and lock, initListener wires the buttons, and initAutoLogin may then click
 * login in code, which needs all three earlier steps. The packageName and callBackAction extras
 * pass unchanged to DcClientLogin.
 */
package com.symeza.dc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.symeza.dc.app.ApplicationExt;
import com.symeza.dc.app.MyApplication;
import com.symeza.dc.operation.DcClientLogin;
import com.symeza.dc.utils.NetWorkUtil;
import com.symeza.dc.utils.SharedPreferencesUtil;
import com.symeza.dc.widget.MOPProgressDialog;
import com.symeza.dc.widget.MOPTextDialog;
import com.symeza.dc.widget.MOPToast;
import com.umeng.analytics.MobclickAgent;

/**
 * 登录模块
 */
public class DcClientLoginActivity extends Activity {

	private EditText vuserName, vpassword;
	private Button vlogin;
	private CheckBox save_password;
	private String account, password;
	private MOPProgressDialog progressdialog;
	/**
	 * Static, so the value is shared by every instance. It starts from the saved preference,
	 * follows the checkbox, and is passed to DcClientLogin.
	 */
	private static boolean isAutoLogin = false;
	/**
	 * skip is true when an account is saved. exitflag comes from the intent. lock is true when no
	 * password is saved, and it blocks auto-login.
	 */
	private boolean skip, exitflag, lock;
	InputMethodManager manager;
	/**
	 * Only exposed through getIsCancle and setIsCancle; nothing in this class reads it.
	 */
	private boolean isCancle = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginpage);
		MyApplication.getInstance().addActivity(this);

		manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));

		initUI();
		initData();
		initListener();
		initAutoLogin();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 统计应用运行时长
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 统计应用运行时长
		MobclickAgent.onPause(this);
	}

	public boolean onTouchEvent(MotionEvent event) {
		// A touch on empty screen area hides the soft keyboard if a focused view has a window.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}

	/*
	 * 布局初始化
	 */
	private void initUI() {
		vuserName = (EditText) findViewById(R.id.login_edit_account);
		vpassword = (EditText) findViewById(R.id.login_edit_pwd);
		vlogin = (Button) findViewById(R.id.login_btn_login);

		save_password = (CheckBox) findViewById(R.id.save_password);
	}

	/*
	 * 从配置文件中获取用户名，密码
	 */
	@SuppressWarnings("static-access")
	private void initData() {
		ApplicationExt.getInstance().init(this);
		skip = true;
		exitflag = this.getIntent().getBooleanExtra("exitflag", false);
		account = SharedPreferencesUtil.queryStringSP(this, "application.userName");

		// With no saved account the field is left editable and set to the empty string.
		if (account.length() == 0)// 如果用户名为空
			skip = false;// 初始值为true
		if (!skip) {
			vuserName.setText(account);
		} else {
			String accountStr = account;
			if (!exitflag) {
				// With a saved account and no exitflag, the field shows the first character
				// followed by "**", and it is disabled. For example, "user01" shows as "u**". skip
				// guarantees the account is non-empty, so substring(0, 1) has a character to take.
				accountStr = new StringBuilder(account.substring(0, 1)).append("**").toString();
				vuserName.setEnabled(false);
				vpassword.requestFocus();
			} else {
				vuserName.requestFocus();
			}
			vuserName.setText(accountStr);
		}

		password = SharedPreferencesUtil.queryStringSP(this, "application.password");
		lock = false;
		if (password.length() == 0)
			lock = true;
		// The checkbox starts from the saved auto-login flag.
		isAutoLogin = SharedPreferencesUtil.queryBoolSP(this, "application.islogin");
		save_password.setChecked(isAutoLogin);
	}

	/*
	 * 初始化事件监听
	 */
	private void initListener() {
		save_password.setClickable(true);
		save_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isAutoLogin = isChecked;
			}
		});
		vlogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the masked text is showing, the real account is read from preferences,
				// because the field holds only something like "u**".
				if (skip && !exitflag)
					account = SharedPreferencesUtil.queryStringSP(DcClientLoginActivity.this, "application.userName");
				else
					account = vuserName.getText().toString().trim();

				password = vpassword.getText().toString().trim();
				// Validation shows its own message, so a failure returns before any progress
				// dialog opens.
				if (!validateLoginInfo()) {
					return;
				}
				showRoundProcessDialog();
				String packageName = getIntent().getStringExtra("packageName");
				String callBackAction = getIntent().getStringExtra("callBackAction");
				DcClientLogin loginUtil = new DcClientLogin(DcClientLoginActivity.this, account, isAutoLogin, password,
						"00000000000", DcClientLoginActivity.this, packageName, callBackAction);
				loginUtil.serverLoginAuth();
			}
		});
	}

	/*
	 * 根据isAutoLogin判断是否进行自动登录
	 */
	@SuppressWarnings("static-access")
	private void initAutoLogin() {
		// Auto-login needs both a saved password and the saved flag. performClick runs the same
		// listener path as a manual tap, including validation.
		if (!lock && isAutoLogin) {
			password = SharedPreferencesUtil.queryStringSP(this, "application.password");
			vpassword.setText(password);
			vlogin.performClick();// 强制触发点击事件
		}
	}

	/*
	 * 显示等待进度
	 */
	public void showRoundProcessDialog() {
		// Each call creates a new dialog, and closeRoundProcessDialog dismisses only the latest
		// one.
		progressdialog = new MOPProgressDialog(DcClientLoginActivity.this, getResources().getString(R.string.mop_dialog_login_message));
		progressdialog.setCanceledOnTouchOutside(false);
		progressdialog.show();
	}

	/*
	 * 关闭等待进度
	 */
	public void closeRoundProcessDialog() {
		// showRoundProcessDialog must have run first; before that progressdialog is null.
		progressdialog.dismiss();
	}

	/**
	 * 验证用户账号和密码的合法性 如果合法，返回true，否则返回false，并以对话框形式提示用户
	 * 
	 * @return 若验证通过返回true，否则返回false
	 */
	private boolean validateLoginInfo() {
		// Checks run in order: network first, then empty account, then empty password, then a
		// length over 32 for either field. For example, a 33-character account with any password
		// gets the "invalid" toast and focus on the account field. With no network, confirm opens
		// the system Settings screen.
		if (!NetWorkUtil.isAvailable()) {// 如果没有网络
			final MOPTextDialog dialog = new MOPTextDialog(this);
			dialog.setTitle(getResources().getString(R.string.mop_dialog_title_network_error))
					.setContent(getResources().getString(R.string.mop_dialog_network_invalid))
					.setCancelClickListener(getResources().getString(R.string.mop_dialog_cancel), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.setConfirmClickListener(getResources().getString(R.string.mop_dialog_confirm), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					startActivity(intent);
					dialog.dismiss();
				}
			});
			dialog.show();
		} else if (account.length() == 0) {
			MOPToast.makeText(this, "请您输入用户名", Toast.LENGTH_SHORT).show();
			vuserName.requestFocus();
		} else if (password.length() == 0) {
			MOPToast.makeText(this, "请您输入密码", Toast.LENGTH_SHORT).show();
			vpassword.requestFocus();
		} else if (account.length() > 32 || password.length() > 32) {
			MOPToast.makeText(this, "请您输入合法的用户名或密码", Toast.LENGTH_SHORT).show();
			vuserName.requestFocus();
		} else
			return true;

		return false;

	}

	public Button getButton() {
		return vlogin;
	}

	public boolean getIsCancle() {
		return isCancle;
	}

	public void setIsCancle(boolean b) {
		this.isCancle = b;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back closes this screen and then exits the whole app.
		MyApplication.getInstance().exit();
	}
}
