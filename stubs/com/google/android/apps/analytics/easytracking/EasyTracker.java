// Stand-in for the analytics service's EasyTracker (com.google.android.apps.analytics.easytracking.EasyTracker):
// sends nothing; it only logs at debug level.
package com.google.android.apps.analytics.easytracking;

import android.content.Context;
import android.util.Log;

public class EasyTracker {

	private static final String TAG = "EasyTracker";
	private static final EasyTracker sTracker = new EasyTracker();

	public static EasyTracker getTracker() {
		return sTracker;
	}

	public void setContext(Context context) {
	}

	public void trackPageView(String page) {
		Log.d(TAG, "page view: " + page);
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.d(TAG, "event: " + category + " / " + action + " / " + label + " / " + value);
	}

	public void dispatch() {
	}
}
