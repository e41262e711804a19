/*
 * A horizontal sliding container: a menu child is laid out off-screen to the left and a content
 * child fills the view, and the menu shows when the view scrolls to negative X. Both touch methods
 * write the shared mLastMotionX. Drags scroll the view directly. On release, either fling speed or
 * drag distance picks showMenu or closeMenu, which start the Scroller that computeScroll then
 * applies frame by frame. onMeasure must run before onLayout because it fetches the two children
 * that onLayout positions. setMenuWidth must be called before the menu can open to a nonzero
 * width.
 */
package com.symeza.dc.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.symeza.dc.R;

public class MOPSlidingCentreView extends ViewGroup {

	public final static String tag = "MOPSildingCentreView";
	/**
	 * Fling threshold in pixels per second, matching the computeCurrentVelocity(1000) call on
	 * release.
	 */
	public static int SNAP_VELOCITY = 800;
	private LinearLayout noticeLL;
	private GridView appGV;
	private RelativeLayout title;
	private int menuWidth;
	private LinearLayout contentLL;// content area
	private int layoutWidth;
	private int layoutHeight;
	private boolean isMenuOpened = false;// whether the menu is open
	private Scroller mScroller;
	private float mLastMotionX;
	private VelocityTracker mTracker;
	private RelativeLayout menuLL;// menu area

	/**
	 * 构造函数
	 */
	public MOPSlidingCentreView(Context context) {
		super(context);
		mScroller = new Scroller(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTracker == null) {
			mTracker = VelocityTracker.obtain();
		}
		mTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving right gives a negative delta: last 100 and x 130 give -30, which
			// scrolls the view left so 30 px of the menu show.
			int delta = (int) (mLastMotionX - x);
			scrollBy(delta, 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
			final VelocityTracker tracker = mTracker;
			tracker.computeCurrentVelocity(1000);
			int xVelocity = (int) tracker.getXVelocity();

			// Positive velocity means a rightward fling; a fling that would not change the menu
			// state, or a slow release, falls through to snapToDestination.
			if (xVelocity > SNAP_VELOCITY && !isMenuOpened) {
				showMenu();
			} else if ((xVelocity < -SNAP_VELOCITY) && isMenuOpened) {
				closeMenu();
			} else {
				snapToDestination();
			}
			mTracker.recycle();
			mTracker = null;
			break;
		default:
			break;
		}

		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		final float x = ev.getX();
		// Starts at -1, so a down event is never intercepted and reaches the children.
		int delta = -1;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			delta = (int) (mLastMotionX - x);
			mLastMotionX = x;

			break;
		default:
			break;
		}
		// Movement is measured per event because mLastMotionX is reset on each move, so a single
		// move of 30 px or more in either direction takes over the gesture.
		if (Math.abs(delta) >= 30) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * With a width of 900 the cut is 300, so a scroll of -350 opens the menu and -250 closes it.
	 */
	public void snapToDestination() {
		if (Math.abs(getScrollX()) > layoutWidth / 3) {// past a third of the width
			showMenu();
		} else {// not far enough
			closeMenu();
		}
	}

	public void showMenu() {
		if (mScroller != null) {
			// Opening from scrollX 0 with menuWidth 600 gives dx -600 and a 1200 ms animation, two
			// milliseconds per pixel; nothing starts if the view is scrolled right.
			if (getScrollX() <= 0) {
				int dx = -menuWidth - getScrollX();
				mScroller.startScroll(getScrollX(), 0, dx, 0,
						Math.abs(dx) * 2);
				isMenuOpened = true;
			}
		}

		invalidate();
	}

	public void closeMenu() {
		if (mScroller != null) {
			// Animates back to 0 from wherever the view is, for example from -600 with dx 600 over
			// 1200 ms.
			int dx = -getScrollX();
			mScroller.startScroll(getScrollX(), 0, dx, 0,
					Math.abs(dx) * 2);
			isMenuOpened = false;
		}
		invalidate();
	}

	public boolean getMenuState() {
		return isMenuOpened;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Each Scroller step is applied only at or left of zero, and another frame is requested
		// until the Scroller finishes.
		if (mScroller != null && mScroller.computeScrollOffset()) {
			if (mScroller.getCurrX() <= 0) {
				scrollTo(mScroller.getCurrX(), 0);
			}
			postInvalidate();
		}
		// Snaps any leftward drag past the content's own edge back to 0.
		if (getScrollX() > 0)
			scrollTo(0, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		title = (RelativeLayout) (contentLL.findViewById(R.id.weather_title));
		noticeLL = (LinearLayout) (contentLL.findViewById(R.id.notice_list));
		appGV = (GridView) (contentLL.findViewById(R.id.gv_apps));
		title.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth,
				layoutHeight * 2 / 5));
		// The title gets two fifths of the height and the grid gets three fifths minus the notice
		// list; a height of 1000 with a notice list of 200 gives 400 and 400.
		appGV.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth,
				layoutHeight * 3 / 5 - noticeLL.getHeight()));
		menuLL.layout(-menuWidth, 0, 0, layoutHeight);// menu sits left of the screen
		contentLL.layout(0, 0, layoutWidth, layoutHeight);// content fills the view
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		layoutWidth = MeasureSpec.getSize(widthMeasureSpec);
		layoutHeight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(layoutWidth, layoutHeight);
		// Child 0 must be a RelativeLayout and child 1 a LinearLayout, or these casts throw; both
		// children are measured at the full view size.
		menuLL = (RelativeLayout) getChildAt(0);
		contentLL = (LinearLayout) getChildAt(1);
		contentLL.measure(MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY));
		menuLL.measure(MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY));
	}

	public void setMenuWidth(int menuWidth) {
		this.menuWidth = menuWidth;
	}

}
