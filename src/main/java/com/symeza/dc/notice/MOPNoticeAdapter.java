/*
 * Shows a list of notices in a list view, one row per notice with its title and date. Each row's
 * layout stores that notice's detail URL as its view tag. A tap reads the tag back and opens
 * WebViewActivity with it, but only after a network check; when offline, the check instead shows a
 * dialog that can open the system settings. The context passed in must be an Activity, because
 * rows are inflated and activities are started through it.
 */
package com.symeza.dc.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symeza.dc.R;
import com.symeza.dc.WebViewActivity;
import com.symeza.dc.utils.NetWorkUtil;
import com.symeza.dc.widget.MOPTextDialog;

import java.util.List;

public class MOPNoticeAdapter extends BaseAdapter {

	private List<MOPNotice> noticeList;
	private int totalCount;
	private Activity activity;
	private viewHolder holder;

	private MOPTextDialog dialog;
	
	public MOPNoticeAdapter(Context context, int count, List<MOPNotice> list){
		noticeList = list;
		totalCount = count;
		// The cast throws ClassCastException if the context is not an Activity.
		activity = (Activity) context;
	}
	
	@Override
	public int getCount() {
		// The row count follows the list passed in, so changes to that list show up after
		// notifyDataSetChanged.
		return noticeList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	// A recycled row already carries its holder as its tag, which saves repeating the
    	// findViewById lookups.
    	if (convertView == null) {
    		convertView = activity.getLayoutInflater().inflate(R.layout.notice_list_item, null);
    		holder = new viewHolder();
    		holder.noticeLL = (LinearLayout) convertView.findViewById(R.id.notice_item_layout);
    		holder.noticeTitle = (TextView) convertView.findViewById(R.id.notice_title);
    		holder.noticetime = (TextView) convertView.findViewById(R.id.notice_time);
    		convertView.setTag(holder);
    	} else {
    		holder = (viewHolder) convertView.getTag();
    	}
    	
    	MOPNotice notice = noticeList.get(position);
        holder.noticeTitle.setText(notice.getNoticeTitle());
        // The tag and listener are set again on every bind, so a recycled row always opens the URL
        // of the notice it now shows.
        holder.noticeLL.setTag(notice.getNoticeUrl());
        holder.noticeLL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (checkNetworkStatus()) {
					Intent intent = new Intent(activity, WebViewActivity.class);
					intent.putExtra("notice_url", (String) v.getTag());
					intent.putExtra("flag", "notice");
					activity.startActivity(intent);
				}
			}
		});
        
        holder.noticetime.setText(notice.getUpdateTime());

		return convertView;
	}

	/**
	 * Returns NetWorkUtil.isAvailable(). When that is false, it also shows a dialog whose cancel
	 * button only dismisses it and whose confirm button opens the system settings screen before
	 * dismissing. The dialog sits in a field so both listeners can reach it.
	 */
	private boolean checkNetworkStatus() {
		boolean isNetConnected = true;
		isNetConnected = NetWorkUtil.isAvailable();
		if(isNetConnected == false){
			dialog = new MOPTextDialog(activity);
			dialog.setTitle(activity.getResources().getString(R.string.mop_dialog_title_network_error))
					.setContent(activity.getResources().getString(R.string.mop_dialog_network_invalid))
					.setCancelClickListener(
							activity.getResources().getString(R.string.mop_dialog_cancel),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
			dialog.setConfirmClickListener(
					activity.getResources().getString(R.string.mop_dialog_confirm),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
							activity.startActivity(intent);
							dialog.dismiss();
						}
					});
			dialog.show();
		}
		return isNetConnected;
	}	
	
	class viewHolder{
		LinearLayout noticeLL;
		ImageView noticeImage;
		TextView noticeTitle;
		TextView noticetime;
	}
	
}
