package com.nordatec.kssmk.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the open screens so that leaving the app can close them all at once.
 */
public class ActivityisClose {
	/**
	 * Process-wide: a screen added here stays referenced until exit.
	 */
	private static final ActivityisClose instance = new ActivityisClose();
	private final List<Activity> activities = new LinkedList<Activity>();

	public static ActivityisClose getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
