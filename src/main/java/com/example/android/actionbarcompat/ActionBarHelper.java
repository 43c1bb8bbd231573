package com.example.android.actionbarcompat;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SearchViewCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

/**
 * Abstracts action bar APIs across Android versions.
 * <p>
 * This class provides a simple interface for Actionbar implementations on
 * different versions of Android. Methods include:
 * <ul>
 * <li>refresh progress indicator</li>
 * <li>show/hide search dialog</li>
 * <li>setting/clearing menu for Actionbar icons</li>
 * <li>setting custom title view</li>
 * <li>home button and home-as-up display</li>
 * <li>setting the action bar background</li>
 * </ul>
 */
public abstract class ActionBarHelper {

	/**
	 * Returns the ActionBar helper implementation matching the platform
	 * version.
	 */
	public static ActionBarHelper createInstance(Activity activity) {
		// Test the newest level first: a level-14 device also passes the level-11 test, so
		// swapping the branches would give it the Honeycomb helper. Anything below 11 gets the
		// base helper.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return new ActionBarHelperICS(activity);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return new ActionBarHelperHoneycomb(activity);
		} else {
			return new ActionBarHelperBase(activity);
		}
	}

	/**
	 * Set only by the constructor. Subclasses read it to reach the hosting activity.
	 */
	protected Activity mActivity;

	protected ActionBarHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Action Bar API Action: requested hiding/showing of Progressbar. Platform
	 * specific implementation
	 * 
	 * @param refreshing
	 *            either show/hide the Progressbar
	 */
	public abstract void setRefreshActionItemState(boolean refreshing);

	public void onCreate(Bundle savedInstanceState) {
		// Nothing by default
	}

	public void onPostCreate(Bundle savedInstanceState) {
		// Nothing by default
	}

	/**
	 * Action Bar API Action: Platform specific implementation: define your menu
	 * and list of actions in platform specific fashion.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true lets the options menu be shown. Subclasses that override this should keep
		// true unless the menu must stay hidden.
		return true;
	}

	public void onTitleChanged(CharSequence title, int color) {
	}

	public MenuInflater getMenuInflater(MenuInflater superMenuInflater) {
		// By default the inflater is passed back unchanged. A subclass may return a wrapping
		// inflater instead.
		return superMenuInflater;
	}

	/**
	 * Action Bar API Action: Platform-specific implementation: subclasses can
	 * request showing of a Search dialog
	 */
	public void showSearchView(SearchViewCompat.OnQueryTextListenerCompat searchListener, String query) {
	}

	/**
	 * Action Bar API Action: Platform-specific implementation: subclasses can
	 * request hiding of a Search dialog
	 * 
	 */
	public String hideSearchView() {
		// The default has no search view, so there is no query to return. Callers must accept
		// null.
		return null;
	}

	/**
	 * Action Bar API Action: Platform-specific implementation: subclasses can
	 * request changes to the current menu
	 * 
	 * @param menu
	 *            - Platform-specific menu handles/resources/loader.
	 */
	public void updateActionBarMenu(Menu menu) {
	}

	/**
	 * Action Bar API Action: Platform-specific implementation: subclasses can
	 * request clearing of the current menu
	 * 
	 * @param menu
	 *            - Platform-specific menu handles/resources/loader.
	 */
	public void clearActionBarMenu(Menu menu) {
	}

	/**
	 * Action Bar API Action: Request a custom title view in the action bar
	 * 
	 * @param titleView
	 *            - custom title view
	 */
	public void setTitleView(View titleView) {
	}

	/**
	 * Action Bar API Action: SetHomeButtonEnabled
	 */
	public void setHomeButtonEnabled(boolean enabled) {
	}

	/**
	 * Action Bar API Action: SetDisplayHomeAsUpEnabled
	 */
	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
	}

	/**
	 * Action Bar API Action: Request setBackgroundDrawable
	 * 
	 * @param drawable
	 *            - custom drawable for the actionbar
	 */
	public void setBackgroundDrawable(Drawable drawable) {
	}
}
