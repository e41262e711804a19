/*
 * Shows the same conversation as the detail screen, but with a checkbox on each row so that
 * messages can be selected and deleted from the local database. Check state lives in each row's
 * map as "Y" or "N", and the checkbox handlers, the select-all button and checkState all read or
 * write that flag. checkState recounts the flags after every change to enable the delete button
 * and switch the select-all label between "select all" and "cancel". After a delete, the list is
 * rebuilt from the database, which also clears every check.
 */
package com.symeza.dc;

import android.app.Activity;
import android.content.Context;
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

/**
 * 会话详情 多选
 * 
 */
public class ListMessageDetailSelectedActivity extends Activity {

	private ImageView imageBack, imageTo;

	private TextView navigationView;

	private ListView talkView;

	private String userId, userName;

	/**
	 * Comes from the detail screen and must carry "id", "userName" and a non-null "system" flag.
	 */
	private Bundle b;

	/**
	 * Each map also holds "id" (the message id used for deletion) and "check", on top of the
	 * fields the detail screen uses.
	 */
	private ArrayList<Map<String, Object>> list = null;

	private DetailAdapter adapter;

	private Button delete, finish, all;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_message_detail_user_selected);
		initIntent();
		initTiTile();
		initUI();
		initClick();
		initData();
	}

	private void initIntent() {
		b = this.getIntent().getBundleExtra("b");
		userId = b.getString("id");
		userName = b.getString("userName");
	}

	private void initTiTile() {
		imageBack = (ImageView) findViewById(R.id.nav_imgBtn_back);
		imageTo = (ImageView) findViewById(R.id.nav_imgBtn_to);
		navigationView = (TextView) findViewById(R.id.navigationView);
		imageBack.setImageResource(R.drawable.home_message);
		// A resource id of 0 clears the right-hand title icon on this screen.
		imageTo.setImageResource(0);
		navigationView.setText(R.string.dragon_message_detail);
	}

	private void initUI() {
		talkView = (ListView) findViewById(R.id.list);
		delete = (Button) findViewById(R.id.delete);
		// Starts disabled because initData marks every row unchecked; checkState enables it once a
		// row is checked.
		delete.setEnabled(false);
		all = (Button) findViewById(R.id.all);
		finish = (Button) findViewById(R.id.finish);
	}

	private void initClick() {
		talkView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds one "?" placeholder per checked row with a non-empty id and collects the
				// ids in the same order for binding.
				String ids = "";
				List<String> idList = new ArrayList<String>();
				for (int i = 0; i < adapter.getCount(); i++) {
					Map<String, Object> map = adapter.getItemInfo(i);
					String id = map.get("id").toString();
					if (map.get("check").toString().equals("Y")) {
						if (id != null && !id.equals("")) {
							// ids are bound as parameters, not inlined
							ids = ids + ",?";
							idList.add(id);
						}
					}
				}
				// Drops the leading comma; for example, checked ids a and b give ",?,?" and then
				// "?,?", so the statement becomes "in (?,?)" with arguments [a, b].
				if (!ids.equals(""))
					ids = ids.substring(1);
				String sql = "delete from dc_e_msg where msg_id in (" + ids
						+ ")";
				DatabaseUtil.execSQL(sql,
						idList.toArray(new String[idList.size()]));
				// Re-reading the database replaces the adapter and list with fresh maps whose
				// "check" is "N".
				initData();
				adapter.notifyDataSetChanged();
				// With every row now unchecked, this disables delete and resets the label to
				// "select all".
				checkState();
			}
		});
		finish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label decides the action: when it reads "select all", every row is checked;
				// otherwise, every row is cleared.
				if (getResources().getString(R.string.message_selected_all)
						.equals(all.getText())) {
					for (int i = 0; i < adapter.getCount(); i++) {
						Map<String, Object> map = adapter.getItemInfo(i);
						map.put("check", "Y");
						// The map is the one already held in the adapter's list, so this set
						// stores the same object again and the flag change was already visible.
						adapter.setColl(i, map);
					}
				} else {
					for (int i = 0; i < adapter.getCount(); i++) {
						Map<String, Object> map = adapter.getItemInfo(i);
						map.put("check", "N");
						adapter.setColl(i, map);
					}
				}
				adapter.notifyDataSetChanged();
				checkState();
			}
		});
	}

	/**
	 * Same query and row mapping as the detail screen, but with the selection layouts and with
	 * "id" and "check" added to each row.
	 */
	private void initData() {
		list = new ArrayList<Map<String, Object>>();
		ArrayList<HashMap<String, String>> alist = new ArrayList<HashMap<String, String>>();
		Map<String, Object> messMap;

		String[] args = { userId };
		List<Map<String, String>> userList = null;

		// "N" selects messages by user id; any other value selects by application id.
		if (b.getString("system").equals("N"))
			userList = DatabaseUtil.find(
					DcSqlFactory.getSql("dc_sql_select_dc_e_msg_detail_by_user_id"),
					args);
		else
			userList = DatabaseUtil
					.find(DcSqlFactory
							.getSql("dc_sql_select_dc_e_msg_detail_by_application_id"),
							args);
		for (Map<String, String> map : userList) {
			messMap = new HashMap<String, Object>();
			messMap.put("id", map.get("itemId"));
			messMap.put("date", map.get("rcvTime"));
			messMap.put("message", map.get("message"));
			// Every row starts unchecked, so a reload always drops any earlier selection.
			messMap.put("check", "N");
			if (map.get("isReceiver").equals("T")) {
				messMap.put("name", "我");
				messMap.put("flag", "1");
				messMap.put("layout",
						R.layout.list_message_detail_user_me_selected);
			} else {
				messMap.put("name", map.get("userName"));
				messMap.put("flag", "2");
				messMap.put("layout",
						R.layout.list_message_detail_user_other_selected);
			}
			list.add(messMap);
		}
		adapter = new DetailAdapter(ListMessageDetailSelectedActivity.this,
				list);
		talkView.setAdapter(adapter);
	}

	class DetailAdapter extends BaseAdapter {

		private final int TYPE_1 = 0;
		private final int TYPE_2 = 1;

		private Context ctx;
		private LayoutInflater mInflater;
		private ArrayList<Map<String, Object>> coll;

		public DetailAdapter(Context context,
				ArrayList<Map<String, Object>> coll) {
			super();
			this.ctx = context;
			this.coll = coll;
			this.mInflater = LayoutInflater.from(ctx);
		}

		public int getItemViewType(int position) {
			if (coll.get(position).get("flag").toString().equals("1"))
				return TYPE_1;
			else
				return TYPE_2;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getCount() {
			return coll.size();
		}

		@Override
		public Object getItem(int position) {
			return coll.get(position);
		}

		/**
		 * Returns the row map itself, so changes made by callers change the adapter's data
		 * directly.
		 */
		public Map<String, Object> getItemInfo(int position) {
			return coll.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setColl(int pos, Map<String, Object> map) {
			coll.set(pos, map);
		}

		/**
		 * As in the detail screen, views are cached in a holder and two view types keep recycled
		 * rows matched to their layout; this version also binds the checkbox.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder1 = null;
			ViewHolder holder2 = null;
			int type = getItemViewType(position);
			final Map<String, Object> map = coll.get(position);
			// The layout id was stored as an Integer and is read back through its string form.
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

				default:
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

				default:
					break;
				}
			}
			switch (type) {
			case TYPE_1:
				holder1.tvName.setText(map.get("name").toString());
				holder1.tvDate.setText(map.get("date").toString());
				holder1.tvText.setText(map.get("message").toString());
				// The checked state is set from the map on every bind, because a recycled row's
				// checkbox still shows the state of its previous row.
				if (map.get("check").toString().equals("Y"))
					holder1.tvCbox.setChecked(true);
				else
					holder1.tvCbox.setChecked(false);
				// A new listener is set on each bind so that it captures this position's map
				// rather than the one the recycled view showed before.
				holder1.tvCbox.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (map.get("check").toString().equals("Y"))
							map.put("check", "N");
						else
							map.put("check", "Y");
						// The map is already the element at this position; the toggle above is
						// what changes the stored flag.
						coll.set(position, map);
						checkState();
					}
				});
				break;
			case TYPE_2:
				holder2.tvName.setText(map.get("name").toString());
				holder2.tvDate.setText(map.get("date").toString());
				holder2.tvText.setText(map.get("message").toString());
				if (map.get("check").toString().equals("Y"))
					holder2.tvCbox.setChecked(true);
				else
					holder2.tvCbox.setChecked(false);
				holder2.tvCbox.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (map.get("check").toString().equals("Y"))
							map.put("check", "N");
						else
							map.put("check", "Y");
						coll.set(position, map);
						checkState();
					}
				});
				break;

			default:
				break;
			}
			return convertView;
		}
	}

	/**
	 * Counts rows whose "check" is "Y"; any count above zero enables delete and shows the cancel
	 * label, and zero disables delete and shows "select all".
	 */
	private void checkState() {
		int checkedCount = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItemInfo(i).get("check").toString().equals("Y"))
				checkedCount++;
		}
		if (checkedCount > 0) {
			delete.setEnabled(true);
			all.setText(R.string.message_selected_cancle);
		} else {
			delete.setEnabled(false);
			all.setText(R.string.message_selected_all);
		}
	}

	/**
	 * Caches a row's three text views and its checkbox so that rebinding skips findViewById.
	 */
	public final class ViewHolder {
		public TextView tvName;
		public TextView tvDate;
		public TextView tvText;
		public CheckBox tvCbox;
	}
}
