/*
 * Shows the conversation with one contact or application as a two-sided chat list, lets the user
 * send a new message and opens a multi-select screen for the same conversation. The conversation
 * key comes from the launching intent and is kept in a bundle that is later handed to the
 * selection screen. Each time the screen resumes, the messages are re-read from the local database
 * into maps that the adapter renders with a "me" or "other" row layout. Sending first stores the
 * message locally and refreshes the list, then pushes it to the server on a background thread
 * whose result comes back through a handler as a toast.
 */
package com.symeza.dc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavex.database.DcSqlFactory;
import com.gardavex.util.DatabaseUtil;
import com.gardavex.util.UrlUtil;
import com.symeza.dc.utils.SharedPreferencesUtil;
import com.symeza.dc.widget.MOPToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * 会话详情
 * 
 */
public class ListMessageDetailActivity extends Activity {

	private ImageView imageBack, imageTo;

	private TextView navigationView, messageSubmit;

	private ListView talkView;

	private String userId, userName;

	/**
	 * Holds "id", "userName" and "system" for this conversation; initData needs "system" to be
	 * non-null, and the same bundle is passed on to the selection screen.
	 */
	private Bundle b;

	private TextView messageText;

	/**
	 * Rebuilt from scratch on every initData call, so each entry always reflects the current
	 * database rows.
	 */
	private ArrayList<Map<String, Object>> list = null;

	private DetailAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_message_detail_user);
		initIntent();
		initTiTile();
		initUI();
		initClick();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than only in onCreate means rows deleted on the selection screen
		// are gone when the user comes back.
		initData();
	}

	/**
	 * Accepts two launch forms: plain "id"/"userName"/"isSystem" extras, or a bundle under "b"
	 * when "id" is absent; either way the result is the same bundle shape. In the bundle form, the
	 * bundle must already carry "id".
	 */
	private void initIntent() {
		userId = this.getIntent().getStringExtra("id");
		if (userId == null) {
			b = this.getIntent().getBundleExtra("b");
			userId = b.getString("id");
			userName = b.getString("userName");
		} else {
			userName = this.getIntent().getStringExtra("userName");
			String isSystem = this.getIntent().getStringExtra("isSystem");
			b = new Bundle();
			b.putString("id", userId);
			b.putString("userName", userName);
			b.putString("system", isSystem);
		}
	}

	private void initTiTile() {
		imageBack = (ImageView) findViewById(R.id.nav_imgBtn_back);
		imageTo = (ImageView) findViewById(R.id.nav_imgBtn_to);
		navigationView = (TextView) findViewById(R.id.navigationView);
		imageBack.setImageResource(R.drawable.home_message);
		imageTo.setImageResource(R.drawable.ic_multi_select);
		imageTo.setClickable(true);
		navigationView.setText(R.string.dragon_message_detail);
	}

	private void initUI() {
		talkView = (ListView) findViewById(R.id.list);
		messageText = (TextView) findViewById(R.id.message_text);
		messageSubmit = (TextView) findViewById(R.id.message_submit);
	}

	private void initClick() {
		messageSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = messageText.getText().toString();
				// The touch listener below already swallows taps while the field is empty; this
				// check guards clicks that arrive by other means.
				if ((text != null) && (!text.equals(""))) {
					String[] args = { UUID.randomUUID().toString(), "", text,
							"", userId, userName, "N", "T", "Y", "", "" };
					// The row is written locally before the network push, so the message shows up
					// in the list even if the push later fails.
					DatabaseUtil.execSQL(
							DcSqlFactory.getSql("dc_sql_insert_dc_e_msg"),
							args);
					messageText.setText("");
					initData();
					adapter.notifyDataSetChanged();
					// The sender sent to the server is the account name saved in shared
					// preferences, not the conversation's user id.
					String account = SharedPreferencesUtil.queryStringSP(
							ListMessageDetailActivity.this,
							"application.userName");
					// The thread is constructed here on the UI thread, so the handler it creates
					// is bound to the main looper and its toasts run on the UI thread.
					MyThread thread = new MyThread(
							ListMessageDetailActivity.this, account, userId,
							text);
					thread.start();
				}
			}
		});

		messageSubmit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				String text = messageText.getText().toString();
				// Returning true consumes the touch, so with an empty field the click listener
				// never fires; returning false lets the click through.
				if ((text == null) || (text.equals("")))
					return true;
				else
					return false;
			}
		});
		imageTo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ListMessageDetailActivity.this,
						ListMessageDetailSelectedActivity.class);
				intent.putExtra("b", b);
				startActivity(intent);
			}
		});

	}

	/**
	 * Picks the query by the "system" flag: "N" selects messages by user id, any other value
	 * selects by application id; both take the conversation id as their single argument.
	 */
	private void initData() {
		list = new ArrayList<Map<String, Object>>();
		ArrayList<HashMap<String, String>> alist = new ArrayList<HashMap<String, String>>();
		Map<String, Object> messMap;

		String[] args = { userId };
		List<Map<String, String>> userList = null;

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
			messMap.put("date", map.get("rcvTime"));
			messMap.put("message", map.get("message"));
			// A row with isReceiver "T" is shown as the local user with a fixed name label and
			// flag "1"; every other row uses the stored userName and flag "2".
			if (map.get("isReceiver").equals("T")) {
				messMap.put("name", "我");
				messMap.put("flag", "1");
				messMap.put("layout", R.layout.list_message_detail_user_me_item);
			} else {
				messMap.put("name", map.get("userName"));
				messMap.put("flag", "2");
				messMap.put("layout",
						R.layout.list_message_detail_user_other_item);
			}
			list.add(messMap);
		}
		// A new adapter is created and set each time instead of updating the old one, so the list
		// view always shows the freshly built list.
		adapter = new DetailAdapter(ListMessageDetailActivity.this, list);
		talkView.setAdapter(adapter);
	}

	/** 通过线程去推信息 */
	private class MyThread extends Thread {

		/**
		 * Created in the constructor, which runs on the UI thread, so results posted from run are
		 * handled there.
		 */
		private MyHandler handler;
		private Context context;
		private String from;
		private String to;
		private String message;

		public MyThread(Context context, String from, String to, String message) {
			this.context = context;
			this.from = from;
			this.to = to;
			this.message = message;
			handler = new MyHandler(this.context);
		}

		/**
		 * Posts from, a fixed application id, to and message as form fields, then maps the reply
		 * to msg.what for the handler.
		 */
		public void run() {
			super.run();
			String url = UrlUtil
					.getDcApiUrl("http", "urlPushMessageByPerson");
			MultiValueMap<String, String> paramsMap = new LinkedMultiValueMap<String, String>();
			paramsMap.add("from", from);
			paramsMap.add("applicationId", "com.symeza.dc");
			paramsMap.add("to", to);
			paramsMap.add("message", message);
			RestTemplate tm = new RestTemplate(true);
			Message msg = new Message();
			try {
				String jsonStr = tm.postForObject(url, paramsMap,
						String.class);
				JSONObject jsonObj = new JSONObject(jsonStr);
				// The JSON field "ret" decides the code: "1" sets what to 1 and any other value
				// sets 0; for example ret 1 leads to what 1 and so to the failure toast.
				if ("1".equals(jsonObj.get("ret").toString())) {
					msg.what = 1;
				} else {
					msg.what = 0;
				}
			} catch (JSONException e) {
				// Parse errors and any other exception, such as a network failure, are reported
				// the same way as a reply with ret "1".
				msg.what = 1;
				e.printStackTrace();
			} catch (Exception e) {
				msg.what = 1;
				e.printStackTrace();
			}
			handler.sendMessage(msg);
		}
	}

	/** 推信息 回调 */
	private class MyHandler extends Handler {

		private Context context;
		public MyHandler(Context context) {
			this.context = context;
		}

		/**
		 * Runs on the UI thread; 0 shows the success toast, 1 the failure toast, and any other
		 * code shows nothing.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				MOPToast.makeText(context, "信息发送成功",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 1) {
				MOPToast.makeText(context, "信息发送失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 详细 适配器 */
	class DetailAdapter extends BaseAdapter {

		/**
		 * View-type ids must lie in 0..getViewTypeCount()-1, which is why they are 0 and 1.
		 */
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

		/**
		 * Example: a map whose flag is "1" gives TYPE_1 (0); "2" or anything else gives TYPE_2
		 * (1).
		 */
		public int getItemViewType(int position) {
			if (coll.get(position).get("flag").toString().equals("1"))
				return TYPE_1;
			else
				return TYPE_2;
		}

		@Override
		public int getViewTypeCount() {
			// Declaring two types makes the list view recycle a row only into a row of the same
			// type, so the tag cast in getView gets the right holder.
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

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder1 = null;
			ViewHolder holder2 = null;
			int type = getItemViewType(position);
			Map<String, Object> map = coll.get(position);
			// The layout id is stored in the map as an Integer object and read back through its
			// string form.
			int itemLayout = Integer.parseInt(map.get("layout").toString());

			// A fresh row is inflated from the layout chosen in initData and its three text views
			// are cached in a holder stored as the view's tag.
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
					convertView.setTag(holder2);
					break;

				default:
					break;
				}
			} else {
				// A recycled row already has a holder from an earlier inflate of the same type, so
				// only the tag is read.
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
			// Text is set on every call, because a recycled row still shows whatever message it
			// held before.
			switch (type) {
			case TYPE_1:
				holder1.tvName.setText(map.get("name").toString());
				holder1.tvDate.setText(map.get("date").toString());
				holder1.tvText.setText(map.get("message").toString());
				break;
			case TYPE_2:
				holder2.tvName.setText(map.get("name").toString());
				holder2.tvDate.setText(map.get("date").toString());
				holder2.tvText.setText(map.get("message").toString());
				break;

			default:
				break;
			}
			return convertView;
		}
	}

	/**
	 * Caches the name, date and text views of one row so that rebinding skips findViewById.
	 */
	public final class ViewHolder {
		public TextView tvName;
		public TextView tvDate;
		public TextView tvText;
	}
}
