/*
 * Lists message threads from the local database, with system messages grouped by application first
 * and user messages after, and opens a detail screen for a tapped row. onResume rebuilds mData
 * through getData and installs a new MyAdapter each time the screen comes to the front, so rows
 * are read from the database again each time. getData looks up each application's launcher label
 * and icon through getSysInfo and falls back to the app id and a default icon. The compose button
 * in the title bar opens MessageWriteActivity.
 */
package com.symeza.dc;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardavex.database.DcSqlFactory;
import com.gardavex.util.DatabaseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageActivity extends ListActivity {

	private TextView navigationView; // title view

	private ImageView imageBack, imageTo;
	private Bundle bundle;

	/**
	 * Static, so all instances share it; getSysInfo sets it on first use. getData reads it only
	 * after getSysInfo has returned a match, so it is set by then.
	 */
	private static PackageManager pManager;

	/**
	 * One map per row, keyed id, appId, userName, title, img, isRead, date and isSystem. A list
	 * position equals the index here.
	 */
	private List<Map<String, Object>> mData;
	private MyAdapter adapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_main);
		initTiTile();

	}

	@Override
	protected void onResume() {
		super.onResume();
		mData = getData();
		adapter = new MyAdapter(this);
		setListAdapter(adapter);
	}

	/**
	 * List Title
	 */
	private void initTiTile() {
		imageBack = (ImageView) findViewById(R.id.nav_imgBtn_back);
		imageTo = (ImageView) findViewById(R.id.nav_imgBtn_to);
		navigationView = (TextView) findViewById(R.id.navigationView);
		imageBack.setImageResource(R.drawable.home_message);
		imageTo.setImageResource(R.drawable.conversation_writesms);
		imageTo.setClickable(true);

		navigationView.setText(R.string.dragon_message);
		initClick();
	}

	/**
	 * initail click
	 */
	private void initClick() {

		imageTo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(MessageActivity.this,
						MessageWriteActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * initail Data
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<Map<String, String>> usrList = new ArrayList<Map<String, String>>();
		List<Map<String, String>> sysList = new ArrayList<Map<String, String>>();
		// Each returned row is a string map. The keys read below are appId, userName, total,
		// isRead and rcvTime, plus userId for user rows.
		usrList = DatabaseUtil
				.find(DcSqlFactory
						.getSql("dc_sql_select_dc_e_msg_by_user_id"));
		sysList = DatabaseUtil
				.find(DcSqlFactory
						.getSql("dc_sql_select_dc_e_msg_by_application_id"));
		// System rows are added first, so they head the list; their id is the app id.
		for (Map<String, String> sysmap : sysList) {
			Map<String, Object> map = new HashMap<String, Object>();
			ResolveInfo ri = getSysInfo(sysmap.get("appId"));
			map.put("id", sysmap.get("appId"));
			map.put("appId", sysmap.get("appId"));
			map.put("userName", sysmap.get("userName"));
			if (ri != null) {
				// The title is the label plus the count: label Mail with total 3 gives Mail(3). A
				// missing total prints as (null) through string concatenation.
				map.put("title", ri.loadLabel(pManager).toString() + "("
						+ sysmap.get("total") + ")");
				map.put("img", ri.activityInfo.loadIcon(pManager));
			} else {
				map.put("title",
						sysmap.get("appId") + "("
								+ sysmap.get("total") + ")");
				map.put("img", this.getResources().getDrawable(
						R.drawable.home_message));
			}

			map.put("isRead", sysmap.get("isRead"));
			map.put("date", sysmap.get("rcvTime"));
			map.put("isSystem", "Y");
			list.add(map);
		}

		// User rows use userId as their id and always get the default icon.
		for (Map<String, String> usrmap : usrList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", usrmap.get("userId"));
			map.put("appId", usrmap.get("appId"));
			map.put("userName", usrmap.get("userName"));
			map.put("title",
					usrmap.get("userName") + "("
							+ usrmap.get("total") + ")");
			map.put("img", this.getResources().getDrawable(
					R.drawable.home_message));
			map.put("isRead", usrmap.get("isRead"));
			map.put("date", usrmap.get("rcvTime"));
			map.put("isSystem", "N");
			list.add(map);
		}
		return list;
	}

	private ResolveInfo getSysInfo(String packageName) {
		if (pManager == null) {
			pManager = getPackageManager();
		}
		List<ResolveInfo> apps = null;
		// Resolves the package's MAIN/LAUNCHER activities; the first match supplies the label and
		// the icon.
		Intent resolveIntent = new Intent("android.intent.action.MAIN", null);
		resolveIntent.addCategory("android.intent.category.LAUNCHER");
		resolveIntent.setPackage(packageName);
		apps = pManager.queryIntentActivities(resolveIntent, 0);
		// no launcher activity for the package yields null
		return apps.isEmpty() ? null : apps.iterator().next();
	}

	/**
	 * List-Listener
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes mData directly, because the adapter's count and rows come from that
		// same list.
		Map<String, Object> map = mData.get(position);

		bundle = new Bundle();
		// Detail screens get this bundle under the extra b. id is the user id or the app id, and
		// userName is added only for user threads.
		bundle.putString("id", map.get("id").toString());

		if (map.get("isSystem").toString().equals("N")) {
			Intent intent = new Intent(this, ListMessageDetailActivity.class);
			bundle.putString("system", "N");
			bundle.putString("userName", map.get("userName").toString());
			intent.putExtra("b", bundle);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, ListMessageDetailsysActivity.class);
			bundle.putString("system", "Y");
			intent.putExtra("b", bundle);
			startActivity(intent);
		}
	}

	public void showInfo(int pos) {
	}

	/**
	 * Row views read directly from the activity's mData by position.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public Object getItemAtPosition(int position) {
			return null;
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Recycles convertView: a new row is inflated once and its child views are stored in a
		 * ViewHolder tag, and later reuse reads them back from the tag instead of looking them up
		 * again.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.message_listview, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.info = (TextView) convertView.findViewById(R.id.info);
				holder.isread = (TextView) convertView
						.findViewById(R.id.isread);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The icon is set as the background, taken from the img entry built in getData.
			holder.img.setBackgroundDrawable((Drawable) mData.get(position)
					.get("img"));
			holder.title.setText((String) mData.get(position).get("title"));
			holder.info.setText((String) mData.get(position).get("date"));
			return convertView;
		}
	}

	/**
	 * Holds the child views of one inflated row so that getView looks them up only once.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView info;
		public TextView isread;
	}

}
