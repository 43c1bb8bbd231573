package com.example.android.actionbarcompat;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * A FragmentActivity that hands its action bar work to the ActionBarHelper matching the platform
 * version. Subclasses reach the helper through getActionBarHelper().
 */
public class ActionBarActivity extends FragmentActivity {
	final ActionBarHelper mActionBarHelper = ActionBarHelper.createInstance(this);

	/**
	 * Returns the helper for the action bar of this activity.
	 */
	public ActionBarHelper getActionBarHelper() {
		return mActionBarHelper;
	}

	/**
	 * Returns the inflater the helper chooses, wrapping the platform one or passing it back.
	 */
	@Override
	public MenuInflater getMenuInflater() {
		return mActionBarHelper.getMenuInflater(super.getMenuInflater());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBarHelper.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mActionBarHelper.onPostCreate(savedInstanceState);
	}

	/**
	 * Subclasses inflate their menu first and then call this, so the helper sees the full menu.
	 * The menu is shown when either the helper or the platform asks for it.
	 */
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
