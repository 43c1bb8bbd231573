/*
 * Tests ContentActivity's category pages on a dataset filled directly before each test: two
 * providers in "News", three feeds, one of them read and one without an image, plus an ad id for
 * the category. Tests open the screen with a "tab" extra and find the current ViewPager page
 * through the pager fragment tag. The list is filled on a loader thread, so rows() polls with
 * await until the page shows the expected number of rows. The spinner and menu helpers act on the
 * action bar's custom view the way a user would.
 */
package com.quaretix.sourcenews.views.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.example.android.actionbarcompat.ActionBarNavigationSpinner;
import com.quaretix.sourcenews.R;
import com.quaretix.sourcenews.SourceNews;
import com.quaretix.sourcenews.Storage;
import com.quaretix.sourcenews.data.CategoryPreference;
import com.quaretix.sourcenews.data.NewsDataSet;
import com.quaretix.sourcenews.data.ProviderCategory;
import com.quaretix.sourcenews.data.Weather;
import com.quaretix.sourcenews.feedlist.Feed;
import com.quaretix.sourcenews.feedlist.FeedSeparator;
import com.quaretix.sourcenews.views.content.fragments.CategoryFragentActivity;
import com.quaretix.sourcenews.views.content.fragments.ContentFragments;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {
	private ContentActivity mActivity;
	private String mNoImages;

	@Before
	public void storeFeeds() throws Exception {
		// The selected tab is a static and would otherwise carry over from an earlier test.
		SourceNews.s_selectedTab = 0;
		// The no-images separator is written the way rows() writes any separator: "# " followed by
		// its title.
		mNoImages = "# " + RuntimeEnvironment.getApplication().getString(R.string.no_images);
		NewsDataSet ds = SourceNews.dataSet;
		ds.createDataset();
		ds.addProvider("Daily Post").addCategory(new ProviderCategory("News", 0));
		ds.addProvider("Evening Star").addCategory(new ProviderCategory("News", 0));
		ds.commitProviderChanges(false);
		// The image-less feed is newer than the last feed with an image, so it needs its own date.
		addFeed(ds, 1, "Storm hits coast", "Daily Post", "2024-03-10 12:00", "http://img/a.jpg", 0);
		// The last argument marks this feed read, so the unread filter removes it.
		addFeed(ds, 2, "Market rally", "Evening Star", "2024-03-09 12:00", "http://img/b.jpg", 1);
		addFeed(ds, 3, "Storm clean-up", "Evening Star", "2024-03-10 08:00", "", 0);
		// An ad id is stored for the category.
		ds.addCategoryAdIs("News", "ad");
		ds.commitNewsChanges();
	}

	private static void addFeed(NewsDataSet ds, long serverId, String title, String provider, String date, String image,
			int read) throws Exception {
		ds.addFeed("News", new Feed(title, "http://link/" + serverId, provider, image, "News", provider,
				new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date), 0, read, serverId, 0, ""));
	}

	/** Selects "News" and opens the screen on its tab; the weather page comes first. */
	private void openNews() throws Exception {
		CategoryPreference pref = new CategoryPreference("News");
		pref.addProvider("Daily Post");
		pref.addProvider("Evening Star");
		Storage.saveCategories(new ArrayList<CategoryPreference>(Arrays.asList(pref)));
		open("News");
		// Tab 1, because the weather page sits at position 0.
		assertEquals(1, SourceNews.s_selectedTab);
		assertEquals(7, rows(7).size());
	}

	private void open(String tab) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class).putExtra("tab", tab);
		mActivity = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View page() {
		int item = ((ViewPager) mActivity.findViewById(R.id.pager)).getCurrentItem();
		Fragment f = mActivity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + item);
		return f.getView();
	}

	/** Runs posted work until done holds, waiting for the loader's thread; bounded. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 300 checks 10 ms apart; on timeout it returns quietly, and the caller's assertion
		// reports the failure.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The shown list's rows ("# " marks a separator) once it has count of them. */
	private List<String> rows(final int count) throws InterruptedException {
		final List<String> rows = new ArrayList<String>();
		// The rows are rebuilt on each poll, and only an exact count ends the wait.
		await(() -> {
			rows.clear();
			ListAdapter adapter = ((ListView) page().findViewById(android.R.id.list)).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				Object item = adapter.getItem(i);
				// Separators get a "# " prefix and every other item is read as a Feed.
				rows.add(item instanceof FeedSeparator ? "# " + ((FeedSeparator) item).title : ((Feed) item).title);
			}
			return rows.size() == count;
		});
		return rows;
	}

	/** Picks a drop-down choice of the title spinner the way its popup does. */
	private ActionBarNavigationSpinner choose(String choice) {
		ActionBarNavigationSpinner spinner = (ActionBarNavigationSpinner) mActivity.getActionBar().getCustomView();
		SpinnerAdapter adapter = spinner.getAdapter();
		// Selects each index whose item equals the choice, as the popup does for the entry tapped.
		for (int i = 0; i < adapter.getCount(); i++)
			if (choice.equals(adapter.getItem(i)))
				spinner.setSelection(i);
		return spinner;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void categoryTabShowsRowsUnderDateSeparators() throws Exception {
		openNews();
		// Feeds with images come first under their date headers, then the no-images separator,
		// then the image-less feed under its own date header, so the same day's header appears
		// twice.
		assertEquals(Arrays.asList("# 10 Mar, 2024", "Storm hits coast", "# 09 Mar, 2024", "Market rally", mNoImages,
				"# 10 Mar, 2024", "Storm clean-up"), rows(7));
	}

	@Test
	public void sortByProviderShowsProviderSeparators() throws Exception {
		openNews();
		ActionBarNavigationSpinner spinner = choose("Provider");
		// Provider separators replace the date headers, and the image-less feed from the second
		// provider follows the no-images separator with no header of its own.
		assertEquals(Arrays.asList("# Daily Post", "Storm hits coast", "# Evening Star", "Market rally", mNoImages,
				"Storm clean-up"), rows(6));
		assertEquals("News", text(spinner, R.id.navigation_category_title));
		// The spinner's second line shows the sort type with the filter, here "Provider: All".
		assertEquals("Provider: All", text(spinner, R.id.navigation_sort_type));
	}

	@Test
	public void unreadFilterLeavesUnreadRows() throws Exception {
		openNews();
		choose("Unread");
		// The read feed and its date header both drop out, leaving four rows.
		assertEquals(Arrays.asList("# 10 Mar, 2024", "Storm hits coast", mNoImages, "Storm clean-up"), rows(4));
	}

	@Test
	public void searchNarrowsTheRows() throws Exception {
		openNews();
		shadowOf(mActivity).clickMenuItem(R.id.menu_search);
		((EditText) mActivity.getActionBar().getCustomView().findViewById(R.id.search_field)).setText("CLEAN");
		assertEquals(Arrays.asList("# 10 Mar, 2024", "Storm clean-up"), rows(2));
	}

	@Test
	public void searchOnTheFragmentsOwnHostOpensTheSearchField() {
		// The fragment's own host activity must also put the search field into its action bar when
		// search is chosen.
		CategoryFragentActivity host = Robolectric.buildActivity(CategoryFragentActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(host).clickMenuItem(R.id.menu_search);
		assertTrue(host.getActionBar().getCustomView().findViewById(R.id.search_field) instanceof EditText);
	}

	@Test
	public void viewModeToggleShowsTheGrid() throws Exception {
		// Grid view is enabled for categories, and the menu toggle below switches the News page to
		// it.
		Storage.setGridView(Storage.GRID_VIEW_CATEGORY);
		openNews();
		shadowOf(mActivity).clickMenuItem(R.id.menu_change_view_mode);
		final GridView grid = (GridView) page().findViewById(R.id.category_grid);
		// The grid holds only feeds, three of them, with no separators, while the list is hidden.
		await(() -> grid.getAdapter().getCount() == 3);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, page().findViewById(android.R.id.list).getVisibility());
		// The toggle stores view mode 1 for the category.
		assertEquals(1, Storage.getCategoryViewMode("News"));
	}

	@Test
	public void weatherPageShowsStoredWeather() {
		// Condition, icon and wind are required columns of the weather table.
		for (String[] day : new String[][] { { "temp_C", "21" }, { "tempMaxC", "25" } }) {
			// The first row is built with true and carries temp_C, the second with false and
			// carries tempMaxC; the page shows them as current temperature and high.
			Weather weather = new Weather(day[0].equals("temp_C"));
			weather.Values.put(day[0], day[1]);
			weather.Values.put("weatherDesc", "Sunny");
			weather.Values.put("weatherIconUrl", "http://icons/sunny.png");
			weather.Values.put("windspeedKmph", "10");
			SourceNews.dataSet.addWeather(weather);
		}
		SourceNews.dataSet.commitWeatherData();

		open(RuntimeEnvironment.getApplication().getString(R.string.weather));
		assertEquals("21", text(page(), R.id.current_temp));
		assertEquals("Sunny", text(page(), R.id.current_condition));
		assertEquals("25", text(page(), R.id.current_high));
	}

	@Test
	public void noCategorySelectedShowsTheEmptyPage() {
		Storage.setWeatherTabEnabled(false);
		// With the weather tab off and no categories saved in this test, position 0 holds
		// EmptyFragment, whose list shows the no-categories text as its empty view.
		open(null);
		Fragment shown = mActivity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		assertTrue(shown instanceof ContentFragments.EmptyFragment);
		TextView empty = (TextView) ((ListFragment) shown).getListView().getEmptyView();
		assertEquals(mActivity.getString(R.string.no_categories_selected_title), empty.getText().toString());
		assertEquals(View.VISIBLE, empty.getVisibility());
	}
}
