/*
 * Keeps a state and mirrors it in the inflated layout's hint text and progress bar.
 * MOPPullToRefreshBase sets states directly, and for its header also through onPull.
 */
package com.symeza.dc.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symeza.dc.R;

/**
 * The header or footer of a MOPPullToRefreshBase: a hint text and a progress bar from one of the
 * pull_to_refresh layouts, shown for the current state.
 */
public class MOPLoadingLayout extends FrameLayout implements MOPILoadingLayout {
	private State mState = State.NONE;
	private View mContent;
	private TextView mHint;
	private ProgressBar mProgress;
	/** the hint shown while nothing is pulled or loading */
	private int mNormalHint;

	public MOPLoadingLayout(Context context, int layoutId, int contentId, int hintId, int progressId,
			int normalHint) {
		super(context);
		LayoutInflater.from(context).inflate(layoutId, this);
		mContent = findViewById(contentId);
		mHint = (TextView) findViewById(hintId);
		mProgress = (ProgressBar) findViewById(progressId);
		mNormalHint = normalHint;
		// Runs only after the views are found, because setState writes to them.
		setState(State.RESET);
	}

	@Override
	public void setState(State state) {
		mState = state;
		// The progress bar shows only while refreshing.
		mProgress.setVisibility(state == State.REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
		case RELEASE_TO_REFRESH:
			mHint.setText(R.string.pull_to_refresh_header_hint_ready);
			break;
		case REFRESHING:
			mHint.setText(R.string.pull_to_refresh_header_hint_loading);
			break;
		case NO_MORE_DATA:
			mHint.setText(R.string.pull_to_refresh_no_more_data);
			break;
		// Every state not listed above, such as RESET or PULL_TO_REFRESH, shows the normal hint
		// given to the constructor.
		default:
			mHint.setText(mNormalHint);
			break;
		}
	}

	@Override
	public State getState() {
		return mState;
	}

	@Override
	public void onPull(float scaleOfLayout) {
		// The scale is the pull distance divided by the threshold; at 1 or more, a release will
		// refresh.
		setState(scaleOfLayout >= 1 ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
	}

	@Override
	public int getContentSize() {
		// Height of the content view, which is 0 until it has been laid out.
		return mContent.getHeight();
	}
}
