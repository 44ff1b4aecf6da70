/*
 * Stand-in for Google Analytics v3, which no registry here serves. It tracks nothing: activity
 * starts and stops only go to the device log.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class EasyTracker {
	private static final String TAG = "EasyTracker";
	private static EasyTracker instance;

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		Log.d(TAG, "start " + activity.getLocalClassName());
	}

	public void activityStop(Activity activity) {
		Log.d(TAG, "stop " + activity.getLocalClassName());
	}
}
