/*
 * Keeps one process-wide list of opened activities so that exit can finish all of them together.
 */
package com.symeza.dc.app;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录已打开的Activity，退出时全部关闭（整个应用退出）。
 * 不是Application：清单中的Application是ApplicationExt。
 */
public class MyApplication {

	private static MyApplication instance;

	private final List<Activity> activityList = new LinkedList<Activity>();

	private MyApplication() {
	}

	/**
	 * Created lazily on the first call. The class lock stops two threads from creating two
	 * instances.
	 */
	public static synchronized MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	/**
	 * 添加Activity到容器中
	 */
	public synchronized void addActivity(Activity activity) {
		// Adding the same activity twice keeps a single entry.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/**
	 * 关闭所有记录的Activity
	 */
	public synchronized void exit() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared after finishing, so a later exit touches only activities added since this one.
		activityList.clear();
	}
}
