/*
 * Keeps a row's base View and looks up its child views by id on first request, holding each result
 * so later calls skip findViewById. The constructor must receive the inflated row view, since
 * every getter searches within it.
 */
package com.symeza.dc.pojo;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.symeza.dc.R;

public class AppRowViewCache {
	private View baseView;
	private LinearLayout app_row_layout;
	private ImageView app_icon_iv;
	private TextView app_name_tv;
	private RatingBar app_level_rb;
	private TextView app_size_tv;
	private Button app_action_btn;

	public LinearLayout getApp_row_layout() {
		// A null lookup result is not remembered, so the search repeats on the next call until it
		// finds the view.
		if (app_row_layout == null) {
			app_row_layout = (LinearLayout) baseView
					.findViewById(R.id.row_app_layout);
		}
		return app_row_layout;
	}

	public void setApp_row_layout(LinearLayout app_row_layout) {
		// Replaces the cached layout; the getter returns this value from then on without searching
		// baseView, unless it is null.
		this.app_row_layout = app_row_layout;
	}

	public View getBaseView() {
		return baseView;
	}

	public ImageView getApp_icon_iv() {
		if (app_icon_iv == null) {
			app_icon_iv = (ImageView) baseView.findViewById(R.id.row_app_icon);
		}
		return app_icon_iv;
	}

	public TextView getApp_name_tv() {
		if (app_name_tv == null) {
			app_name_tv = (TextView) baseView.findViewById(R.id.row_app_name);
		}
		return app_name_tv;
	}

	public TextView getApp_size_tv() {
		if (app_size_tv == null) {
			app_size_tv = (TextView) baseView.findViewById(R.id.row_app_size);
		}
		return app_size_tv;
	}

	public Button getApp_action_btn() {
		if (app_action_btn == null) {
			app_action_btn = (Button) baseView
					.findViewById(R.id.row_app_action_btn);
		}
		return app_action_btn;
	}

	public AppRowViewCache(View _baseView) {
		this.baseView = _baseView;
	}

}
