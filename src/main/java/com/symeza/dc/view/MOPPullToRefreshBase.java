/*
 * dispatchTouchEvent watches every gesture without consuming it. It measures vertical travel from
 * the down point against mPullDistance and drives the header through its states. The footer's
 * REFRESHING state acts as a guard: startLoading sets it, and onPullUpRefreshComplete or
 * setHasMoreData release it. Subclasses supply the view and the two readiness tests.
 */
package com.symeza.dc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.symeza.dc.R;
import com.symeza.dc.view.MOPILoadingLayout.State;

/**
 * A vertical layout: a loading header above the refreshable view T, whose subclass places the
 * loading footer at its end. Pulling down at the top (pull refresh) calls onPullDownToRefresh;
 * pulling up at the end (pull load) or scrolling to the end (scroll load, see the subclass) calls
 * onPullUpToRefresh. Each is called once until its ...RefreshComplete; setHasMoreData(false) stops
 * the loads and the footer shows that there is no more data.
 */
public abstract class MOPPullToRefreshBase<T extends View> extends LinearLayout {

	public static interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(MOPPullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(MOPPullToRefreshBase<V> refreshView);
	}

	private T mRefreshableView;
	private MOPLoadingLayout mHeaderLayout;
	private MOPLoadingLayout mFooterLayout;
	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;
	/** how far a pull must go before its release refreshes or loads */
	private int mPullDistance;
	/**
	 * Y of the last ACTION_DOWN; every later event in the gesture measures dy from it.
	 */
	private float mDownY;

	public MOPPullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		// The threshold is the footer-height dimension and is used for both pull directions.
		mPullDistance = getResources().getDimensionPixelSize(R.dimen.picture_pull_to_refresh_footer_height);
		mHeaderLayout = new MOPLoadingLayout(context, R.layout.pull_to_refresh_header,
				R.id.pull_to_refresh_header_content, R.id.pull_to_refresh_header_hint_textview,
				R.id.pull_to_refresh_header_progressbar, R.string.pull_to_refresh_header_hint_normal);
		mHeaderLayout.setVisibility(View.GONE);
		mFooterLayout = new MOPLoadingLayout(context, R.layout.pull_to_load_footer,
				R.id.pull_to_load_footer_content, R.id.pull_to_load_footer_hint_textview,
				R.id.pull_to_load_footer_progressbar, R.string.pull_to_refresh_header_hint_normal2);
		mFooterLayout.setVisibility(View.GONE);
		// The footer must already exist here, because subclasses attach it to their view during
		// this call. This runs from the constructor, before any subclass fields are set.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeaderLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 lets the view fill whatever space the header leaves.
		addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	/** Creates the refreshable view; the loading footer (getFooterLoadingLayout) goes at its end. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** true when the refreshable view shows its start */
	protected abstract boolean isReadyForPullDown();

	/** true when the refreshable view shows its end */
	protected abstract boolean isReadyForPullUp();

	protected MOPLoadingLayout getFooterLoadingLayout() {
		return mFooterLayout;
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
		updateFooter();
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
		updateFooter();
	}

	protected boolean isScrollLoadEnabled() {
		return mScrollLoadEnabled;
	}

	private void updateFooter() {
		// The footer is visible when either load mode is on.
		mFooterLayout.setVisibility(mPullLoadEnabled || mScrollLoadEnabled ? View.VISIBLE : View.GONE);
	}

	public void onPullDownRefreshComplete() {
		mHeaderLayout.setState(State.RESET);
		mHeaderLayout.setVisibility(View.GONE);
	}

	public void onPullUpRefreshComplete() {
		// Only a running load is reset, so a NO_MORE_DATA set by setHasMoreData(false) during the
		// load survives completion.
		if (mFooterLayout.getState() == State.REFRESHING) {
			mFooterLayout.setState(State.RESET);
		}
	}

	public void setHasMoreData(boolean hasMoreData) {
		if (!hasMoreData) {
			mFooterLayout.setState(State.NO_MORE_DATA);
		} else if (mFooterLayout.getState() == State.NO_MORE_DATA) {
			// Only NO_MORE_DATA is cleared here, so a running load stays REFRESHING.
			mFooterLayout.setState(State.RESET);
		}
	}

	/** Calls onPullUpToRefresh unless a load runs or there is no more data. */
	protected void startLoading() {
		State state = mFooterLayout.getState();
		if (state == State.REFRESHING || state == State.NO_MORE_DATA) {
			return;
		}
		// Set before the listener call, so a re-entrant call during it returns early.
		mFooterLayout.setState(State.REFRESHING);
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		// False while a refresh runs, so a new gesture can neither reset nor restart the
		// refreshing header.
		boolean pulling = mHeaderLayout.getState() != State.REFRESHING && mPullRefreshEnabled;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (pulling && dy > 0 && isReadyForPullDown()) {
				mHeaderLayout.setVisibility(View.VISIBLE);
				// Example: with a 60 px threshold, a 90 px pull gives 1.5 and the header shows
				// release-to-refresh. A 30 px pull gives 0.5 and shows pull-to-refresh.
				mHeaderLayout.onPull(dy / mPullDistance);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel never triggers a refresh or a load; it only hides an unfinished pull.
			boolean released = ev.getAction() == MotionEvent.ACTION_UP;
			if (pulling && released && mHeaderLayout.getState() == State.RELEASE_TO_REFRESH) {
				mHeaderLayout.setState(State.REFRESHING);
				if (mRefreshListener != null) {
					mRefreshListener.onPullDownToRefresh(this);
				}
			} else if (pulling) {
				// A pull released short of the threshold, or cancelled, resets and hides the
				// header.
				onPullDownRefreshComplete();
			}
			// A pull load needs upward travel of at least the threshold (for example dy of -70
			// against 60) with the end of the content in view.
			if (released && mPullLoadEnabled && -dy >= mPullDistance && isReadyForPullUp()) {
				startLoading();
			}
			break;
		}
		// Always passes the event on, so the content still scrolls and receives taps.
		return super.dispatchTouchEvent(ev);
	}
}
