/*
 * Shows the stored message history for one application id as a list of chat-bubble rows, and lets
 * a tapped bubble open the activity class named in that message's "uri". The id arrives either as
 * a plain "id" extra or inside a "b" bundle extra. Either way a bundle holding it is kept, so the
 * multi-select screen can be opened for the same id. Rows are rebuilt from the database on every
 * onResume, so deletions made on the selection screen show up on return. Each row's name is the
 * launcher label of the package whose name equals the id, or the id itself when no launcher
 * activity is found.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavex.database.DcSqlFactory;
import com.gardavex.util.DatabaseUtil;
import com.symeza.dc.widget.MOPToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListMessageDetailsysActivity extends Activity {


	private TextView navigationView;
	private ImageView imageBack;
	private ImageView imageTo;
	private ListView talkView;
	private String userId;
	/**
	 * Static, so it is shared by every instance; it is set lazily by getSysInfo, which initData
	 * calls before any row label is loaded.
	 */
	private static PackageManager pManager;
	/**
	 * Rebuilt on each initData; each row map holds date, message, uri, name, flag and layout.
	 */
	private ArrayList<Map<String, Object>> list = null;

	/**
	 * After initIntent it always carries "id", and it is handed unchanged to the selection screen.
	 */
	private Bundle bundle;
	private DetailAdapter adapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_message_detail_sys);
		// initTiTile must run before initClick, because initClick attaches a listener to the
		// imageTo view that initTiTile looks up.
		initIntent();
		initTiTile();
		initUI();
		initClick();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate re-reads the database each time the screen returns
		// to the front, for example after messages are deleted on the selection screen.
		initData();
	}

	private void initIntent() {
		userId = this.getIntent().getStringExtra("id");
		// A direct "id" extra takes precedence; otherwise the intent is expected to carry a bundle
		// under "b" that holds "id".
		if (userId == null) {
			bundle = this.getIntent().getBundleExtra("b");
			userId = bundle.getString("id");
		} else {
			// Wrapping the direct id in a new bundle gives the selection screen the same "b"/"id"
			// shape in both cases.
			bundle = new Bundle();
			bundle.putString("id", userId);
		}
	}

	private void initTiTile() {
		imageBack = (ImageView) this.findViewById(R.id.nav_imgBtn_back);
		imageTo = (ImageView) this.findViewById(R.id.nav_imgBtn_to);
		navigationView = (TextView) this.findViewById(R.id.navigationView);
		imageBack.setImageResource(R.drawable.home_message);
		imageTo.setImageResource(R.drawable.ic_multi_select);
		imageTo.setClickable(true);
		navigationView.setText(R.string.dragon_message_detail);
	}

	private void initUI() {
		talkView = (ListView) this.findViewById(R.id.list);
	}

	private void initClick() {
		imageTo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ListMessageDetailsysActivity.this,
						ListMessageDetailsysSelectedActivity.class);
				intent.putExtra("b", bundle);
				startActivity(intent);
			}
		});
	}

	private void initData() {
		list = new ArrayList<Map<String, Object>>();
		List<Map<String, String>> userList = new ArrayList<Map<String, String>>();
		String[] args = { userId };
		// The query's single placeholder is bound to userId, so only that application's messages
		// are returned.
		userList = DatabaseUtil.find(
				DcSqlFactory.getSql("dc_sql_select_dc_e_msg_detail_by_application_id"),
				args);
		// Resolved once per load rather than per row, since every row uses the same label.
		ResolveInfo ri = getSysInfo(userId);
		for (Map<String, String> map : userList) {
			Map<String, Object> messMap = new HashMap<String, Object>();
			messMap.put("date", map.get("rcvTime"));
			messMap.put("message", map.get("message"));
			messMap.put("uri", map.get("uri"));
			// A row with isReceiver "T" gets flag "1" and the "me" layout; any other value gets
			// flag "2" and the "other" layout. The flag later selects the view type. Each row is
			// expected to carry isReceiver.
			if (map.get("isReceiver").equals("T")) {
				messMap.put("name", ri != null ? ri.loadLabel(pManager).toString() : userId);
				messMap.put("flag", "1");
				// Stored as an Integer; getView turns it back into a layout id through toString
				// and parseInt.
				messMap.put("layout", R.layout.list_message_detail_sys_me_item);
			} else {
				messMap.put("name", ri != null ? ri.loadLabel(pManager).toString() : userId);
				messMap.put("flag", "2");
				messMap.put("layout",
						R.layout.list_message_detail_sys_other_item);
			}
			list.add(messMap);
		}
		// A new adapter is built and set on each load instead of refreshing the old one.
		adapter = new DetailAdapter(this, list);
		talkView.setAdapter(adapter);
	}

	/**
	 * Caches the row's child views in the row's tag so that recycled rows skip findViewById; qipao
	 * is the bubble container that receives clicks.
	 */
	public final class ViewHolder {
		public TextView tvName;
		public TextView tvDate;
		public TextView tvText;
		public LinearLayout qipao;
	}

	class DetailAdapter extends BaseAdapter {
		/**
		 * The two type values must be 0 and 1, inside 0..getViewTypeCount()-1, so ListView can
		 * keep separate recycling pools per layout.
		 */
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
			// Because ListView only passes back a convertView of the same type, a recycled view's
			// tag always holds a holder built from the matching layout.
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

		public long getItemId(int position) {
			return position;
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
					// Inflated with no parent, so the row is not attached here; ListView adds it
					// itself.
					convertView = mInflater.inflate(itemLayout, null);
					holder1.tvName = (TextView) convertView
							.findViewById(R.id.messagedetail_row_name);
					holder1.tvDate = (TextView) convertView
							.findViewById(R.id.messagedetail_row_date);
					holder1.tvText = (TextView) convertView
							.findViewById(R.id.messagedetail_row_text);
					holder1.qipao = (LinearLayout) convertView
							.findViewById(R.id.qipao);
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
					holder2.qipao = (LinearLayout) convertView
							.findViewById(R.id.qipao);
					convertView.setTag(holder2);
					break;
				}
			} else {
				switch (type) {
				case TYPE_1:
					// Recycled row: its views were looked up when it was first inflated and are
					// reused from the tag.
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
				// The uri must be a fully qualified class name; Class.forName loads it and the
				// intent targets that class. The listener is set again on every bind, so a
				// recycled bubble opens the current row's target, not the previous one's.
				final String uri = map.get("uri").toString();
				holder1.qipao.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent(ListMessageDetailsysActivity.this,Class.forName(uri));
							startActivity(intent);
						} catch (ClassNotFoundException e) {
							// An unknown class name shows a short toast and no screen is opened.
							MOPToast.makeText(ListMessageDetailsysActivity.this, "uri无效，消息页面无法跳转",
                                    Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				});
				break;
			case TYPE_2:
				holder2.tvName.setText(map.get("name").toString());
				holder2.tvDate.setText(map.get("date").toString());
				holder2.tvText.setText(map.get("message").toString());
				final String uri2 = map.get("uri").toString();
				holder2.qipao.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent(ListMessageDetailsysActivity.this,Class.forName(uri2));
							startActivity(intent);
						} catch (ClassNotFoundException e) {
							MOPToast.makeText(ListMessageDetailsysActivity.this, "uri无效，消息页面无法跳转",
                                    Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				});
				break;
			}
			return convertView;
		}
	}

	/**
	 * The first launcher activity of packageName is used. With no match it returns null, and the
	 * rows are named by the package name instead.
	 */
	private ResolveInfo getSysInfo(String packageName) {
		if (null == pManager) {
			pManager = this.getPackageManager();
		}
		// ACTION_MAIN plus CATEGORY_LAUNCHER, limited to one package, matches only that package's
		// launcher entry points.
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(packageName);
		List<ResolveInfo> apps = pManager
				.queryIntentActivities(resolveIntent, 0);
		return apps.isEmpty() ? null : apps.iterator().next();
	}

}
