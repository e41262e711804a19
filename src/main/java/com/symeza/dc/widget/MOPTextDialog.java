/*
 * Builds a generic alert dialog from one layout: an optional title, content and extra views, plus
 * cancel and confirm buttons whose visibility follows the listeners set on them. Every button
 * setter and setClickable ends in refreshButtons, so the button row always matches the latest
 * listeners and the clickable flag. No click ever dismisses the dialog by itself; each listener
 * must call dismiss when it should close.
 */
package com.symeza.dc.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symeza.dc.R;

/**
 * 文字对话框：标题、内容、自定义视图、取消/确定按钮。
 * 按钮的点击事件不会自动关闭对话框，由调用者决定是否dismiss；未设置点击事件的按钮不显示。
 */
public class MOPTextDialog extends Dialog {

	private TextView titleView;
	private TextView contentView;
	private LinearLayout customView;
	private View buttonLayout;
	private Button cancelButton;
	private Button confirmButton;

	/**
	 * Kept only so refreshButtons can decide visibility; a null listener means the button stays
	 * hidden.
	 */
	private View.OnClickListener cancelListener;
	private View.OnClickListener confirmListener;

	/** false时按钮不可用（如下载进度对话框） */
	private boolean clickable = true;

	public MOPTextDialog(Context context) {
		super(context, R.style.FullHeightDialog);
		initView();
	}

	/**
	 * @param cancelable 返回键是否可关闭
	 * @param canceledOnTouchOutside 点击对话框外部是否关闭
	 */
	public MOPTextDialog(Context context, boolean cancelable, boolean canceledOnTouchOutside) {
		this(context);
		setCancelable(cancelable);
		setCanceledOnTouchOutside(canceledOnTouchOutside);
	}

	private void initView() {
		setContentView(R.layout.layout_alert_dialog);
		titleView = (TextView) findViewById(R.id.alert_title);
		contentView = (TextView) findViewById(R.id.alert_content);
		customView = (LinearLayout) findViewById(R.id.alert_view);
		buttonLayout = findViewById(R.id.btn_view);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		// At this point both listeners are null, so a fresh dialog shows no buttons and no button
		// row until a listener is set.
		refreshButtons();
	}

	public MOPTextDialog setTitle(String title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
		return this;
	}

	public MOPTextDialog setContent(String content) {
		contentView.setText(content);
		contentView.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * 在内容下方加入自定义视图
	 */
	public void setView(View view) {
		// Each call appends, so two calls leave two views stacked in the container.
		customView.addView(view);
		customView.setVisibility(View.VISIBLE);
	}

	public void setView(View view, LinearLayout.LayoutParams params) {
		customView.addView(view, params);
		customView.setVisibility(View.VISIBLE);
	}

	/**
	 * Passing a null listener hides this button again on the refresh below.
	 */
	public void setConfirmClickListener(String text, View.OnClickListener listener) {
		confirmButton.setText(text);
		confirmButton.setOnClickListener(listener);
		confirmListener = listener;
		refreshButtons();
	}

	public void setCancelClickListener(String text, View.OnClickListener listener) {
		cancelButton.setText(text);
		cancelButton.setOnClickListener(listener);
		cancelListener = listener;
		refreshButtons();
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
		refreshButtons();
	}

	/**
	 * 只显示设置了点击事件的按钮；不可点击时隐藏按钮栏
	 */
	private void refreshButtons() {
		// Example: confirm listener set, cancel not, clickable true gives confirm shown and
		// enabled, cancel GONE and the row shown; after setClickable(false) all three are GONE.
		boolean cancel = clickable && cancelListener != null;
		boolean confirm = clickable && confirmListener != null;
		cancelButton.setVisibility(cancel ? View.VISIBLE : View.GONE);
		confirmButton.setVisibility(confirm ? View.VISIBLE : View.GONE);
		cancelButton.setEnabled(cancel);
		confirmButton.setEnabled(confirm);
		buttonLayout.setVisibility(cancel || confirm ? View.VISIBLE : View.GONE);
	}
}
