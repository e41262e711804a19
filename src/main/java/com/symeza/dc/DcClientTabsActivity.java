/*
 * Hosts three activity tabs in a TabActivity and keeps the bottom radio buttons, the selected tab
 * and horizontal swipes in step. A radio check or a fling sets currentTabID, and operateTabsChange
 * turns that index into a tab tag, checks the matching button, switches the tab and records the
 * tag in tabFlag. dispatchTouchEvent passes every touch to the gesture detector first, and
 * dispatchKeyEvent uses tabFlag to decide whether the back key opens an exit dialog. The order in
 * onCreate matters: the tabs must exist before initData checks the first button, because that
 * check at once selects a tab by its tag.
 */
package com.symeza.dc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.gardavex.DcAuth;
import com.symeza.dc.app.MyApplication;
import com.symeza.dc.operation.DcTabHost;

/**
 * 
 * 
 * 选项卡布局
 * 
 * 
 */

public class DcClientTabsActivity extends TabActivity implements
		OnCheckedChangeListener, OnGestureListener {

	/**
	 * Minimum horizontal fling travel in density-independent units; onFling multiplies it by
	 * density, e.g. 100 × 2.0 = 200 pixels.
	 */
	private static final int FLEEP_DISTANCE = 100;

	private DcTabHost mTabHost; // 选项卡控件

	private RadioButton dcTabRbtn01, dcTabRbtn02, dcTabRbtn03; // 选项卡按钮

	private Intent dcTabIntent01, dcTabIntent02, dcTabIntent03; // 选项卡Intent

	/**
	 * Tag of the selected tab, changed only in operateTabsChange; dispatchKeyEvent reads it to
	 * tell whether the home tab is showing.
	 */
	private String tabFlag = "dc_tab_flag_01"; // 选项卡标签

	/**
	 * Index 0–2 of the wanted tab, written by onCheckedChanged and onFling and then applied by
	 * operateTabsChange.
	 */
	private int currentTabID = 0; // 当前选项卡ID

	private GestureDetector gestureDetector; // 手势识别对象

	private float density;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dc_tabs);
		MyApplication.getInstance().addActivity(this);

		initHeight();

		initUI();

		initIntent();

		setupIntent();

		initData();

		setGestureDetector();
	}

	/**
	 * 获取屏幕密度，用于计算滑动距离
	 */
	@SuppressWarnings("deprecation")
	private void initHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// This must be set before any fling arrives, because the swipe threshold scales with it.
		density = dm.density;
	}

	/**
	 * 
	 * 
	 * 初始化控件
	 * 
	 */
	private void initUI() {

		// TabActivity looks up its tab host by android.R.id.tabhost, so the layout must give the
		// custom DcTabHost that id.
		mTabHost = (DcTabHost) findViewById(android.R.id.tabhost);

		dcTabRbtn01 = (RadioButton) findViewById(R.id.dc_tab_rbtn_01);
		dcTabRbtn02 = (RadioButton) findViewById(R.id.dc_tab_rbtn_02);
		dcTabRbtn03 = (RadioButton) findViewById(R.id.dc_tab_rbtn_03);

		dcTabRbtn01.setOnCheckedChangeListener(this);
		dcTabRbtn02.setOnCheckedChangeListener(this);
		dcTabRbtn03.setOnCheckedChangeListener(this);

	}

	/**
	 * 
	 * 
	 * 初始化Intent
	 * 
	 */
	private void initIntent() {

		dcTabIntent01 = new Intent(this, DcClientTabHomeActivity.class);
		dcTabIntent02 = new Intent(this, MessageActivity.class);
		dcTabIntent03 = new Intent(this, DcClientTabSettingActivity.class);

	}

	/**
	 * 
	 * 
	 * 配置Intent
	 * 
	 */
	private void setupIntent() {

		// These tags must match the ones operateTabsChange selects by, and the tabs get indexes
		// 0–2 in this order, which onFling's index arithmetic relies on.
		mTabHost.addTab(buildTabSpec("dc_tab_flag_01",
				R.string.dc_tab_name_01, dcTabIntent01));
		mTabHost.addTab(buildTabSpec("dc_tab_flag_02",
				R.string.dc_tab_name_04, dcTabIntent02));
		mTabHost.addTab(buildTabSpec("dc_tab_flag_03",
				R.string.dc_tab_name_05, dcTabIntent03));
	}

	/**
	 * 
	 * 
	 * 构造tab
	 * 
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel,
			final Intent content) {
		// Each tab's content intent gets FLAG_ACTIVITY_CLEAR_TOP added to it here.
		return mTabHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel))
				.setContent(
						content.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * 
	 * 
	 * 初始化操数据
	 * 
	 */
	private void initData() {

		// Checking the first button fires onCheckedChanged, which sets index 0 and selects the
		// first tab.
		dcTabRbtn01.setChecked(true);

	}

	/**
	 * 
	 * 
	 * 操作tab切换
	 * 
	 */
	private void operateTabsChange() {

		// setChecked re-enters onCheckedChanged only when the button was not already checked. That
		// call sets the same index and runs this switch again, where setChecked no longer changes
		// anything, so the recursion stops after one level.
		switch (currentTabID) {
		case 0: // 第一个页面

			tabFlag = "dc_tab_flag_01";
			dcTabRbtn01.setChecked(true);
			mTabHost.setCurrentTabByTag(tabFlag);
			break;

		case 1: // 第2个页面

			tabFlag = "dc_tab_flag_02";
			dcTabRbtn02.setChecked(true);
			mTabHost.setCurrentTabByTag(tabFlag);
			break;

		case 2: // 第3个页面

			tabFlag = "dc_tab_flag_03";
			dcTabRbtn03.setChecked(true);
			mTabHost.setCurrentTabByTag(tabFlag);
			break;

		default:
			break;
		}
	}

	private void setGestureDetector() {

		gestureDetector = new GestureDetector(this);

		new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Unchecked events are ignored, so only the button being selected moves the tab.
		if (isChecked) {

			Log.i("cmd",
					buttonView.getText() + ":" + buttonView.getId() + "");

			switch (buttonView.getId()) {
			case R.id.dc_tab_rbtn_01: // 我的龙运维
				currentTabID = 0;
				break;

			case R.id.dc_tab_rbtn_02: // 消息中心
				currentTabID = 1;
				break;

			case R.id.dc_tab_rbtn_03: // 设置
				currentTabID = 2;
				break;

			default:
				break;
			}

			operateTabsChange();
		}
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {

        // A true result here comes from a fling that switched tabs. The event is then turned into
        // ACTION_CANCEL so child views drop their current touch instead of treating the release as
        // a tap, and either way it is still passed on.
        if (gestureDetector.onTouchEvent(ev)) {                    
        	ev.setAction(MotionEvent.ACTION_CANCEL);
            return super.dispatchTouchEvent(ev);
        }
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// 向右和向左滑动
		boolean leftOrRight = false;

		if (e1 != null && e2 != null) {

			// e1 is the press and e2 the release, so a negative difference means the finger moved
			// right. For example, with density 2.0, a press at 300 and a release at 550 give -250
			// ≤ -200, so the previous tab is selected.
			if (e1.getX() - e2.getX() <= -FLEEP_DISTANCE * density) { // 向右

				currentTabID = mTabHost.getCurrentTab() - 1;

				// Wraps around: stepping back from index 0 gives -1, which becomes the last tab,
				// 2.
				if (currentTabID < 0) {
					currentTabID = mTabHost.getTabCount() - 1;
				}

				leftOrRight = true;

			} else if (e1.getX() - e2.getX() >= FLEEP_DISTANCE * density) {// 向左

				currentTabID = mTabHost.getCurrentTab() + 1;

				// Stepping forward past the last tab, e.g. from 2 to 3, wraps to 0.
				if (currentTabID >= mTabHost.getTabCount()) {
					currentTabID = 0;
				}

				leftOrRight = true;

			}

			if (leftOrRight) {
				operateTabsChange();
			}

		}

		// A true result only when a tab changed is what makes dispatchTouchEvent cancel the event.
		return leftOrRight;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * 监听返回键，弹出框提示是否退出
	 * @param event
	 * @return
	 */
    @SuppressWarnings("deprecation")
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On the home tab, if that activity's isDispalyTabClose flag is set, keys go straight to
		// normal dispatch and the exit dialog is skipped; the cast requires this tab's current
		// activity to be a DcClientTabHomeActivity.
		if(tabFlag.equals("dc_tab_flag_01")){
			DcClientTabHomeActivity homeActivity=(DcClientTabHomeActivity)getCurrentActivity();
			if(homeActivity.isDispalyTabClose){
				return super.dispatchKeyEvent(event);
			}
			
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Returning false without calling super keeps the back press from its default
			// handling, so the activity stays open and only the dialog's buttons act.
			Dialog alertDialog = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.btn_star)
			.setTitle("温馨提示")
			.setMessage("您是否要退出翼运维？")
			.setPositiveButton("退出",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							// The negated current time is stored under LAST_OPT_TIME before the
							// user token is logged out and the app is closed through
							// MyApplication.
							getSharedPreferences("dcloud", Context.MODE_PRIVATE)
							.edit()
							.putLong("LAST_OPT_TIME",-System.currentTimeMillis()).commit();
							// 退出登陆
							DcAuth.logOutUserToken();
							MyApplication.getInstance().exit();
						}
					}).setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					}).setNeutralButton("隐藏",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							// "隐藏" opens the launcher's home screen and leaves this app in the
							// background without exiting.
							Intent home = new Intent(Intent.ACTION_MAIN);
							home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							home.addCategory(Intent.CATEGORY_HOME);
							startActivity(home);
						}
					}).create();
			alertDialog.show();
			return false;
		}  
		return super.dispatchKeyEvent(event);
	
	}
}
