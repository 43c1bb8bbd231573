/*
 * List fragment that gives the shared tracker its activity on creation, then logs a page view
 * whenever it starts.
 */
package com.google.android.apps.analytics.easytracking;

import android.os.Bundle;
import android.support.v4.app.ListFragment;

public class TrackedListFragment extends ListFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EasyTracker.getTracker().setContext(getActivity());
	}

	@Override
	public void onStart() {
		super.onStart();
		
	      // Subclasses report under their own simple class name.
	      EasyTracker.getTracker().trackPageView(getClass().getSimpleName());
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	
}
