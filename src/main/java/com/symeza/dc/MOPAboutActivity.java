/*
 * About screen: it shows a fixed title and the version text, and the back image closes it. The
 * Umeng analytics agent is told of each resume and pause.
 */
package com.symeza.dc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class MOPAboutActivity extends Activity {
	private TextView version, opinionTitle;
	private ImageView btnLeft;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mop_about);
		
		initUI();
		
		initData();
		
		initListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below so the agent can measure time spent on this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void initUI() {
		btnLeft=(ImageView) findViewById(R.id.top_btn_left);
		opinionTitle=(TextView) findViewById(R.id.top_opinion_title);
		version=(TextView) findViewById(R.id.mop_about_version);
	}
	
	public void initData() {
		opinionTitle.setText("关于");
		// The displayed version is a fixed app-name literal followed by the mop_about_version
		// string resource.
		version.setText("掌上运维"+getResources().getString(R.string.mop_about_version));
	}
	
	public void initListener() {
		btnLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MOPAboutActivity.this.finish();
            }
		});
	}
}
