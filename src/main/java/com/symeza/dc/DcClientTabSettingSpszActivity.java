/*
 * Offers a fixed list of pattern-lock timeout choices and stores the one that is tapped. initData
 * builds seven name/id maps in display order and attaches the inner adapter. initClick writes the
 * tapped row's id through DatabaseUtil under the key "timeOut" and then asks the adapter to
 * redraw. The adapter reads that stored value back each time it draws a row, so the database, not
 * any field, decides which row shows the checked image. initData must run after initUI, because it
 * sets the adapter on the ListView that initUI looks up.
 */
package com.symeza.dc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

//图形锁
public class DcClientTabSettingSpszActivity extends Activity {

	private ImageView imageBack,imageTo;
	private ListView listActivity;
	private TextView navigationView;
	/**
	 * Row models, each with a display "name" and an "id" that is saved as the timeout value; a
	 * row's position indexes this list directly.
	 */
	private List<HashMap<String, String>> list;
	private MyAdapter listAdapter;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dc_tab_setting_spsz);
		
		initTitle();
		
		initUI();

		initData();

		initClick();

	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		imageBack = (ImageView) findViewById(R.id.nav_imgBtn_back);
		
		imageTo = (ImageView) findViewById(R.id.nav_imgBtn_to);
		
		navigationView=(TextView) findViewById(R.id.navigationView);
		
		// Resource id 0 leaves the right-hand navigation button with no image on this screen.
		imageTo.setImageResource(0); 
		
		navigationView.setText(R.string.dragon_paint_setting); 
	}

	/*
	 * 
	 * 
	 * 初始化UI控件
	 */
	public void initUI() {
		listActivity = (ListView) findViewById(R.id.list);
	}

	/*
	 * 
	 * 
	 * 初始化数据
	 */
	public void initData() {
		list = new ArrayList<HashMap<String, String>>();

		HashMap<String, String> m0 = new HashMap<String, String>();
		m0.put("name", "禁用");
		m0.put("id", "0");
		// 0表示不启用

		HashMap<String, String> m5 = new HashMap<String, String>();
		// For the timed entries the id is the label's length in minutes, e.g. 1小时 gives "60" and
		// 6小时 gives "360".
		m5.put("name", "5分钟");
		m5.put("id", "5");

		HashMap<String, String> m10 = new HashMap<String, String>();
		m10.put("name", "10分钟");
		m10.put("id", "10");

		HashMap<String, String> m30 = new HashMap<String, String>();
		m30.put("name", "30分钟");
		m30.put("id", "30");

		HashMap<String, String> m1h = new HashMap<String, String>();
		m1h.put("name", "1小时");
		m1h.put("id", "60");

		HashMap<String, String> m6h = new HashMap<String, String>();
		m6h.put("name", "6小时");
		m6h.put("id", "360");

		HashMap<String, String> m1d = new HashMap<String, String>();
		m1d.put("name", "永不过期");
		m1d.put("id", "1440"); // 1440表示永不会过期

		// The order of these adds fixes the positions that the click handler tests: the disabled
		// entry is position 0 and the never-expires entry is position 6.
		list.add(m0);
		list.add(m5);
		list.add(m10);
		list.add(m30);
		list.add(m1h);
		list.add(m6h);
		list.add(m1d);

		listAdapter = new MyAdapter(DcClientTabSettingSpszActivity.this);
		listActivity.setAdapter(listAdapter);
	}

	/*
	 * 
	 * 
	 * 初始化事件
	 */
	public void initClick() {
		listActivity.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				System.out.println("id = " + id);
				System.out.println("position = " + position);
				// The delete statement runs first, then the insert with the key "timeOut" and the
				// tapped row's id; getView's select passes the same key to read it back.
				DatabaseUtil.execSQL(DcSqlFactory
						.getSql("dc_sql_delete_dc_t_paint_setting"));
				DatabaseUtil.execSQL(
						DcSqlFactory.getSql("dc_sql_insert_dc_t_paint_setting"),
						new String[] { "timeOut",
								list.get(position).get("id") });
				
				// Positions 0 and 6 get fixed messages, and any other row shows its id, e.g.
				// tapping 30分钟 at position 3 appends "30".
				if(position==0){
					MOPToast.makeText(DcClientTabSettingSpszActivity.this, "已设置禁止启用图形锁", Toast.LENGTH_SHORT)
					.show();
				}else if(position==6){
					MOPToast.makeText(DcClientTabSettingSpszActivity.this, "已设置图形锁永不过期", Toast.LENGTH_SHORT)
					.show();
				}else{
					MOPToast.makeText(DcClientTabSettingSpszActivity.this, "已设置图形锁时间为"+list.get(position).get("id"), Toast.LENGTH_SHORT)
					.show();
				}
				
				// The list data is unchanged; this only makes getView run again, so each row
				// re-queries the stored value and the check marks move.
				listAdapter.notifyDataSetChanged();
			}

		});
	}

	/**
	 * getItem and getItemId return null and 0, so the click handler looks rows up by position in
	 * the outer list instead.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public Object getItemAtPosition(int ix) {

			return null;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.dc_tab_setting_spsz_listview, null);

				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageView);
				holder.userName = (TextView) convertView
						.findViewById(R.id.user_name);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// The stored setting is queried once for every row drawn; the "VALUE" entry of the
			// result holds the saved id.
			Map<String, String> paint = DatabaseUtil
					.findOne(DcSqlFactory
							.getSql("dc_sql_select_dc_t_paint_setting"),
							new String[] { "timeOut" });

			// A missing row, a missing VALUE or "0" ticks only the disabled entry. Otherwise the
			// row whose id equals VALUE is ticked, e.g. a stored "30" ticks the 30分钟 row, and a
			// value matching no id ticks none.
			if (paint == null || paint.get("VALUE") == null
					|| paint.get("VALUE").equals("0")) {
				// 第一次默认不启用锁
				if (list.get(position).get("id").equals("0")) {
					holder.imageView.setImageResource(R.drawable.btn_check_on);
				} else {
					holder.imageView.setImageResource(R.drawable.btn_check_off);
				}
			} else if (list.get(position).get("id").equals(paint.get("VALUE"))) {

				holder.imageView.setImageResource(R.drawable.btn_check_on);

			} else {

				holder.imageView.setImageResource(R.drawable.btn_check_off);

			}

			// 加载用户名
			holder.userName.setText(list.get(position).get("name"));

			return convertView;
		}
	}

	/**
	 * Holds the check image and label of one row, so a recycled row skips findViewById.
	 */
	public final class ViewHolder {
		public ImageView imageView;
		public TextView userName;
	}

}
