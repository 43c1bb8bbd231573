/*
 * Robolectric test of the action bar helper of DesktopActivity. It checks that the refresh item
 * switches between a progress view and no action view. It also checks that the search field passes
 * typed text to the query listener and that hiding the search view returns the query and removes
 * the custom view. The data-fetched flag is cleared first so the activity starts in the refreshing
 * state.
 */
package com.example.android.actionbarcompat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SearchViewCompat;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.quaretix.sourcenews.R;
import com.quaretix.sourcenews.SourceNews;
import com.quaretix.sourcenews.views.desktop.DesktopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActionBarHelperTest {

	@Test
	public void refreshSwapsProgressViewAndSearchFieldReachesListener() {
		// Not fetched yet: DesktopActivity.onResume asks for the refreshing state before the
		// platform menu exists.
		SourceNews.setDataFetched(false);
		DesktopActivity activity = Robolectric.buildActivity(DesktopActivity.class).setup().get();
		// Runs the posted main-thread work so that the options menu exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertNotNull(menu);
		ActionBarHelper helper = activity.getActionBarHelper();

		// The state asked for before the menu existed is applied when it is created.
		assertTrue(((ViewGroup) menu.findItem(R.id.menu_refresh).getActionView()).getChildAt(0) instanceof ProgressBar);
		// Leaving the refreshing state removes the action view, so the item shows its plain icon
		// again.
		helper.setRefreshActionItemState(false);
		assertNull(menu.findItem(R.id.menu_refresh).getActionView());
		helper.setRefreshActionItemState(true);
		assertTrue(((ViewGroup) menu.findItem(R.id.menu_refresh).getActionView()).getChildAt(0) instanceof ProgressBar);

		final List<String> changes = new ArrayList<String>();
		helper.showSearchView(new SearchViewCompat.OnQueryTextListenerCompat() {
			@Override
			public boolean onQueryTextChange(String newText) {
				changes.add(newText);
				return true;
			}
		}, null);
		// The search field is found inside the action bar's custom view that showSearchView
		// installed.
		EditText field = (EditText) activity.getActionBar().getCustomView().findViewById(R.id.search_field);
		field.setText("cyprus");
		assertEquals("cyprus", changes.get(changes.size() - 1));
		// Hiding returns the last query typed, and the custom view is taken off the action bar.
		assertEquals("cyprus", helper.hideSearchView());
		assertNull(activity.getActionBar().getCustomView());
	}
}
