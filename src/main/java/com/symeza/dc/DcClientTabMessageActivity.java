/*
 * Shows an expandable list of messages grouped by sender, using fixed in-memory entries rather
 * than loaded data. onCreate fills the title bar and wires its icons, finds the list, fills
 * groupData and childData, then attaches ExAdapter, which reads both lists by index on each bind.
 * The two lists are parallel: childData entry i holds the child rows of group i, so both must keep
 * the same size and order. The right title icon opens the settings activity, and each child's
 * detail button sends that message's sender, id and read flag to DcClientTabMessageDetailAct.
 */
package com.symeza.dc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息の一覧表示画面
 * 
 * 
 */
public class DcClientTabMessageActivity extends Activity {

	// 送信者
	private static final String G_SENDER = "g_sender";
	// 送信者ごとの件数
	private static final String G_MSG_NUM_BY_SENDER = "g_msg_num";

	// ID
	private static final String C_PN_ID = "c_pn_id";
	// 消息名称
	private static final String C_TITLE = "c_title";
	// 内容
	private static final String C_CONTENT = "c_content";
	// 送信者
	private static final String C_SENDER = "c_sender";
	// 既読 或いは 未読
	private static final String C_IS_READ = "c_is_read";
	// 日付
	private static final String C_RCV_TIME = "c_rcv_time";

	// ELV
	ExpandableListView exList;
	// ELV_Adapter
	ExAdapter adapter;

	// グループデータ
	List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
	// 子データ
	List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();

	// 閉じる操作
	private ImageView imageBack;
	// 設定
	private ImageView imageTo;
	// タイトル
	private TextView navigationView;

	/**
	 * The init calls run in a required order: initClick uses the image views that initTiTile looks
	 * up, and setAdapter needs the exList that initUI finds, so reordering them causes a
	 * NullPointerException.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById call below, or every lookup returns null.
		setContentView(R.layout.dc_tab_message);

		// タイトルなどの部品たちを初期化します。
		initTiTile();

		// クリックイベントの作成
		initClick();

		// 部品を取得します。
		initUI();

		// データの作成
		initData();

		// ELV_Adapterの設定
		setAdapter();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 部品を取得
	 */
	private void initUI() {

		exList = (ExpandableListView) findViewById(R.id.dc_tab_message_list);

	}

	/**
	 * タイトル部品を初期化します。
	 */
	private void initTiTile() {

		// These three views are stored in fields because initClick attaches listeners to them
		// right after this method runs.
		imageBack = (ImageView) findViewById(R.id.nav_imgBtn_back);
		imageTo = (ImageView) findViewById(R.id.nav_imgBtn_to);
		navigationView = (TextView) findViewById(R.id.navigationView);

		// 左
		imageBack.setImageResource(R.drawable.home_message);

		// 右
		imageTo.setImageResource(R.drawable.msg_setup);
		imageTo.setClickable(true);

		// タイトル
		navigationView.setText(R.string.dragon_message);

	}

	/**
	 * クリックイベントの作成
	 */
	private void initClick() {

		// 左
		imageBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// 右
		imageTo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens DcClientMessageSetting on top of this screen, so this list stays on the
				// back stack.
				Intent intent = new Intent(DcClientTabMessageActivity.this,
						DcClientMessageSetting.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * データの作成
	 */
	private void initData() {

		/**
		 * GroupViewの作成
		 */
		// GroupViewの内容の定義
		Map<String, String> curGroupMap1 = new HashMap<String, String>();
		// The order in which groups are added fixes their positions 0 to 3, and childData is
		// filled in that same order.
		Map<String, String> curGroupMap2 = new HashMap<String, String>();
		Map<String, String> curGroupMap3 = new HashMap<String, String>();
		Map<String, String> curGroupMap4 = new HashMap<String, String>();
		// GroupViewの内容
		curGroupMap1.put(G_SENDER, "系统");
		// The count is stored as text and displayed as given. It is not computed from childData,
		// so it must be kept in step with the child list by hand; here group 0 says "1" and has
		// one child.
		curGroupMap1.put(G_MSG_NUM_BY_SENDER, "1");
		curGroupMap2.put(G_SENDER, "服务保障");
		curGroupMap2.put(G_MSG_NUM_BY_SENDER, "0");
		curGroupMap3.put(G_SENDER, "服务质量报表");
		curGroupMap3.put(G_MSG_NUM_BY_SENDER, "0");
		curGroupMap4.put(G_SENDER, "资源管理");
		curGroupMap4.put(G_MSG_NUM_BY_SENDER, "0");

		// GroupViewを追加します。
		groupData.add(curGroupMap1);
		groupData.add(curGroupMap2);
		groupData.add(curGroupMap3);
		groupData.add(curGroupMap4);

		/**
		 * 第一组 の子数据
		 */
		// ChildViewリストの作成
		List<Map<String, String>> children = new ArrayList<Map<String, String>>();
		// ChildViewの内容の定義
		Map<String, String> curChildMap = new HashMap<String, String>();
		// ChildViewの内容
		curChildMap.put(C_PN_ID, "1");
		curChildMap.put(C_TITLE, "推送消息功能在建设中...");
		curChildMap.put(C_CONTENT, "123");
		curChildMap.put(C_SENDER, "123");
		curChildMap.put(C_IS_READ, "1");
		curChildMap.put(C_RCV_TIME, "2012-03-26");
		// ChildViewを追加します。
		children.add(curChildMap);
		// This list becomes childData[0], paired with groupData[0]. The loop below then adds three
		// empty lists so that childData.size() equals groupData.size() (4). getChildrenCount then
		// returns 0 for groups 1 to 3, and getChild never reads past the end.
		childData.add(children);

		/**
		 * 其他 の子数据
		 */
		for (int i = 1; i < 4; i++) {
			// ChildViewリストの作成
			List<Map<String, String>> children1 = new ArrayList<Map<String, String>>();
			// ChildViewリストを追加
			childData.add(children1);
		}

	}

	/**
	 * ELV_Adapterの設定します。
	 */
	private void setAdapter() {

		// Adapterの作成
		adapter = new ExAdapter(this);
		// Adapterの設定
		exList.setAdapter(adapter);
		// インジケータと区切り線を削除します。
		exList.setGroupIndicator(null);
		// With the indicator removed, the expand state is shown only by the icon that getGroupView
		// swaps.
		exList.setDivider(null);

	}

	/**
	 * ELV_Adapter
	 * 
	 * 
	 */
	class ExAdapter extends BaseExpandableListAdapter {

		DcClientTabMessageActivity exlistview;

		/**
		 * 呼び出し元Activityの保持
		 * 
		 * @param elv
		 */
		public ExAdapter(DcClientTabMessageActivity elv) {
			exlistview = elv;
		}

		/**
		 * GroupViewのViewを取得します。
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			// Reuses a recycled row when the list passes one and inflates only when convertView is
			// null. Every field is set again below, so no stale data from an earlier group
			// remains.
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) (DcClientTabMessageActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
				view = inflater.inflate(
						R.layout.dc_tab_message_member_listview, null);
			}

			// タイトルの表示
			TextView title = (TextView) view
					.findViewById(R.id.dc_tab_message_sender);
			// getGroup returns the raw map from groupData, so the cast to Map is needed to read
			// G_SENDER.
			title.setText((String) ((Map) getGroup(groupPosition))
					.get(G_SENDER));

			// 消息件数
			TextView msgNum = (TextView) view
					.findViewById(R.id.dc_tab_message_msg_num);
			// For example, group 0 with count "1" shows "(1条)".
			msgNum.setText("("
					+ ((Map) getGroup(groupPosition))
							.get(G_MSG_NUM_BY_SENDER) + "条)");

			// アイコンの表示
			ImageView image = (ImageView) view
					.findViewById(R.id.dc_tab_message_tubiao);
			// isExpanded is supplied by the list on each bind, so the icon follows expand and
			// collapse with no state stored here.
			if (isExpanded) {
				image.setBackgroundResource(R.drawable.dc_tab_message_browser2);
			} else {
				image.setBackgroundResource(R.drawable.dc_tab_message_browser);
			}

			return view;
		}

		/**
		 * GroupViewのGroupIdを取得します。
		 */
		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions. hasStableIds returning true relies on groupData never being
			// reordered after setup.
			return groupPosition;
		}

		/**
		 * GroupViewのPositionにより、対象なOBJを取得します。
		 */
		@Override
		public Object getGroup(int groupPosition) {
			return groupData.get(groupPosition);
		}

		/**
		 * GroupViewの個数を取得します。
		 */
		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		/**
		 * ChildViewのViewを取得します。
		 */
		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {

			View view = convertView;
			if (view == null) {

				LayoutInflater inflater = (LayoutInflater) (DcClientTabMessageActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
				view = inflater.inflate(
						R.layout.dc_tab_message_member_childitem, null);
			}

			// アイコンの表示
			ImageView image = (ImageView) view
					.findViewById(R.id.dc_tab_message_child_image);
			// 既読、未読
			String isRead = (String) ((Map) getChild(groupPosition,
					childPosition)).get(C_IS_READ);
			// Comparing with "1".equals(...) shows any other value, including null, as unread
			// instead of throwing.
			if ("1".equals(isRead)) {
				image.setBackgroundResource(R.drawable.dc_tab_message_read);
			} else {
				image.setBackgroundResource(R.drawable.dc_tab_message_unread);
			}

			// 消息の名称
			TextView title = (TextView) view
					.findViewById(R.id.dc_tab_message_child_title);
			title.setText((String) ((Map) getChild(groupPosition,
					childPosition)).get(C_TITLE));

			// 接受日
			TextView title2 = (TextView) view
					.findViewById(R.id.dc_tab_message_child_recvtime);
			// The date string is appended unchanged after the prefix, so its format is whatever
			// was stored under C_RCV_TIME.
			title2.setText("接收："
					+ ((Map) getChild(groupPosition,
							childPosition)).get(C_RCV_TIME));

			// 詳細ボタン
			final Button detailBtn = (Button) view
					.findViewById(R.id.dc_tab_message_child_detail);
			// A new listener is attached on every bind, so a recycled row's button always uses the
			// current final groupPosition and childPosition, not those of the row it last showed.
			detailBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The array order is fixed as sender, id, read flag. The detail activity reads
					// index 1 as the id and index 2 as the flag, so changing this order breaks it.
					Intent intent = new Intent(
							DcClientTabMessageActivity.this,
							DcClientTabMessageDetailAct.class);
					// 送信者、IDと既読フラグを次のActivityに送信する
					intent.putExtra(
							"child_data",
							new String[] {
									(String) ((Map) getChild(groupPosition,
											childPosition))
											.get(C_SENDER),
									(String) ((Map) getChild(groupPosition,
											childPosition)).get(C_PN_ID),
									(String) ((Map) getChild(groupPosition,
											childPosition))
											.get(C_IS_READ) });

					startActivity(intent);
				}
			});

			return view;
		}

		/**
		 * ChildViewIdを取得
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// The id is the position within its group only, so children in different groups share
			// ids.
			return childPosition;
		}

		/**
		 * GroupとChildのIndexにより、ChildViewのデータを取得します。
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Positions come from the list, which stays within getGroupCount and getChildrenCount.
			// An out-of-range index would throw IndexOutOfBoundsException.
			return childData.get(groupPosition).get(childPosition);
		}

		/**
		 * GroupViewのIndexにより、ChildViewの個数を取得します。
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			return childData.get(groupPosition).size();
		}

		/**
		 * IDが安定していることを示します。
		 */
		@Override
		public boolean hasStableIds() {
			return true;
		}

		/**
		 * ChildViewを選択可能にします。
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

}
