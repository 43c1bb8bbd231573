/*
 * Checks that reordering categories by dragging a row in the order settings list is stored and
 * shown the same way on the desktop and in the category settings. The test selects three
 * categories of one provider and puts the extra tile at order 1. It lays out the list so rows have
 * real bounds, then sends raw touch events from the drag handle of the last row to the top row.
 * Afterwards it reads the stored category order, the tile's stored order, the desktop tile labels
 * and the settings preference keys.
 */
package com.quaretix.sourcenews.views.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quaretix.sourcenews.R;
import com.quaretix.sourcenews.SourceNews;
import com.quaretix.sourcenews.Storage;
import com.quaretix.sourcenews.data.CategoryPreference;
import com.quaretix.sourcenews.data.NewsDataSet;
import com.quaretix.sourcenews.data.Provider;
import com.quaretix.sourcenews.data.ProviderCategory;
import com.quaretix.sourcenews.views.desktop.DesktopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryOrderSettingsTest {

	@Test
	public void rowDraggedToTopIsStoredFirstAndDesktopAndSettingsFollow() {
		NewsDataSet ds = SourceNews.dataSet;
		ds.createDataset();
		Provider p = ds.addProvider("Daily Post");
		ArrayList<CategoryPreference> selected = new ArrayList<CategoryPreference>();
		List<String> names = Arrays.asList("World", "Sports", "Tech");
		for (int i = 0; i < names.size(); i++) {
			ProviderCategory category = new ProviderCategory(names.get(i), 0);
			// Orders 0, 1, 2 give World, Sports, Tech as the starting category order.
			category.order = i;
			p.addCategory(category);
			CategoryPreference pref = new CategoryPreference(names.get(i));
			pref.addProvider("Daily Post");
			selected.add(pref);
		}
		ds.commitProviderChanges(false);
		Storage.saveCategories(selected);
		Storage.setShowCinemaddictTile(true);
		// Tile order 1 places the tile after the first category, giving the four rows checked
		// below.
		Storage.setCinemaddictOrder(1);
		Storage.setWeatherTabEnabled(false);

		// Rows: World, Cinemaddict, Sports, Tech. Drag Tech by its handle onto the first row.
		CategoryOrderSettings order = Robolectric.buildActivity(CategoryOrderSettings.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = order.getListView();
		// Robolectric does not lay out the list by itself; measuring and laying it out at 480 ×
		// 800 gives each row bounds to aim the touches at.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		assertEquals(Arrays.asList("World", "Cinemaddict", "Sports", "Tech"), texts(list, R.id.TextView01));
		View tech = list.getChildAt(3);
		View handle = tech.findViewById(R.id.ImageView01);
		// The handle's centre in list coordinates is its offset within the row plus the row's
		// offset within the list.
		float x = tech.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
		float y = tech.getTop() + handle.getTop() + handle.getHeight() / 2f;
		// Five pixels below the first row's top, so the drop lands inside that row.
		float top = list.getChildAt(0).getTop() + 5;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The drag passes a halfway point before reaching the top, moving in two steps rather than
		// jumping.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, (y + top) / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, top, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, top, 0));

		// Tech jumped over the tile, so the tile is now third.
		assertEquals(Arrays.asList("Tech", "World", "Sports"), ds.getAvailableCategories());
		// The tile counted as a row in the drag, so Tech moving above it pushes the tile from
		// order 1 to order 2.
		assertEquals(2, Storage.getCinemaddictOrder());

		DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The desktop inserts the tile at its stored order 2 among the three categories.
		assertEquals(Arrays.asList("Tech", "World", "Cinemaddict", "Sports"),
				texts(desktop.findViewById(R.id.desktop_categories_widget), R.id.desktop_category_text));

		CategorySettings settings = Robolectric.buildActivity(CategorySettings.class).setup().get();
		PreferenceScreen rows = settings.getPreferenceScreen();
		List<String> keys = new ArrayList<String>();
		for (int i = 0; i < rows.getPreferenceCount(); i++)
			keys.add(rows.getPreference(i).getKey());
		// The settings screen keys category rows by name and the tile row by its preference key,
		// in the same order.
		assertEquals(Arrays.asList("Tech", "World", "show_cinemaddict_tile", "Sports"), keys);
	}

	/** Texts of the views with this id under view, depth first. */
	private static List<String> texts(View view, int id) {
		// Depth first: the view itself is checked before its children, so texts come out in layout
		// order.
		List<String> result = new ArrayList<String>();
		if (view.getId() == id)
			result.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				result.addAll(texts(((ViewGroup) view).getChildAt(i), id));
		return result;
	}
}
