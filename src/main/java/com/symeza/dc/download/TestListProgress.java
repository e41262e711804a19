/*
 * Activity that lists download tasks held by DownloadService and reflects their live progress. The
 * service is bound once per process through a static ServiceConnection, which stores the
 * IGetProcess binder. Each resume, after a 500 ms delay, the rows are reloaded from getProcessList
 * and a receiver for the "android.intent.action.test" broadcast is registered. The receiver passes
 * the broadcast extras to MyHandler, which finds a row's progress bar and status by view tags
 * built from the task id and updates them. Tapping a row toggles its action panel, and the panel's
 * buttons pause, resume, delete or install through the binder.
 */
package com.symeza.dc.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symeza.dc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestListProgress extends Activity {
	private ListView progressList = null;
	/**
	 * Rows from the service; each map holds id, title, current (0-100), status and ispause, which
	 * is a drawable resource id.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private MyAdapet myAdapet;
	/**
	 * Static, so it is shared by every instance; it is null until onServiceConnected runs, and
	 * initList does nothing while it is null.
	 */
	private static IGetProcess downloadServiceBinder = null;
	private MyReceiver receiver;
	/**
	 * Static, so the service is bound only once per process. Binding goes through the application
	 * context, so the binding is not tied to this activity.
	 */
	private static boolean firstBind = true;
	private MyHandler myHandler;
	private ImageView back;
	private TextView title;
	/**
	 * One record is appended per getView call, so an id can appear many times; the handler uses
	 * the first match.
	 */
	List<Map<String, Object>> barlist = new ArrayList<Map<String, Object>>();
	private Animation slideInRight;
	private Animation slideOutRight;
	/**
	 * The open panel and its task id; the id lets getView reopen the panel after a row view is
	 * recycled.
	 */
	private LinearLayout currentL = null;
	private String currentId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_main);
		myHandler = new MyHandler();
		findView();
		addListerner();
		initClick();
		bindservice();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the binder is still null when this runs, the list stays empty until the next resume.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				initList();
				initReciver();
			}
		}, 500);

	}

	private void initClick() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void findView() {
		slideInRight = AnimationUtils.loadAnimation(this,
				R.anim.dc_translate_slide_right_in);
		slideInRight.setInterpolator(AnimationUtils.loadInterpolator(this,
				android.R.anim.anticipate_overshoot_interpolator));

		slideOutRight = AnimationUtils.loadAnimation(this,
				R.anim.dc_translate_slide_right_out);
		slideOutRight.setInterpolator(AnimationUtils.loadInterpolator(this,
				android.R.anim.anticipate_overshoot_interpolator));

		progressList = (ListView) findViewById(R.id.list_progress);
		title = (TextView) findViewById(R.id.top_opinion_title);
		back = (ImageView) findViewById(R.id.top_btn_left);
		title.setText(R.string.dragon_download);
	}

	private void addListerner() {
		progressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				LinearLayout l = (LinearLayout) view
						.findViewById(R.id.linearLayout2);
				// Opening a row hides the previously open one at once; closing plays the slide-out
				// and hides the row when it ends.
				if (l.getVisibility() == LinearLayout.GONE) {
					// Only one panel stays open: the previous one is hidden at once, with no
					// animation.
					if (currentL != null) {
						currentId = null;
						currentL.setVisibility(LinearLayout.GONE);
					}
					currentL = l;
					currentId = list.get(position).get("id").toString();
					l.startAnimation(slideInRight);
					l.setVisibility(LinearLayout.VISIBLE);
				} else {
					// The shared slide-out animation gets a new listener on each close, so the
					// panel hidden when it ends is the one just tapped.
					slideOutRight
							.setAnimationListener(new MyAnimationListener(l,
									"gone"));
					l.startAnimation(slideOutRight);
					currentL = null;
					currentId = null;
				}
			}
		});
	}

	private void bindservice() {
		if (firstBind) {
			bindDownloadService();
			firstBind = false;
		}
	}

	public void initReciver() {
		// onResume calls this every time, so the null check keeps the receiver registered once.
		if (receiver == null) {
			receiver = new MyReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.test");
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	private void bindDownloadService() {
		getApplicationContext().bindService(
				new Intent(TestListProgress.this, DownloadService.class),
				connection, Context.BIND_AUTO_CREATE);
	}

	private void initList() {
		if (downloadServiceBinder != null) {
			// Replaces the rows with whatever the service returns; an existing adapter is pointed
			// at the new list and redrawn.
			list = downloadServiceBinder.getProcessList();
			if (myAdapet == null) {
				myAdapet = new MyAdapet(this, list);
				progressList.setAdapter(myAdapet);
			} else {
				myAdapet.list = list;
				myAdapet.notifyDataSetChanged();
			}
		}
	}

	static ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			downloadServiceBinder = (IGetProcess) service;

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			downloadServiceBinder = null;
		}

	};

	class MyAdapet extends BaseAdapter {

		LayoutInflater infl = null;
		List<Map<String, Object>> list;

		public MyAdapet(Context context, List<Map<String, Object>> list) {
			infl = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			this.list = list;

		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * Row ids are simply positions.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = infl.inflate(R.layout.download_list_layout, null);

				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.progress1);
				holder.text = (TextView) convertView.findViewById(R.id.textview1);
				holder.status = (TextView) convertView
						.findViewById(R.id.textview2);
				holder.pause = (ImageView) convertView.findViewById(R.id.pause);
				holder.delete = (ImageView) convertView
						.findViewById(R.id.delete);
				holder.liner = (LinearLayout) convertView
						.findViewById(R.id.linearLayout2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(list.get(position).get("title").toString());
			holder.progressBar.setProgress((Integer) list.get(position).get(
					"current"));
			holder.status.setText(list.get(position).get("status").toString());
			// ispause stores a drawable resource id, which becomes the button background.
			holder.pause.setBackgroundResource(Integer.parseInt(list
					.get(position).get("ispause").toString()));
			holder.pause.setClickable(true);
			// A finished task's button installs; otherwise it toggles pause and resume.
			if ((Integer) list.get(position).get("current") >= 100)
				holder.pause.setOnClickListener(new installOnClickListener(Integer.valueOf(list
						.get(position).get("id").toString())));
			else
				holder.pause.setOnClickListener(new MyOnClickListener(position,
						holder.pause, holder.status));

			holder.delete.setClickable(true);
			holder.delete.setOnClickListener(new deleteOnClickListener(position));

			// Tags carry the task id, so MyHandler can find a row's views by id whatever position
			// the row has.
			holder.progressBar.setTag("progress"
					+ list.get(position).get("id"));
			holder.status.setTag("status" + list.get(position).get("id"));
			holder.pause.setTag("pause" + list.get(position).get("id"));
			setToBarlist(position);
			// Restores the open panel when the view for the selected task is rebound, and hides it
			// on any other row.
			if (currentId != null
					&& currentId.equals(list.get(position).get("id")
							.toString())) {
				holder.liner.setVisibility(View.VISIBLE);
				currentL = holder.liner;
			} else {
				holder.liner.setVisibility(View.GONE);
			}

			return convertView;
		}

		private void setToBarlist(int pos) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", list.get(pos).get("id"));
			map.put("bar", "progress" + list.get(pos).get("id"));
			map.put("status", "status" + list.get(pos).get("id"));
			map.put("pause", "pause" + list.get(pos).get("id"));
			barlist.add(map);

		}

	}

	public class MyOnClickListener implements View.OnClickListener {

		/**
		 * A new listener is created on each getView, so flag (true: next click pauses) is taken
		 * from the row's ispause whenever the row is rebound.
		 */
		private boolean flag;
		private int pos;
		private ImageView pause;
		private TextView status;

		public MyOnClickListener(int _pos, ImageView _pause, TextView _status) {
			pos = _pos;
			// True unless the row's icon is the suspend drawable, i.e. the next click pauses the
			// task.
			flag = (Integer) list.get(_pos).get("ispause") != R.drawable.soft_list_suspend_pressed;
			pause = _pause;
			status = _status;
		}

		@Override
		public void onClick(View v) {

			if (flag) {
				pause.setBackgroundResource(R.drawable.soft_list_suspend_pressed);
				status.setText("已暂停");
				downloadServiceBinder.pauseThread(Integer.parseInt(list.get(
						pos).get("id").toString()));
				// Writes the state back into the row map so later rebinds show the same icon and
				// flag.
				list.get(pos).put("ispause",
						R.drawable.soft_list_suspend_pressed);
				flag = false;
			} else {
				pause.setBackgroundResource(R.drawable.soft_list_continue_pressed);
				status.setText("下载中");
				downloadServiceBinder.restartThread(Integer.parseInt(list.get(
						pos).get("id").toString()));
				list.get(pos).put("ispause",
						R.drawable.soft_list_continue_pressed);
				flag = true;
			}
		}

	}

	public final class ViewHolder {
		public TextView text;
		public TextView status;
		public ImageView pause;
		public ImageView delete;
		public ProgressBar progressBar;
		public LinearLayout liner;
	}

	public class MyReceiver extends BroadcastReceiver {

		/**
		 * When false, broadcasts are dropped instead of forwarded.
		 */
		private boolean isSend = true;

		public MyReceiver() {
			System.out.println("MyReceiver");
		}

		public void setIsSend(boolean b) {
			isSend = b;
		}

		public boolean getIsSend() {
			return isSend;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			if (isSend) {
				Bundle bundle = intent.getExtras();
				// The handler ignores what; it only reads the id and current extras.
				Message message = new Message();
				message.setData(bundle);
				message.what = 1;
				myHandler.sendMessage(message);
			} else {
				System.out.println("广播停止发送消息");
			}
		}
	}

	class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// The id arrives as a long and is narrowed to int to match the ids in barlist.
			int id = (int) bundle.getLong("id");
			int currentPos = bundle.getInt("current");
			for (int i = 0; i < barlist.size(); i++) {
				if (Integer.parseInt(barlist.get(i).get("id").toString()) == id) {
					Map<String, Object> currentmap = barlist.get(i);

					ProgressBar bar = (ProgressBar) progressList
							.findViewWithTag(currentmap.get("bar").toString());
					TextView status = (TextView) progressList
							.findViewWithTag(currentmap.get("status").toString());
					// findViewWithTag searches only the views the ListView currently holds, so
					// rows off screen are skipped.
					if (bar != null && status != null) {
						bar.setProgress(currentPos);
						// Progress 100 or more marks the task finished and switches its button to
						// install.
						if (currentPos >= 100) {
							status.setText("已完成");
							ImageView pause = (ImageView) progressList
									.findViewWithTag(currentmap.get("pause")
											.toString());
							pause.setBackgroundResource(R.drawable.soft_list_install_pressed);
							pause.setOnClickListener(new installOnClickListener(
									id));
						}
					}
					break;
				}
			}

		}
	}

	public class deleteOnClickListener implements View.OnClickListener {

		private int pos;

		public deleteOnClickListener(int _pos) {
			pos = _pos;
		}

		@Override
		public void onClick(View v) {
			// Stops the task in the service, drops the row, then reloads the rows from the
			// service.
			downloadServiceBinder.stopThread(Integer.parseInt(list.get(pos)
					.get("id").toString()));
			list.remove(pos);
			initList();
		}

	}

	public class MyAnimationListener implements Animation.AnimationListener {
		LinearLayout linearLayout = null;
		String flag;

		public MyAnimationListener(LinearLayout l, String _flag) {
			linearLayout = l;
			flag = _flag;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// Any flag other than "gone" leaves the panel visible.
			if (flag.equals("gone")) {
				linearLayout.setVisibility(LinearLayout.GONE);
			} else {
				linearLayout.setVisibility(LinearLayout.VISIBLE);
			}
		}
	}

	public class installOnClickListener implements View.OnClickListener {

		private int id;
		public installOnClickListener(int id){
			this.id = id;
		}
		@Override
		public void onClick(View v) {
			// The service returns the downloaded file's path. ACTION_VIEW with the APK MIME type
			// hands the file to the system package installer.
			String fileName = downloadServiceBinder.getFilePath(id);
			
			Intent intent = new Intent(Intent.ACTION_VIEW);   
			intent.setDataAndType(Uri.fromFile(new File(fileName)),   
					"application/vnd.android.package-archive");   
			startActivity(intent);      
		}
		
	}

}
