/*
 * Shows the page from the "notice_url" extra in a WebView with JavaScript enabled. The title is
 * set from the "flag" extra: "notice" or "version" set their own title, and any other value keeps
 * the layout default. A progress dialog is shown when each page starts and dismissed when it
 * finishes. The back key steps back through web history before it closes the activity, and
 * analytics are told of pause and resume.
 */
package com.symeza.dc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.symeza.dc.widget.MOPProgressDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * WebView
 */
public class WebViewActivity extends Activity {
	
	private ImageView btnLeft;
	private TextView opinionTitle;
	
	private WebView m_webView;
	private MOPProgressDialog loadingBar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		// Must run before initListener and showNoticeViaWeb, which use the views it looks up.
		initUI();
		initListener();
		Intent intent = this.getIntent();
		if (intent != null) {
			String nUrl = intent.getStringExtra("notice_url");
			String flag = intent.getStringExtra("flag");
			// With no "flag" extra, neither branch runs and the title stays as the layout sets it.
			if ("notice".equals(flag))
				opinionTitle.setText("公告详情");
			else if ("version".equals(flag)) {
				opinionTitle.setText("历史版本");
			}
			showNoticeViaWeb(nUrl);
		}
	}
	
	
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initUI() {
		btnLeft = (ImageView) this.findViewById(R.id.top_btn_left);
		opinionTitle = (TextView) findViewById(R.id.top_opinion_title);
		
		loadingBar = new MOPProgressDialog(this, this.getResources().getString(R.string.process_load_webview));	
		
		m_webView = (WebView) findViewById(R.id.webview);
		m_webView.getSettings().setJavaScriptEnabled(true);
		m_webView.setScrollbarFadingEnabled(true);
		m_webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	}

	/** 初始化监听 */
	public void initListener() {
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WebViewActivity.this.finish();
			}
		});
	}
	
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void showNoticeViaWeb(String url) {
		
		
		// History is cleared before the load, so the back key cannot return to pages from an
		// earlier load.
		m_webView.clearHistory();
		m_webView.loadUrl(url);
		WebViewClient wvClient = new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loadingBar.dismiss();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Every page start, including redirects and link clicks, shows the dialog again.
				// Each one is dismissed in onPageFinished.
				loadingBar.show();
			}
			
			
			
		};
		m_webView.setWebViewClient(wvClient);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves within the WebView while it has history and closes the activity once the
		// history is empty. Other keys go to the default handling. The method returns true
		// whenever it consumed the back key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& m_webView.canGoBack()) {
			m_webView.goBack();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			WebViewActivity.this.finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
