package com.nd.android.u.cloud;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The app's open screens, so that they can all be closed at once (log-out, exit, restart). */
public class StackManager {
	private static final List<Activity> activitys = new ArrayList<Activity>();

	public static synchronized void addActivity(Activity activity) {
		activitys.add(activity);
	}

	public static synchronized void removeActivity(Activity activity) {
		activitys.remove(activity);
	}

	/** Finishes every open screen. */
	public static synchronized void closeActivitys() {
		for (Activity activity : new ArrayList<Activity>(activitys)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activitys.clear();
	}
}
