/*
 * Draws points 1 to 9, numbered row by row, in a square grid centred in the view, and records the
 * order in which a finger passes over them. Touch events build the path, and onDraw paints it in a
 * color chosen by showCorrect. Lifting the finger hands a copy of the path to the listener set by
 * initial.
 */
package com.symeza.dc.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;

/**
 * 3x3手势密码视图：手指抬起时把经过的节点(1-9)交给PointPathListener
 */
public class PointPathView extends View {

	private static final int COLOR_DOT = Color.rgb(0x90, 0xA4, 0xAE);
	private static final int COLOR_PATH = Color.rgb(0x1E, 0x88, 0xE5);
	private static final int COLOR_CORRECT = Color.rgb(0x43, 0xA0, 0x47);
	private static final int COLOR_WRONG = Color.rgb(0xE5, 0x39, 0x35);

	private PointPathListener listener;
	private boolean connectCrossingPoint = false;
	private final LinkedList<Integer> path = new LinkedList<Integer>();
	/**
	 * null means no verdict yet and draws the neutral path color. showCorrect sets it, and a new
	 * touch clears it.
	 */
	private Boolean correct = null;
	private boolean touching = false;
	private float touchX, touchY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PointPathView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initial(PointPathListener listener) {
		this.listener = listener;
	}

	/**
	 * 连线跨过中间节点时是否把中间节点也算入路径
	 */
	public void setConnectCrossingPoint(boolean connectCrossingPoint) {
		this.connectCrossingPoint = connectCrossingPoint;
	}

	public void reset() {
		path.clear();
		correct = null;
		touching = false;
		invalidate();
	}

	public void refreshPath() {
		invalidate();
	}

	public void showCorrect(boolean isCorrect) {
		correct = Boolean.valueOf(isCorrect);
		invalidate();
	}

	private float cell() {
		// The side of one grid cell is a third of the shorter view edge, which keeps the grid
		// square.
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int point) {
		// Example: a 300x400 view has a cell of 100. Point 5 then sits at x = 0 + 100*1.5 = 150,
		// and centerY gives y = 50 + 150 = 200.
		return (getWidth() - cell() * 3) / 2 + cell() * ((point - 1) % 3 + 0.5f);
	}

	private float centerY(int point) {
		return (getHeight() - cell() * 3) / 2 + cell() * ((point - 1) / 3 + 0.5f);
	}

	private int pointAt(float x, float y) {
		// A touch counts only within a third of a cell from a center. 0 means no point was hit.
		float radius = cell() / 3;
		for (int p = 1; p <= 9; p++) {
			float dx = x - centerX(p), dy = y - centerY(p);
			if (dx * dx + dy * dy <= radius * radius) {
				return p;
			}
		}
		return 0;
	}

	private void addPoint(int p) {
		// Each point joins the path at most once.
		if (p == 0 || path.contains(p)) {
			return;
		}
		if (connectCrossingPoint && !path.isEmpty()) {
			int last = path.getLast();
			// r and c sum the rows and columns of the two points; when both are even, a point lies
			// midway. From 1 to 9, r = 2 and c = 2, so the middle is 5. From 1 to 3 the middle is
			// 2. From 1 to 2, c = 1, so there is no middle.
			int r = (last - 1) / 3 + (p - 1) / 3, c = (last - 1) % 3 + (p - 1) % 3;
			if (r % 2 == 0 && c % 2 == 0) {
				int middle = r / 2 * 3 + c / 2 + 1;
				if (!path.contains(middle)) {
					path.add(middle);
				}
			}
		}
		path.add(p);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch starts a fresh path and drops the previous verdict.
			path.clear();
			correct = null;
			touching = true;
			addPoint(pointAt(touchX, touchY));
			break;
		case MotionEvent.ACTION_MOVE:
			addPoint(pointAt(touchX, touchY));
			break;
		case MotionEvent.ACTION_UP:
			touching = false;
			if (!path.isEmpty() && listener != null) {
				// A copy is passed so the listener keeps its path when the next touch clears this
				// one.
				listener.onPathSelected(new LinkedList<Integer>(path));
			}
			break;
		default:
			break;
		}
		invalidate();
		// Consuming every event keeps the rest of the gesture, its moves and its up, coming to
		// this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int pathColor = correct == null ? COLOR_PATH : (correct.booleanValue() ? COLOR_CORRECT : COLOR_WRONG);
		// Stroke width and dot sizes scale with the cell: selected dots use a fifth of it, others
		// a seventh.
		paint.setStrokeWidth(cell() / 12);
		paint.setColor(pathColor);
		for (int i = 1; i < path.size(); i++) {
			canvas.drawLine(centerX(path.get(i - 1)), centerY(path.get(i - 1)), centerX(path.get(i)), centerY(path.get(i)), paint);
		}
		if (touching && !path.isEmpty()) {
			// While touching, a line runs from the last point to the finger.
			canvas.drawLine(centerX(path.getLast()), centerY(path.getLast()), touchX, touchY, paint);
		}
		for (int p = 1; p <= 9; p++) {
			paint.setColor(path.contains(p) ? pathColor : COLOR_DOT);
			canvas.drawCircle(centerX(p), centerY(p), cell() / (path.contains(p) ? 5 : 7), paint);
		}
	}
}
