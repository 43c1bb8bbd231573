package com.google.android.apps.analytics.easytracking;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuInflater;

import com.example.android.actionbarcompat.ActionBarHelper;

/**
 * A tracked PreferenceActivity with an action bar helper. Home is shown as up, so subclasses
 * receive android.R.id.home in onOptionsItemSelected.
 */
public class TrackedPreferenceActionBarActivity extends PreferenceActivity {
	final ActionBarHelper mActionBarHelper = ActionBarHelper.createInstance(this);

	@Override
	public MenuInflater getMenuInflater() {
		return mActionBarHelper.getMenuInflater(super.getMenuInflater());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The helper goes first: PreferenceActivity sets its content view in onCreate, and a
		// helper may need to request window features before that.
		mActionBarHelper.onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		mActionBarHelper.setDisplayHomeAsUpEnabled(true);
		EasyTracker.getTracker().setContext(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mActionBarHelper.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Logs a page view on each start under the subclass's simple name.
		EasyTracker.getTracker().trackPageView(getClass().getSimpleName());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean retValue = false;
		retValue |= mActionBarHelper.onCreateOptionsMenu(menu);
		retValue |= super.onCreateOptionsMenu(menu);
		return retValue;
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		mActionBarHelper.onTitleChanged(title, color);
		super.onTitleChanged(title, color);
	}
}
