/*
 * Lets the user write a short message to one or more contacts. A dialog pages through a
 * server-side contact search ten rows at a time. Ticked rows are copied into the recipient field
 * and into sendId. Submitting stores one local database row per recipient and posts one push
 * request per recipient on its own thread. The dialog, the scroll listener and the loader thread
 * share search, lastItem, totalItem and listItem, and the adapter reads listItem directly, so a
 * fresh list must be assigned before each new search.
 */
package com.symeza.dc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gardavex.util.UrlUtil;
import com.symeza.dc.utils.DataEncryption;
import com.symeza.dc.utils.HeaderData;
import com.symeza.dc.utils.HeaderObject;
import com.symeza.dc.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class MessageWriteActivity extends Activity {
	private ImageView imageBack;
	private ImageView imageTo;
	private TextView navigationView;
	private AnimationDrawable animationDrawable;
	private Button selected;
	private Button finish;
	private TextView messageSubmit;
	private TextView messageText;
	private ListView list;
	private EditText message_contact;
	private ImageView message_add;
	private ImageView message_icon;
	private EditText searchText;
	private Button searchButton;
	private float density;
	private LinearLayout layouttop;
	/**
	 * Holds two meanings at once: onScroll writes the index of the last visible row into it, and
	 * toLoadData sends it as the "begin" offset. It is reset to 0 whenever a new search or dialog
	 * starts.
	 */
	private int lastItem = 0;
	private DetailAdapter  writeAdapter;
	/**
	 * Rows shown by the adapter; each map holds userId, title (the user name), area (the org name)
	 * and check ("Y" or "N").
	 */
	private ArrayList<Map<String,Object>> listItem;
	private String search;
	/**
	 * Chosen recipients, each with keys id and name. The selected button appends to it and
	 * message_icon replaces it with an empty list. Submit sends once per entry, so a contact added
	 * twice is sent to twice.
	 */
	private List<Map<String, String>>  sendId = new ArrayList<Map<String,String>>();
	private boolean loadBool;
	/**
	 * Total row count reported by the server's page object; it is written on the loader thread and
	 * compared with lastItem to decide whether another page exists.
	 */
	private int totalItem;
	/**
	 * Read from the "b" extra; it is null when the activity was started without it, and imageTo
	 * then does nothing.
	 */
	private Bundle messageBundle;
	private String userName;
	private String userId;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_write_main);
		// initTiTile and initUI must run before initClick, because initClick attaches listeners to
		// the views they look up.
		this.initHeight();
		this.initIntent();
		this.initTiTile();
		this.initUI();
		this.initClick();
	}
	@Override
	protected void onResume(){
		super.onResume();
		this.initData();
	}
	private void initIntent() {
		messageBundle = this.getIntent().getBundleExtra("b");
	}

	private void initHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
	}
	/**
	 * 头部内容
	 */
	private void initTiTile() {
		imageBack = (ImageView) this.findViewById(R.id.nav_imgBtn_back);
		imageTo = (ImageView) this.findViewById(R.id.nav_imgBtn_to);
		navigationView = (TextView) this.findViewById(R.id.navigationView);
		imageBack.setImageResource(R.drawable.home_message);
		
					// Resource 0 clears the right-hand navigation image, yet imageTo still
					// receives a click listener in initClick.
					imageTo.setImageResource(0);
	
		navigationView.setText(R.string.dragon_message_detail);
	}
	
	/**
	 * Each tap on message_add builds a new dialog with fresh views and a fresh list, and starts
	 * the first page load before the adapter exists. The loaded rows are posted back to this same
	 * main thread, so they cannot arrive until this method has returned and writeAdapter is set.
	 */
	private void initWriteUI(){
		final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        LayoutInflater factory = LayoutInflater.from(this);
		View dialogView = factory.inflate(R.layout.message_write_view, null);
		list =  (ListView) dialogView.findViewById(R.id.writelist);
		searchText = (EditText) dialogView.findViewById(R.id.search_text);
		searchButton = (Button) dialogView.findViewById(R.id.search_button);
		selected = (Button) dialogView.findViewById(R.id.selected);
		finish = (Button) dialogView.findViewById(R.id.finish);
		this.initSearchButton(dialog);
		
		
		View footerView = factory.inflate(R.layout.message_write_listview_more, null);
		layouttop = (LinearLayout) footerView.findViewById(R.id.Layoutlayout_top);
		ImageView loadAni = (ImageView) footerView.findViewById(R.id.loadAni);
		loadAni.setBackgroundResource(R.drawable.loading);
		animationDrawable = (AnimationDrawable) loadAni.getBackground();
		layouttop.setVisibility(View.GONE);
		list.setOnScrollListener(this.onScrollListener);
		listItem = new ArrayList<Map<String, Object>>();  
		lastItem = 0;
	    this.toLoadData();
	    writeAdapter = new DetailAdapter(this);
		list.addFooterView(footerView);
		list.setAdapter(writeAdapter);
		dialog.setContentView(dialogView);
	    dialog.show();
	}
	private void initSearchButton(final Dialog dialog) {
		searchButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// A new search starts from offset 0 in a new list. A load still in flight adds its
				// rows to the old list it captured, which the adapter no longer shows.
				search =searchText.getText().toString().trim();
				listItem = new ArrayList<Map<String, Object>>();
				lastItem = 0;
				toLoadData();
				writeAdapter.notifyDataSetChanged();
			}
		});	
		finish.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Clearing search means the next dialog does not reuse the old keyword.
				search ="";
			}
		});	
		selected.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Ticked rows with a non-blank name are added to sendId, and their name is
				// appended to the recipient field after a comma. For example, field "A" plus
				// ticked "B" gives ids ",B" and the field becomes "A,B". With an empty field the
				// leading comma is dropped, giving "B".
				for(int i=0;i<writeAdapter.getCount();i++){
					Map<String, Object> map = writeAdapter.getItemInfo(i);
					Map<String, String>  selectMap  = new HashMap<String, String>();
					String state =  map.get("check").toString();
					String selectUserName = map.get("title").toString();
					String selectUserId = map.get("userId").toString();
					selectMap.put("id", selectUserId);
					selectMap.put("name", selectUserName);
					String ids = "";
					if(state.equals("Y") && !selectUserName.trim().equals("")){ 
						ids = ids+","+selectUserName;
						sendId.add(selectMap);
					}
					String contact = message_contact.getText().toString().trim();
					if(contact!=null && !contact.equals("")){
						contact = contact + ids;
					}else{
						if(!ids.equals(""))
							contact = ids.substring(1);
						else
							contact = ids;
					}
					message_contact.setText(contact);
					message_contact.setSelection(contact.length());
					dialog.dismiss();
					search ="";
				}
			}
		});	
	}
	private void initUI(){
		message_contact = (EditText) this.findViewById(R.id.message_contact);
		message_add = (ImageView) this.findViewById(R.id.message_add);
		message_icon = (ImageView) this.findViewById(R.id.message_icon);
		messageText =(TextView) this.findViewById(R.id.message_text);
	    messageSubmit = (TextView) this.findViewById(R.id.message_submit);
	    
	}
	
	
	private void initClick(){
		messageSubmit.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Nothing is sent for empty text; the touch listener below also blocks the click
				// in that case.
				String text = messageText.getText().toString();
				if(text!=null && !text.equals("")){
					for (Map<String, String> map: sendId) {  
						// The array is positional, so its order must match the placeholders of the
						// dc_sql_insert_dc_e_msg statement: a new UUID, then the text, then the
						// recipient id and name, then fixed flag values.
						String[] param = new String[]{UUID.randomUUID().toString(),"",text,"",map.get("id"),map.get("name"),"N","T","Y","",""};
						com.gardavex.util.DatabaseUtil.execSQL(com.gardavex.database.DcSqlFactory.getSql("dc_sql_insert_dc_e_msg"), param);
						messageText.setText("");
						// The sender is the account stored under application.userName in
						// preferences.
						String account = SharedPreferencesUtil.queryStringSP(MessageWriteActivity.this,"application.userName");
						// One MyThread per recipient, so each request and its result toast are
						// independent of the others.
						MyThread mThread = new MyThread(MessageWriteActivity.this,account,map.get("id"),text);
						mThread.start();
					} 
				} 
				
			}
		});
		// Returning true consumes the touch, so no click fires while the text is empty; returning
		// false lets the normal click go through.
		messageSubmit.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				String text = messageText.getText().toString();
				if(text==null || text.equals("")){
					return true;
				}else{
					return false;
				}
				
			}
		});
		imageTo.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (messageBundle == null) return;
				Intent intent = new Intent(MessageWriteActivity.this,ListMessageDetailSelectedActivity.class);
				intent.putExtra("b", messageBundle);
				startActivity(intent);
			}
		});
		message_add.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				initWriteUI(); 
			}
		}); 
		message_icon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clears the visible field and the recipient list together so the two stay in
				// step.
				message_contact.setText("");
				sendId = new ArrayList<Map<String,String>>();
			}
		}); 
	}
	private void initData() {
	}
	/*
	 * 获取数据
	 */
	private void toLoadData(){
		final String url = UrlUtil.getDcApiUrl("http","urlSearchContact");
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", search);
		map.put("begin", String.valueOf(lastItem));
		map.put("length", "10");
		String data = DataEncryption.encryption(JSON.toJSONString(map));
		Log.d("data","data="+data);
		String params = JSON.toJSONString(new HeaderObject(HeaderData.getInstance(this), data));	
		final MultiValueMap<String, String> paramsMap = new LinkedMultiValueMap<String, String>();
		paramsMap.add("data", params);	
		// The request runs on a thread of its own (the platform refuses network on the main
		// thread); the rows join the list it was started for on the main thread.
		final ArrayList<Map<String, Object>> target = listItem;
		// Created on the calling main thread, so the post below runs there, where the list and
		// adapter may be touched.
		final Handler handler = new Handler();
		new Thread() {
			@Override
			public void run() {
				final ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				try {
					RestTemplate tm = new RestTemplate(true);
					String jsonStr = tm.postForObject(url, paramsMap, String.class);
					JSONObject jsonObject = new JSONObject(jsonStr);
					// Only ret "0" adds rows. On any other ret, or on any exception, rows stays
					// empty, but the adapter is still notified.
					if ("0".equals(jsonObject.get("ret").toString())) {
						JSONObject jsonData = jsonObject.getJSONObject("data");
						JSONObject jsonPage = jsonData.getJSONObject("page");
						totalItem = jsonPage.getInt("count");
						//总记录数
				
						JSONArray jsonArray  = jsonData.getJSONArray("rows");
						if(jsonArray!=null){
							for (int i = 0; i < jsonArray.length(); i++) {
								HashMap<String, Object> usermap = new HashMap<String, Object>();
								JSONObject json = jsonArray.getJSONObject(i);
								String userId = json.getString("userId");
								String userName = json.getString("userName");
								String orgName = json.getString("orgName");
								usermap.put("userId", userId);
								usermap.put("title",userName);
								usermap.put("area",orgName);
								// Every fetched row starts unticked.
								usermap.put("check","N");
								rows.add(usermap);
							}
						}
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.post(new Runnable() {
					public void run() {
						target.addAll(rows);
						writeAdapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}
	/**
	 * Reads listItem at call time instead of holding a copy, so assigning a new listItem and
	 * calling notifyDataSetChanged switches what the list shows.
	 */
	class DetailAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private Context ctx;
		public DetailAdapter(Context context) {
			this.ctx = context;
			mInflater = LayoutInflater.from(ctx);
		}
		@Override
		public int getCount() {
			return listItem.size();
		}

		@Override
		public Object getItem(int position) {
			return listItem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		public Map<String, Object> getItemInfo(int position){
			return listItem.get(position);
		}
		@Override
		public View getView(final int pos,  View convertView, ViewGroup parent) {
			
			final Map<String, Object> map = listItem.get(pos);
			ViewHolder holder = null;
			// Recycled row views keep their child views in a ViewHolder stored as the tag, which
			// avoids a lookup on every bind.
			if (convertView == null) {
				holder = new ViewHolder(); 
				convertView = mInflater.inflate(R.layout.message_write_listview, null);  
				holder.tvName = (TextView) convertView.findViewById(R.id.title);    
				holder.tvText = (TextView) convertView.findViewById(R.id.area);      
				holder.tvCheck = (CheckBox) convertView.findViewById(R.id.contact_select);
				convertView.setTag(holder);
			} else {	
				holder = (ViewHolder)convertView.getTag();
			}
			holder.tvName.setText(map.get("title").toString());
			holder.tvText.setText(map.get("area").toString());
			// The checkbox state is set from the map on every bind, because a recycled view still
			// shows the previous row's state.
			if(map.get("check").toString().equals("Y")){
				holder.tvCheck.setChecked(true);
			}else{
				holder.tvCheck.setChecked(false);
				
			}
			// The listener is replaced on each bind, so a recycled checkbox toggles the map of the
			// row it now shows. The map is changed in place, and set stores the same object back.
			holder.tvCheck.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(map.get("check").toString().equals("Y")){
						map.put("check","N");
					}else{
						map.put("check","Y");
					}
					listItem.set(pos, map);
				}
			});
			
			return convertView;
		}			
	}
	
	public final class ViewHolder {
		public TextView tvName;
		public TextView tvText;
		public CheckBox tvCheck;
	}
	/**
	 * When scrolling stops with lastItem equal to the adapter count and below totalItem, the
	 * footer animation shows and the next page is requested one second later. For example, 10 rows
	 * plus the footer, first visible 3, 8 visible: lastItem = 3+8-1 = 10, which equals the count,
	 * so with totalItem 25 the load begins at 10.
	 */
	protected OnScrollListener onScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView lview, int scrollState) {
			System.out.println("lastItem="+lastItem+";writeAdapter.getCount()="+writeAdapter.getCount());
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				if (lastItem == writeAdapter.getCount()) {
					loadBool = false;
					if (lastItem < totalItem ) {
						layouttop.setVisibility(View.VISIBLE);
						animationDrawable.start();
						new Handler().postDelayed(new Runnable() {
							public void run() {
								toLoadData();
								writeAdapter.notifyDataSetChanged();
								// The footer is hidden as soon as the request thread starts, not
								// when its rows arrive, because toLoadData returns at once.
								layouttop.setVisibility(View.GONE);
								animationDrawable.stop();
							}
						}, 1000);
					}
				}
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			System.out.println("firstVisibleItem="+firstVisibleItem+";visibleItemCount="+visibleItemCount);
			// The guard keeps lastItem from becoming -1 when nothing is visible.
			if (firstVisibleItem + visibleItemCount > 0) {
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}
		}
	};
	
	/**
	 * Posts from, applicationId, to and message as plain form fields (unlike the encrypted search
	 * request) and reports the outcome to MyHandler.
	 */
	private class MyThread extends Thread{
		private MyHandler handler;
		private Context context;
		private String from;
		private String to;
		private String message;
		
		public MyThread(Context context,String from,String to,String message) {
			this.context = context;
			this.from = from;
			this.to = to;
			this.message = message;
			// Built in the constructor, which runs on the caller's main thread, so the no-argument
			// Handler binds to the main looper and the toast shows there.
			handler = new MyHandler(this.context);
		}
		@Override
		public void run() {
			super.run();
			String url = UrlUtil.getDcApiUrl("http","urlPushMessageByPerson");
			MultiValueMap<String, String> paramsMap = new LinkedMultiValueMap<String, String>();
			paramsMap.add("from", from);
			paramsMap.add("applicationId", "com.symeza.dc");
			paramsMap.add("to", to);
			paramsMap.add("message", message);
			
			
			RestTemplate tm = new RestTemplate(true);
		    
		    Message msg = new Message();
			try {
				String jsonStr = tm.postForObject(url, paramsMap, String.class);
				JSONObject jsonObject = new JSONObject(jsonStr);
				
				// Only ret "1" yields what 1 (the failure toast); any other ret yields 0 (the
				// success toast). Any exception also yields 1.
				if ("1".equals(jsonObject.get("ret").toString())) {
					msg.what = 1;
				}else{
					msg.what = 0;
				}
			} catch (JSONException e) {
				msg.what = 1;
				e.printStackTrace();
			}catch (Exception e) {
				msg.what = 1;
				e.printStackTrace();
			}
			handler.sendMessage(msg);
		}
		
	}
	private class MyHandler extends Handler {
		private Context context;

		public MyHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 shows the success toast and what 1 shows the failure toast; other values show
			// nothing.
			if (msg.what == 0) {
				Toast.makeText(context, "信息发送成功", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 1) {
				Toast.makeText(context, "信息发送失败", Toast.LENGTH_SHORT).show();
			}
		}
	}


}
