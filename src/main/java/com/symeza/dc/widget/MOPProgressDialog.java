/*
 * Shows a full-height waiting dialog with a spinner, and a message line only when text is given.
 */
package com.symeza.dc.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.symeza.dc.R;

/**
 * 等待对话框：转圈进度条加提示文字（无文字时只显示进度条）
 */
public class MOPProgressDialog extends Dialog {

	public MOPProgressDialog(Context context) {
		this(context, null);
	}

	public MOPProgressDialog(Context context, String message) {
		super(context, R.style.FullHeightDialog);
		setContentView(R.layout.progress_dialog);
		TextView msgView = (TextView) findViewById(R.id.progress_msg);
		// Null and "" both count as empty, so the no-message constructor leaves only the spinner;
		// GONE also frees the message's space in the layout.
		if (TextUtils.isEmpty(message)) {
			msgView.setVisibility(View.GONE);
		} else {
			msgView.setText(message);
		}
	}
}
