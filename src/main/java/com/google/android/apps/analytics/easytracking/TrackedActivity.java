package com.google.android.apps.analytics.easytracking;

import android.app.Activity;
import android.os.Bundle;

public class TrackedActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EasyTracker.getTracker().setContext(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Logs a page view on each start under the subclass's simple name.
		EasyTracker.getTracker().trackPageView(getClass().getSimpleName());
	}
}
