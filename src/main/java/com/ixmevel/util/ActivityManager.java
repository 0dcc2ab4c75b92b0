/*
 * Single shared registry of activities that have called addActivity. exit() finishes each one
 * still running and empties the list. Entries stay referenced until exit, even after an activity
 * ends by itself.
 */
package com.ixmevel.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that registered themselves, so exit() can close them all.
 */
public class ActivityManager {
	private static ActivityManager instance;
	private List<Activity> activities = new ArrayList<Activity>();

	private ActivityManager() {
	}

	/**
	 * synchronized so two threads calling this first cannot create two registries.
	 */
	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// No duplicate check; adding the same activity twice only means finish is asked once and
		// skipped the second time, because it is already finishing.
		activities.add(activity);
	}

	/**
	 * Finishes every added activity that is not finishing yet and forgets them.
	 */
	public void exit() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
