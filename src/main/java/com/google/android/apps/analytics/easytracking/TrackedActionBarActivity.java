package com.google.android.apps.analytics.easytracking;

import android.os.Bundle;

import com.example.android.actionbarcompat.ActionBarActivity;

public class TrackedActionBarActivity extends ActionBarActivity {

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
