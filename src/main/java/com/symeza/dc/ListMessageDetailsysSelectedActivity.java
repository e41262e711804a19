/*
 * Multi-select screen over the same message history: each stored message is listed with a
 * checkbox, and the checked ones can be deleted from dc_e_msg. Each row is a mutable map whose
 * "check" value, "Y" or "N", is the only selection state. Checkbox clicks, the select-all button
 * and the delete button all read or write that value. checkState then recomputes the delete
 * button's enabled state and the select-all label from it. Data is loaded in onCreate and reloaded
 * after each delete; finishing returns to the detail screen, which reloads on resume.
 */
package com.symeza.dc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardavex.database.DcSqlFactory;
import com.gardavex.util.DatabaseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListMessageDetailsysSelectedActivity extends Activity {

	private TextView navigationView;
	private ImageView imageBack;
	private ImageView imageTo;
	private ListView talkView;
	private Button delete;
	private Button finish;
	private Button all;
	private String userId;
	private String userName;
	/**
	 * Static and lazily filled by getSysInfo, the same way as on the detail screen.
	 */
	private static PackageManager pManager;
	/**
	 * Each row map holds id, date, message, check, name, flag and layout.
	 */
	private ArrayList<Map<String, Object>> list = null;
	private DetailAdapter adapter;

	private Bundle bundle;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_message_detail_sys_selected);
		initIntent();
		initTiTile();
		initUI();
		initClick();
		// initData runs last and creates the adapter; the click listeners only reach the adapter
		// when clicked, so it exists by then.
		initData();
	}

	private void initIntent() {
		// This screen can only be opened with a "b" bundle extra carrying "id".
		bundle = this.getIntent().getBundleExtra("b");
		userId = bundle.getString("id");
		userName = bundle.getString("userName");
	}

	private void initTiTile() {
		imageBack = (ImageView) this.findViewById(R.id.nav_imgBtn_back);
		imageTo = (ImageView) this.findViewById(R.id.nav_imgBtn_to);
		navigationView = (TextView) this.findViewById(R.id.navigationView);
		imageBack.setImageResource(R.drawable.home_message);
		// Resource 0 clears the image, so the multi-select icon shown on the detail screen is
		// absent here.
		imageTo.setImageResource(0);
		navigationView.setText(R.string.dragon_message_detail);
	}

	private void initUI() {
		talkView = (ListView) this.findViewById(R.id.list);
		delete = (Button) this.findViewById(R.id.delete);
		// Disabled at start because every row is loaded unchecked; checkState enables it once any
		// row is checked.
		delete.setEnabled(false);
		all = (Button) this.findViewById(R.id.all);
		finish = (Button) this.findViewById(R.id.finish);
	}

	private void initClick() {
		talkView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

			}
		});
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collects the checked ids as a comma-led list and then drops the leading comma.
				// For example, checked ids a and b give ",'a','b'", which becomes "'a','b'".
				String ids = "";
				for (int i = 0; i < adapter.getCount(); i++) {
					Map<String, Object> map = adapter.getItemInfo(i);
					String id = map.get("id").toString();
					// Only checked rows with a non-empty id are added to the delete list.
					if (map.get("check").toString().equals("Y") && id != null
							&& !id.equals("")) {
						// quotes are doubled so the id stays one SQL string literal
						ids = ids + ",'" + id.replace("'", "''") + "'";
					}
				}
				if (!ids.equals("")) {
					ids = ids.substring(1);
				}
				String sql = "delete from dc_e_msg where msg_id in (" + ids
						+ ")";
				DatabaseUtil.execSQL(sql);
				// initData replaces both the list and the adapter, so the following notify and
				// checkState act on fresh rows that are all "N". That disables delete and resets
				// the label to select-all.
				initData();
				adapter.notifyDataSetChanged();
				checkState();
			}
		});
		finish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ListMessageDetailsysSelectedActivity.this.finish();
			}
		});
		all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current label decides the direction: while it reads the select-all string
				// every row becomes "Y", otherwise every row becomes "N". For example, with three
				// rows and the select-all label, all three become "Y", checkState counts 3, delete
				// is enabled and the label switches to cancel.
				if (getResources().getString(R.string.message_selected_all)
						.equals(all.getText())) {
					for (int i = 0; i < adapter.getCount(); i++) {
						Map<String, Object> map = adapter.getItemInfo(i);
						map.put("check", "Y");
						// The map was already changed in place, so this stores the same object
						// back at its position.
						adapter.setColl(i, map);
					}
				} else {
					for (int i = 0; i < adapter.getCount(); i++) {
						Map<String, Object> map = adapter.getItemInfo(i);
						map.put("check", "N");
						adapter.setColl(i, map);
					}
				}
				// Needed so that visible checkboxes redraw from the updated "check" values.
				adapter.notifyDataSetChanged();
				checkState();
			}
		});
	}

	private void initData() {
		list = new ArrayList<Map<String, Object>>();
		List<Map<String, String>> userList = new ArrayList<Map<String, String>>();
		String[] args = { userId };
		userList = DatabaseUtil.find(
				DcSqlFactory.getSql("dc_sql_select_dc_e_msg_detail_by_application_id"),
				args);
		ResolveInfo ri = getSysInfo(userId);
		for (Map<String, String> map : userList) {
			Map<String, Object> messMap = new HashMap<String, Object>();
			// The database itemId becomes the row's "id", which the delete button puts into the
			// SQL.
			messMap.put("id", map.get("itemId"));
			messMap.put("date", map.get("rcvTime"));
			messMap.put("message", map.get("message"));
			// Every row starts unchecked on each load.
			messMap.put("check", "N");
			// Same split as the detail screen: "T" gives flag "1" with the "me" selectable layout,
			// anything else gives flag "2" with the "other" one.
			if (map.get("isReceiver").equals("T")) {
				messMap.put("name", ri != null ? ri.loadLabel(pManager).toString() : userId);
				messMap.put("flag", "1");
				messMap.put("layout",
						R.layout.list_message_detail_sys_me_selected);
			} else {
				messMap.put("name", ri != null ? ri.loadLabel(pManager).toString() : userId);
				messMap.put("flag", "2");
				messMap.put("layout",
						R.layout.list_message_detail_sys_other_selected);
			}
			list.add(messMap);
		}
		adapter = new DetailAdapter(this, list);
		talkView.setAdapter(adapter);
	}

	/**
	 * Counts rows marked "Y". Any count above zero enables delete and offers cancel; zero disables
	 * delete and offers select-all.
	 */
	private void checkState() {
		int checkedCount = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItemInfo(i).get("check").toString().equals("Y")) {
				checkedCount++;
			}
		}
		if (checkedCount > 0) {
			delete.setEnabled(true);
			all.setText(R.string.message_selected_cancle);
		} else {
			delete.setEnabled(false);
			all.setText(R.string.message_selected_all);
		}
	}

	public final class ViewHolder {
		public TextView tvName;
		public TextView tvDate;
		public TextView tvText;
		public CheckBox tvCbox;
	}

	class DetailAdapter extends BaseAdapter {
		private final int TYPE_1 = 0;
		private final int TYPE_2 = 1;
		private Context ctx;
		private ArrayList<Map<String, Object>> coll;
		private LayoutInflater mInflater;

		public DetailAdapter(Context context,
				ArrayList<Map<String, Object>> coll) {
			this.ctx = context;
			this.coll = coll;

			mInflater = LayoutInflater.from(ctx);
		}

		public int getItemViewType(int position) {
			return coll.get(position).get("flag").toString().equals("1") ? TYPE_1
					: TYPE_2;
		}

		public int getViewTypeCount() {
			return 2;
		}

		public int getCount() {
			return coll.size();
		}

		public Object getItem(int position) {
			return coll.get(position);
		}

		/**
		 * Same as getItem but typed, so callers can read and change the row map without a cast.
		 */
		public Map<String, Object> getItemInfo(int position) {
			return coll.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Replaces the row at pos; the list size does not change.
		 */
		public void setColl(int pos, Map<String, Object> map) {
			coll.set(pos, map);
		}

		@SuppressWarnings("unchecked")
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder1 = null;
			ViewHolder holder2 = null;
			int type = getItemViewType(position);
			final Map<String, Object> map = coll.get(position);
			int itemLayout = Integer.parseInt(map.get("layout").toString());
			if (convertView == null) {
				switch (type) {
				case TYPE_1:
					holder1 = new ViewHolder();
					convertView = mInflater.inflate(itemLayout, null);
					holder1.tvName = (TextView) convertView
							.findViewById(R.id.messagedetail_row_name);
					holder1.tvDate = (TextView) convertView
							.findViewById(R.id.messagedetail_row_date);
					holder1.tvText = (TextView) convertView
							.findViewById(R.id.messagedetail_row_text);
					holder1.tvCbox = (CheckBox) convertView
							.findViewById(R.id.checkbox);
					convertView.setTag(holder1);
					break;
				case TYPE_2:
					holder2 = new ViewHolder();
					convertView = mInflater.inflate(itemLayout, null);
					holder2.tvName = (TextView) convertView
							.findViewById(R.id.messagedetail_row_name);
					holder2.tvDate = (TextView) convertView
							.findViewById(R.id.messagedetail_row_date);
					holder2.tvText = (TextView) convertView
							.findViewById(R.id.messagedetail_row_text);
					holder2.tvCbox = (CheckBox) convertView
							.findViewById(R.id.checkbox);
					convertView.setTag(holder2);
					break;
				}
			} else {
				switch (type) {
				case TYPE_1:
					holder1 = (ViewHolder) convertView.getTag();
					break;
				case TYPE_2:
					holder2 = (ViewHolder) convertView.getTag();
					break;
				}
			}
			switch (type) {
			case TYPE_1:
				holder1.tvName.setText(map.get("name").toString());
				holder1.tvDate.setText(map.get("date").toString());
				holder1.tvText.setText(map.get("message").toString());
				// Set on every bind because a recycled row may still show the previous row's
				// checked state.
				if (map.get("check").toString().equals("Y")) {
					holder1.tvCbox.setChecked(true);
				} else {
					holder1.tvCbox.setChecked(false);
				}
				// The CheckBox toggles itself on screen, and this listener flips the map's "check"
				// to match. It is rebound on every bind so it captures the current row's map and
				// position. checkState updates only the buttons, so the list is not redrawn.
				holder1.tvCbox.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (map.get("check").toString().equals("Y")) {
							map.put("check", "N");
						} else {
							map.put("check", "Y");
						}
						coll.set(position, map);
						checkState();
					}
				});
				break;
			case TYPE_2:
				holder2.tvName.setText(map.get("name").toString());
				holder2.tvDate.setText(map.get("date").toString());
				holder2.tvText.setText(map.get("message").toString());
				if (map.get("check").toString().equals("Y")) {
					holder2.tvCbox.setChecked(true);
				} else {
					holder2.tvCbox.setChecked(false);
				}
				holder2.tvCbox.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (map.get("check").toString().equals("Y")) {
							map.put("check", "N");
						} else {
							map.put("check", "Y");
						}
						coll.set(position, map);
						checkState();
					}
				});
				break;
			}
			return convertView;
		}
	}

	private ResolveInfo getSysInfo(String packageName) {
		if (null == pManager) {
			pManager = this.getPackageManager();
		}
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(packageName);
		List<ResolveInfo> apps = pManager
				.queryIntentActivities(resolveIntent, 0);
		return apps.isEmpty() ? null : apps.iterator().next();
	}

}
