/*
 * Uses a ListView as the refreshable view and decides readiness from its visible rows. As the
 * list's scroll listener, it starts scroll loads.
 */
package com.symeza.dc.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * The pull-to-refresh ListView. The loading footer is the list's footer row; with scroll load on,
 * a scroll that stops (or flings) with the list's end in view loads more.
 */
public class MOPPullToRefreshListView extends MOPPullToRefreshBase<ListView> implements
		AbsListView.OnScrollListener {

	public MOPPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.setCacheColorHint(Color.TRANSPARENT);
		// The base constructor calls this before this class's body runs. The footer row shares the
		// base's footer layout, with no data object and no selection.
		listView.addFooterView(getFooterLoadingLayout(), null, false);
		listView.setOnScrollListener(this);
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		View first = listView.getChildAt(0);
		// An empty list counts as being at the top. Otherwise the first row must be position 0,
		// with its top not above the list padding.
		return first == null
				|| (listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getListPaddingTop());
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView listView = getRefreshableView();
		// The count includes the footer row, so this holds once that last row is in view.
		return listView.getLastVisiblePosition() >= listView.getCount() - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the IDLE and FLING states trigger. startLoading then skips if a load is running or
		// there is no more data.
		if (isScrollLoadEnabled()
				&& (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
				&& isReadyForPullUp()) {
			startLoading();
		}
	}

	/**
	 * Left empty, because only state changes matter here.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
