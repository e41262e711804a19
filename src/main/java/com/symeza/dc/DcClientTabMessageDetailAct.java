/*
 * Shows the detail of one message chosen in the message list. initData reads the "child_data"
 * string array (sender, id, read flag). If the flag is "0", it marks that message read in dc_e_pn.
 * It then loads the message's row into childData. setAdapter shows childData in a ListView through
 * ExAdapter and starts an entrance animation when one is available. The back icon finishes the
 * activity.
 */
package com.symeza.dc;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.symeza.dc.db.SQLiteCurd;
import com.symeza.dc.utils.AnimationsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 明细
 * 
 * 
 */
public class DcClientTabMessageDetailAct extends Activity
{

	private static final String C_PN_ID = "c_pn_id";

	private static final String C_TITLE = "c_title";

	private static final String C_CONTENT = "c_content";

	private static final String C_SENDER = "c_sender";

	private static final String C_IS_READ = "c_is_read";

	private static final String C_RCV_TIME = "c_rcv_time";

	ExAdapter adapter;

	List<Map<String, String>> childData = new ArrayList<Map<String, String>>();

	private ListView detailList;

	// 閉じる操作
	private ImageView imageBack;

	// 設置
	private ImageView imageTo;

	// タイトル
	private TextView navigationView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dc_tab_message_detail);

		// タイトルなどの部品たちを初期化します。
		initTitle();

		// 部品を取得します。
		initUI();

		// データの作成
		initData();
		// initData must run before setAdapter so that childData is already filled when the adapter
		// first counts its rows.
		setAdapter();

		// Runs after initTitle, which sets imageBack. Called earlier, imageBack would still be
		// null.
		initClick();

	}

	/**
	 * クリックイベント
	 */
	private void initClick()
	{
		imageBack.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	/**
	 * タイトル部品を初期化します。
	 */
	private void initTitle()
	{
		imageBack = (ImageView) findViewById(R.id.nav_imgBtn_back);
		imageTo = (ImageView) findViewById(R.id.nav_imgBtn_to);
		navigationView = (TextView) findViewById(R.id.navigationView);

		// 左
		imageBack.setImageResource(R.drawable.bt_nav_back_blue_all);
		imageBack.setClickable(true);
		// 右
		imageTo.setImageResource(0);
		navigationView.setText(R.string.dragon_message_edit);
	}

	private void initUI()
	{
		// The layout must contain a ListView with the id android.R.id.list.
		detailList = (ListView) findViewById(android.R.id.list);
	}

	/**
	 * データの作成
	 */
	private void initData()
	{

		// The activity must be started with this extra as a three-element array. Index 1 must be
		// an integer string, because Integer.valueOf is applied to it below.
		String[] child_data = getIntent().getStringArrayExtra("child_data");

		// 未読の場合は、既読に
		if ("0".equals(child_data[2]))
		{
			// The update runs before the query, so the row loaded next already reports IS_READ 1
			// and shows the read icon. read_time is set to the current local time in SQLite's
			// format.
			SQLiteCurd.execUDISQL(
					"update dc_e_pn set is_read = 1,read_time=strftime('%Y-%m-%d %H:%M:%S','now','localtime') where pn_id = ?",
					new Object[]
						{ Integer.valueOf(child_data[1]) });
		}

		// Selects rows matching the passed pn_id. Rows come back oldest first by RCV_TIME, and
		// each one becomes one list item.
		Cursor c_cursor = SQLiteCurd
				.query(
						"select PN_ID,TITLE,CONTENT,SENDER,RCV_TIME,IS_READ from dc_e_pn where pn_id = ? order by RCV_TIME",
						new String[]
							{ child_data[1] });

		Map<String, String> curChildMap;
		// A null or empty cursor leaves childData empty, and the list then shows no rows.
		if (c_cursor != null && c_cursor.getCount() > 0)
		{
			c_cursor.moveToFirst();
			while (!c_cursor.isAfterLast())
			{

				curChildMap = new HashMap<String, String>();
				// getColumnIndexOrThrow throws IllegalArgumentException if a column is missing
				// from the select list, so these names must match the query above.
				curChildMap.put(C_PN_ID, c_cursor.getString(c_cursor.getColumnIndexOrThrow("PN_ID")));
				curChildMap.put(C_TITLE, c_cursor.getString(c_cursor.getColumnIndexOrThrow("TITLE")));
				curChildMap.put(C_CONTENT, c_cursor.getString(c_cursor.getColumnIndexOrThrow("CONTENT")));
				curChildMap.put(C_SENDER, c_cursor.getString(c_cursor.getColumnIndexOrThrow("SENDER")));
				curChildMap.put(C_IS_READ, c_cursor.getString(c_cursor.getColumnIndexOrThrow("IS_READ")));
				curChildMap.put(C_RCV_TIME, c_cursor.getString(c_cursor.getColumnIndexOrThrow("RCV_TIME")));
				childData.add(curChildMap);
				c_cursor.moveToNext();
			}
		}
		// Closes the cursor in both the empty and the filled case. Its values have already been
		// copied into childData as strings.
		if (c_cursor != null)
		{
			c_cursor.close();
		}
	}

	/**
	 * Adapterの設定します。
	 */
	private void setAdapter()
	{

		// Adapterの作成
		adapter = new ExAdapter();
		// Adapterの設定
		detailList.setAdapter(adapter);

		// AnimationsUtil may return null, and the animation is started only when it returns one.
		Animation dcScaleAnim = AnimationsUtil.getSettingAnimation(this);
		if (dcScaleAnim != null)
		{
			detailList.startAnimation(dcScaleAnim);
		}
	}

	class ExAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return childData.size();
		}

		@Override
		public Object getItem(int position)
		{
			return childData.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses a recycled row when one is given. Every view in it is set again below.
			View view = convertView;
			if (view == null)
			{
				LayoutInflater inflater = (LayoutInflater) (DcClientTabMessageDetailAct.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
				view = inflater.inflate(R.layout.dc_tab_message_detai_item, null);
			}

			// アイコン
			ImageView image = (ImageView) view.findViewById(R.id.dc_tab_message_detail_item_image);
			// 既読 或いは 未読
			if ("1".equals(((Map<String, String>) getItem(position)).get(C_IS_READ)))
			{
				// IS_READ is read as a string, so only the text "1" counts as read. Any other
				// value, including null, shows the unread icon.
				image.setBackgroundResource(R.drawable.dc_tab_message_read);
			}
			else
			{
				image.setBackgroundResource(R.drawable.dc_tab_message_unread);
			}
			// 消息名称
			TextView textTitle = (TextView) view.findViewById(R.id.dc_tab_message_detail_item_title);
			textTitle.setText("标题：" + ((Map) getItem(position)).get(C_TITLE));

			// 消息 内容
			TextView textContent = (TextView) view.findViewById(R.id.dc_tab_message_detail_item_content);
			textContent.setText("内容：" + ((Map) getItem(position)).get(C_CONTENT));

			// 消息 接收 日
			TextView textRcvTime = (TextView) view.findViewById(R.id.dc_tab_message_detail_item_recvtime);
			textRcvTime.setText("接收：" + ((Map) getItem(position)).get(C_RCV_TIME));

			return view;
		}

	}

}
