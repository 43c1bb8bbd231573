/*
 * Robolectric test of ActionBarNavigationSpinner's drop-down. An entry prefixed with DIVIDER is
 * shown as a disabled header with the prefix removed, and it uses a different view type from
 * normal entries. Clicking a normal entry closes the popup, reaches the selection listener and
 * becomes the selected position.
 */
package com.example.android.actionbarcompat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionBarNavigationSpinnerTest {

	@Test
	public void dropDownShowsDividersAsDisabledHeadersAndPickReachesListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ActionBarNavigationSpinner spinner = new ActionBarNavigationSpinner(activity);
		// The first entry is a header named "Sort"; the other two are ordinary choices.
		spinner.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item,
				Arrays.asList(ActionBarNavigationSpinner.DIVIDER + "Sort", "Newest", "Oldest")));
		final List<Integer> picks = new ArrayList<Integer>();
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				picks.add(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		activity.setContentView(spinner);

		// The click opens the drop-down as a PopupWindow, found here as the latest one the
		// application shadow recorded.
		assertTrue(spinner.performClick());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView();
		ListAdapter items = list.getAdapter();
		assertEquals(3, items.getCount());
		// The header's text is "Sort", without the DIVIDER prefix.
		TextView header = (TextView) items.getView(0, null, list);
		assertEquals("Sort", header.getText().toString());
		assertFalse(items.isEnabled(0));
		assertTrue(items.isEnabled(2));
		assertEquals("Oldest", ((TextView) items.getView(2, null, list)).getText().toString());
		// Different view types keep a header view from being recycled as a normal row, and the
		// other way round.
		assertTrue(items.getItemViewType(0) != items.getItemViewType(2));

		// Picking row 2 must close the popup and report position 2 exactly once.
		list.performItemClick(items.getView(2, null, list), 2, items.getItemId(2));
		assertFalse(popup.isShowing());
		assertEquals(Arrays.asList(2), picks);
		assertEquals(2, spinner.getSelectedItemPosition());
	}
}
