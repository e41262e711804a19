/*
 * Lets the user pick a system, a status and a begin and end date-time for a message query.
 * onCreate wires the screen in a fixed order. Views are looked up first. The date and time buttons
 * then get listeners that open managed dialogs by id, and the two spinners are filled from
 * parallel label and id arrays. The dialogs write formatted text into search_begin and
 * search_finish and share the _year to _minute fields as their starting values. The spinner
 * listeners copy the chosen id into systemId and statusId, and initConfirmQuery packs both texts
 * and both ids into queryBundle when the button is clicked.
 */
package com.symeza.dc;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.symeza.dc.app.MyApplication;

import java.util.Calendar;

public class DcClientMessageSetting extends Activity {

	private ImageView imageBack;

	private ImageView imageTo;

	private TextView navigationView;
	
	/**
	 * Parallel to systemStrId: label i in the spinner maps to id i, so both arrays must keep the
	 * same length and order or onItemSelected reads the wrong id or goes out of bounds.
	 */
	private String[] systemStr;
	
	private String[] systemStrId;
	
	/**
	 * Parallel to statusStrId in the same way as the system arrays.
	 */
	private String[] statusStr;
	
	private String[] statusStrId;
	
	private Calendar calendar;
	
	/**
	 * Picker state shared by both date dialogs and both time dialogs; _month is zero-based as in
	 * Calendar, and _hour uses the 24-hour HOUR_OF_DAY value.
	 */
	private int _year;

	private int _month;

	private int _day;

	private int _hour;

	private int _minute;
	
	private Spinner spinner_system;

	private Spinner spinner_status;

	private EditText search_begin;

	private EditText search_finish;

	private Button date1;

	private Button date2;

	private Button time1;

	private Button time2;

	private Button button;
	
	private Bundle queryBundle;
	
	private String systemId;
	
	private String statusId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dc_tab_message_setting);
		// 添加到活动栈实例中.
		MyApplication.getInstance().addActivity(this);
		// The order matters: initTitle must run before initListener, which attaches a listener to
		// imageBack, and initUI before initTime, which uses the date and time buttons; otherwise
		// these fields are still null.
		this.initTitle();
		this.initUI();
		this.initTime();
		this.initData();
		this.initListener();
	}

	private void initUI() {
		spinner_system = (Spinner) findViewById(R.id.spinner_system);
		spinner_status = (Spinner) findViewById(R.id.spinner_status);
		search_begin = (EditText) findViewById(R.id.search_begin);
		search_finish = (EditText) findViewById(R.id.search_finish);
		date1 = (Button) findViewById(R.id.date1);
		date2 = (Button) findViewById(R.id.date2);
		time1 = (Button) findViewById(R.id.time1);
		time2 = (Button) findViewById(R.id.time2);
		button = (Button) findViewById(R.id.button);
		spinner_system.setPrompt("系统选择");
		spinner_status.setPrompt("状态选择");
	}

	private void initTime() {
		calendar = Calendar.getInstance();
		_year = calendar.get(Calendar.YEAR);
		_month = calendar.get(Calendar.MONTH);
		_day = calendar.get(Calendar.DAY_OF_MONTH);
		
		_hour = calendar.get(Calendar.HOUR_OF_DAY);
		_minute = calendar.get(Calendar.MINUTE);
		
		// The ids passed to showDialog select the case in onCreateDialog: 0 is the begin date, 1
		// the begin time, 2 the end date and 3 (the default case) the end time.
		date1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(0);
			}
		});
		
		time1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(1);
			}
		});	
		
		date2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(2);
			}
		});
		
		
		
		time2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(3);
			}
		});	
		
		
		// setOnClickListener makes a view clickable, so the time buttons can only be disabled
		// after their listeners are attached; they stay off until the matching date is chosen, so
		// the field already holds a date when a time is added.
		time1.setClickable(false);
		time2.setClickable(false);
	}

	/**
	 * With managed dialogs this runs once per id and later showDialog calls reuse the dialog, so
	 * each picker starts from the shared fields as they were when it was first opened.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = new DatePickerDialog(this, new OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					_year = year;
					_month = monthOfYear;
					_day = dayOfMonth;
					// One is added because the month is zero-based, and month and day are padded
					// to two digits; monthOfYear 2 and dayOfMonth 5 give "-03-05" after the year.
					search_begin.setText(_year + "-"+(_month + 1 < 10 ? "0"+(_month + 1) : (_month + 1)) + "-" + (_day < 10 ? "0"+_day : _day));
					time1.setClickable(true);
				}
			}, _year, _month, _day);
			break;
		case 1:
			dialog = new TimePickerDialog(this, new OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					_hour = hourOfDay;
					_minute = minute;
					// Only the text before the first space is kept, so picking a time again
					// replaces the earlier time instead of appending; hour 9 and minute 5 give
					// "date 09:05:00".
					String[] datetime = search_begin.getText().toString().split(" ");
					search_begin.setText(datetime[0]+" "+(_hour < 10 ? "0"+_hour:_hour) + ":" + (_minute < 10 ? "0"+_minute : _minute) + ":00");
				}
			}, _hour, _minute, true);
			break;
		case 2:
			dialog = new DatePickerDialog(this, new OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					_year = year;
					_month = monthOfYear;
					_day = dayOfMonth;
					search_finish.setText(_year + "-"+(_month + 1 < 10 ? "0"+(_month + 1) : (_month + 1)) + "-" + (_day < 10 ? "0"+_day : _day));
					time2.setClickable(true);
				}
			}, _year, _month, _day);
			break;
		// Covers id 3 and any other id, so the end-time dialog is the fallback.
		default:
			dialog = new TimePickerDialog(this, new OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					_hour = hourOfDay;
					_minute = minute;
					String[] datetime = search_finish.getText().toString().split(" ");
					search_finish.setText(datetime[0]+" "+(_hour < 10 ? "0"+_hour:_hour) + ":" + (_minute < 10 ? "0"+_minute : _minute) + ":00");
				}
			}, _hour,_minute,true);
			break;
		}
		return dialog;
	}
	
	
	// 初始化系统、状态下拉框数据.

	private void initData() {
		systemStr = new String[] { "查询全部", "示例公司报表分析", "示例公司激活开通", "龙云服务" };
		systemStrId = new String[]{"0","1","2","3"};
		statusStr = new String[] { "查询全部", "未读", "已读", "回复", "完成" };
		statusStrId = new String[]{"0","1","2","3","4"};
		ArrayAdapter<String> adapter_system = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, systemStr);
		ArrayAdapter<String> adapter_status = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, statusStr);
		adapter_system
				.setDropDownViewResource(R.layout.dc_tab_message_setting_spinner);
		adapter_status
				.setDropDownViewResource(R.layout.dc_tab_message_setting_spinner);
		spinner_system.setAdapter(adapter_system);
		spinner_status.setAdapter(adapter_status);
	}

	private void initListener() {

		spinner_system
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// position indexes the id array; a Spinner also reports its initial
						// selection, so systemId becomes "0" before the user touches it.
						systemId = systemStrId[position];
						System.out.println("系统您选择的是："+systemStr[position]);
						parent.setVisibility(android.view.View.VISIBLE);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						System.out.println("系统您选择的是：none");
					}
				});

		spinner_status
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Same mapping for the status spinner, from position to statusStrId.
						statusId = statusStrId[position];
						System.out.println("状态您选择的是："+statusStr[position]);
						parent.setVisibility(android.view.View.VISIBLE);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						System.out.println("状态您选择的是：none");
					}
				});
			
		imageBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	// 初始化标题头.
	private void initTitle() {
		imageBack = (ImageView) findViewById(R.id.nav_imgBtn_back);
		imageTo = (ImageView) findViewById(R.id.nav_imgBtn_to);
		navigationView = (TextView) findViewById(R.id.navigationView);
		imageBack.setImageResource(R.drawable.bt_nav_back_blue_all);
		imageBack.setClickable(true);
		// Resource id 0 clears the forward icon, leaving only the back arrow.
		imageTo.setImageResource(0);
		navigationView.setText(R.string.dragon_message_detail);
	}
	// 确认查询.
	@SuppressWarnings("unused")
	private void initConfirmQuery(){
		// queryBundle collects the query under the keys START_TIME, END_TIME, AREA_ID and
		// NE_ORDER_STATE; the two ids are null if no spinner selection has been reported yet.
		queryBundle = new Bundle();
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String begValue = String.valueOf(search_begin.getText());
				String finValue = String.valueOf(search_finish.getText());
				queryBundle.putString("START_TIME", begValue);
				queryBundle.putString("END_TIME", finValue);
				queryBundle.putString("AREA_ID", systemId);
				queryBundle.putString("NE_ORDER_STATE", statusId);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {						
					@Override
					public void run() {
					}
				}, 100);
			}
		});
	}
}
