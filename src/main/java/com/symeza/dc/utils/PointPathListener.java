/*
 * Callback through which the point indices of a drawn path are delivered.
 */
package com.symeza.dc.utils;

import java.util.Queue;

public interface PointPathListener {
	public boolean onPathSelected(Queue<Integer> selectedPoints);
}
