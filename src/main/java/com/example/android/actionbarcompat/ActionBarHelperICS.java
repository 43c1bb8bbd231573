package com.example.android.actionbarcompat;

import android.app.Activity;
import android.content.Context;

/**
 * An extension of {@link ActionBarHelperHoneycomb} for Android 4.0 and later, which adds the
 * home button switch and the action bar's themed context.
 */
public class ActionBarHelperICS extends ActionBarHelperHoneycomb {
	protected ActionBarHelperICS(Activity activity) {
		super(activity);
	}

	@Override
	public void setHomeButtonEnabled(boolean enabled) {
		mActivity.getActionBar().setHomeButtonEnabled(enabled);
	}

	@Override
	protected Context getActionBarThemedContext() {
		return mActivity.getActionBar().getThemedContext();
	}
}
