/*
 * Drives each settings screen the way a user would, by clicking preferences and feeding chosen
 * values through their change listeners. It then checks what Storage holds and the summaries
 * shown. The main screen test follows the flow from the desktop into settings and back, where a
 * result of OK makes the desktop restart through the loading activity. The categories test routes
 * HTTP through a local news server via proxy properties, first with the server stopped and then
 * running. tearDown stops that server and clears the properties. Shared helpers click a preference
 * by key, apply a value, build a one-provider selection and read back a category's stored
 * providers.
 */
package com.quaretix.sourcenews.views.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.quaretix.lib.imageworker.ImageFetcher;
import com.quaretix.sourcenews.R;
import com.quaretix.sourcenews.SourceNews;
import com.quaretix.sourcenews.Storage;
import com.quaretix.sourcenews.data.CategoryPreference;
import com.quaretix.sourcenews.data.NewsDataSet;
import com.quaretix.sourcenews.data.ProviderCategory;
import com.quaretix.sourcenews.views.LoadingActivity;
import com.quaretix.sourcenews.views.desktop.DesktopActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import standin.NewsServer;

/** The settings screens, driven as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
	/**
	 * Held in a field so tearDown can stop it even when the test fails midway.
	 */
	private NewsServer server;

	@After
	public void tearDown() {
		if (server != null)
			server.stop();
		// The proxy properties are process-wide, so leaving them set would send later tests' HTTP
		// to a closed port.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void mainScreenOpensEachScreenAndAChangeRestartsTheFlowFromTheDesktop() {
		DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
		desktop.onOptionsItemSelected(new RoboMenuItem(R.id.action_bar_settings));
		// The desktop starts settings for a result, and the same intent is fed back to it below as
		// that result.
		Intent toSettings = shadowOf(desktop).getNextStartedActivityForResult().intent;
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();
		Class<?>[] screens = { WeatherSettings.class, CategorySettings.class, GeneralSettings.class };
		String[] keys = { "weather_settings_page", "categories_settings_page", "general_settings_page" };
		for (int i = 0; i < keys.length; i++) {
			click(settings, keys[i]);
			IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
			assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
			// Each sub-screen is started for a result with request code 0.
			assertEquals(0, started.requestCode);
		}
		click(settings, "more_apps");
		assertEquals("market://search?q=pub:Quaretix", shadowOf(settings).getNextStartedActivity().getDataString());
		click(settings, "facebook");
		assertEquals("https://www.facebook.com/examplepage", shadowOf(settings).getNextStartedActivity().getDataString());

		// a change made on a screen below settings; back on the desktop the flow starts again
		Storage.setArePreferencesChanged(false);
		// Starting from off means the click below turns the weather tab on, the direction that
		// marks preferences changed (see the weather test).
		Storage.setWeatherTabEnabled(false);
		click(Robolectric.buildActivity(WeatherSettings.class).setup().get(), "weather_setting");
		settings.onBackPressed();
		// Leaving settings after a change reports RESULT_OK to the caller.
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertTrue(settings.isFinishing());
		shadowOf(desktop).receiveResult(toSettings, Activity.RESULT_OK, null);
		// On RESULT_OK from settings the desktop starts the loading activity and finishes,
		// restarting the flow.
		assertEquals(LoadingActivity.class.getName(), shadowOf(desktop).getNextStartedActivity().getComponent().getClassName());
		assertTrue(desktop.isFinishing());

		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The home button in the action bar ends settings the same way as back, with RESULT_OK.
		again.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		assertTrue(again.isFinishing());
	}

	@Test
	public void weatherScreenStoresEachSetting() {
		Storage.setArePreferencesChanged(false);
		WeatherSettings weather = Robolectric.buildActivity(WeatherSettings.class).setup().get();
		CheckBoxPreference enabled = (CheckBoxPreference) weather.findPreference("weather_setting");
		assertTrue(enabled.isChecked());
		click(weather, "weather_setting");
		assertFalse(Storage.isWeatherTabEnabled());
		// Turning the weather tab off is stored but does not mark preferences changed; turning it
		// on does.
		assertFalse(Storage.arePreferencesChanged());
		click(weather, "weather_setting");
		assertTrue(Storage.isWeatherTabEnabled() && enabled.isChecked());
		assertTrue(Storage.arePreferencesChanged());

		ListPreference units = (ListPreference) weather.findPreference("weather_units");
		Storage.setArePreferencesChanged(false);
		// change calls the listener before storing, as the framework does, so the listener sees
		// the new unit.
		change(units, "Imperial");
		assertEquals("Imperial", Storage.getWeatherUnits());
		assertTrue(Storage.arePreferencesChanged()); // weather is fetched again in the new unit
		assertEquals(weather.getString(R.string.weather_units_description, "Imperial"), units.getSummary());

		EditTextPreference location = (EditTextPreference) weather.findPreference("weather_location");
		// The custom location stays disabled while auto-locate is on.
		assertFalse(location.isEnabled());
		Storage.setArePreferencesChanged(false);
		click(weather, "weather_auto_locate");
		assertFalse(Storage.isAutoLocationEnabled());
		assertTrue(location.isEnabled() && Storage.arePreferencesChanged());

		change(location, "Athens");
		assertEquals("Athens", Storage.getCustomLocation());
		assertEquals(weather.getString(R.string.custom_location_set_to, "Athens"), location.getSummary());
		// An empty location clears the summary and leaves the hint to explain the field.
		change(location, "");
		assertEquals("", Storage.getCustomLocation());
		assertEquals(weather.getString(R.string.custom_location_hint), location.getEditText().getHint().toString());
		assertEquals(null, location.getSummary());

		click(weather, "weather_auto_locate");
		assertFalse(location.isEnabled());
	}

	@Test
	public void categoriesAreFetchedWhenNoneAreStoredAndEachRowOpensItsProviders() throws Exception {
		// the server cannot be reached and nothing is stored
		server = new NewsServer(new File("stubs/standin/data"), 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getPort());
		server.stop();
		CategorySettings categories = Robolectric.buildActivity(CategorySettings.class).setup().get();
		assertTrue(ShadowToast.showedToast(categories.getString(R.string.fetching_categories)));
		assertTrue(ShadowToast.showedToast(categories.getString(R.string.cannot_connect_error)));

		// tried again with the server up: the providers are fetched and stored
		server = new NewsServer(new File("stubs/standin/data"), 0);
		// The second server has a new port, so only the port property needs updating.
		System.setProperty("http.proxyPort", "" + server.getPort());
		Storage.saveCategories(new ArrayList<CategoryPreference>(Arrays.asList(selected("News", "City Courier"))));
		// Tile order 2 puts the tile row after the first two category rows, index 2.
		Storage.setCinemaddictOrder(2);
		categories = Robolectric.buildActivity(CategorySettings.class).setup().get();
		// Opening the screen with no providers stored fetched them from the running server.
		assertTrue(SourceNews.dataSet.hasProviders());
		List<String> titles = new ArrayList<String>();
		PreferenceScreen rows = categories.getPreferenceScreen();
		for (int i = 0; i < rows.getPreferenceCount(); i++)
			titles.add(rows.getPreference(i).getTitle().toString());
		List<String> names = SourceNews.dataSet.getAvailableCategories();
		assertEquals(5, names.size());
		// A title reads selected providers over all providers, so "News - 1/3" is one of three
		// ticked.
		assertTrue(titles.contains("News - 1/3"));
		assertTrue(titles.contains("Technology - 0/2"));
		assertEquals(categories.getString(R.string.show_cinemaddict_tile), titles.get(2));
		// Five category rows plus the tile row.
		assertEquals(6, titles.size());
		click(categories, "show_cinemaddict_tile");
		assertFalse(Storage.shouldShowCinemaddictTile());

		click(categories, "News");
		// Each category row opens its providers screen for a result, passing the category name.
		Intent providers = shadowOf(categories).getNextStartedActivityForResult().intent;
		assertEquals(CategoryProvidersSettings.class.getName(), providers.getComponent().getClassName());
		assertEquals("News", providers.getStringExtra("category"));

		// an order after the last category puts the tile last
		Storage.setCinemaddictOrder(5);
		categories = Robolectric.buildActivity(CategorySettings.class).setup().get();
		rows = categories.getPreferenceScreen();
		assertEquals(6, rows.getPreferenceCount());
		assertEquals("show_cinemaddict_tile", rows.getPreference(5).getKey());
	}

	@Test
	public void providersOfACategoryAreTickedOneByOneOrAllAtOnce() {
		NewsDataSet ds = SourceNews.dataSet;
		ds.createDataset();
		String[] names = { "Normal", "Popular", "Featured", "Both" };
		for (int i = 0; i < names.length; i++)
			ds.addProvider(names[i]).addCategory(new ProviderCategory("News", i));
		// A provider only in another category does not appear, leaving the "all" row plus four
		// providers.
		ds.addProvider("Elsewhere").addCategory(new ProviderCategory("Sports", 1));
		ds.commitProviderChanges(false);
		Storage.saveCategories(new ArrayList<CategoryPreference>(Arrays.asList(selected("News", "Popular"))));
		Storage.setArePreferencesChanged(false);

		CategoryProvidersSettings screen = Robolectric.buildActivity(CategoryProvidersSettings.class,
				new Intent().putExtra("category", "News")).setup().get();
		PreferenceScreen rows = screen.getPreferenceScreen();
		int[] layouts = { R.layout.pref_normal_provider, R.layout.pref_featured_provider, R.layout.pref_featured_provider,
				R.layout.pref_popular_provider, R.layout.pref_normal_provider };
		String[] order = { screen.getString(R.string.all_providers), "Both", "Featured", "Popular", "Normal" };
		assertEquals(5, rows.getPreferenceCount());
		for (int i = 0; i < order.length; i++) {
			assertEquals(order[i], rows.getPreference(i).getTitle());
			assertEquals(layouts[i], rows.getPreference(i).getLayoutResource());
		}
		CheckBoxPreference all = (CheckBoxPreference) rows.getPreference(0);
		assertFalse(all.isChecked());

		click(screen, "Normal");
		// Ticking a provider appends it after those already stored.
		assertEquals(Arrays.asList("Popular", "Normal"), stored("News"));
		assertTrue(Storage.arePreferencesChanged());
		click(screen, "Popular");
		assertEquals(Arrays.asList("Normal"), stored("News"));
		all.performClick(rows);
		// Ticking "all" stores and ticks every provider of the category, 4 here.
		assertTrue(all.isChecked() && ((CheckBoxPreference) rows.getPreference(3)).isChecked());
		assertEquals(4, stored("News").size());
		click(screen, "Both");
		// Unticking any single provider unticks "all" and stores the other three.
		assertFalse(all.isChecked());
		assertEquals(3, stored("News").size());
		all.performClick(rows);
		assertTrue(all.isChecked() && ((CheckBoxPreference) rows.getPreference(1)).isChecked());
		all.performClick(rows);
		// "all" while ticked unticks every provider and stores none.
		assertFalse(all.isChecked() || ((CheckBoxPreference) rows.getPreference(1)).isChecked());
		assertEquals(0, stored("News").size());
		for (int i = 0; i < 3; i++)
			click(screen, names[i]);
		assertFalse(all.isChecked());
		click(screen, "Both");
		// Ticking the last unticked provider by hand ticks "all" too.
		assertTrue(all.isChecked());
		assertEquals(4, stored("News").size());
	}

	@Test
	public void generalScreenStoresEachSetting() throws Exception {
		GeneralSettings general = Robolectric.buildActivity(GeneralSettings.class).setup().get();
		ListPreference interval = (ListPreference) general.findPreference("widget_update_interval");
		// The stored interval shows as a summary in hours, 6 until changed.
		assertEquals("Every 6 hours", interval.getSummary());
		change(interval, "3");
		assertEquals(3, Storage.getWidgetUpdateInterval());
		assertEquals("Every 3 hours", interval.getSummary());

		click(general, "reminder_setting");
		assertFalse(Storage.shouldShowReminder());
		click(general, "show_list_images");
		assertFalse(Storage.shouldShowListImage());
		click(general, "show_feeds_with_image_first");
		assertFalse(Storage.shouldShowFeedWithImageFirst());

		// on a mobile connection (Robolectric's default) images come from the cache alone once this is off
		Field offline = ImageFetcher.class.getDeclaredField("mOfflineImageOnly");
		offline.setAccessible(true);
		click(general, "images_from_mobile_connection");
		assertFalse(Storage.getImageFromDataConnection());
		// Turning off images from the mobile connection while on mobile makes the image worker use
		// cached images only; turning it on again clears that.
		assertTrue((Boolean) offline.get(SourceNews.s_ImageWorker));
		click(general, "images_from_mobile_connection");
		assertFalse((Boolean) offline.get(SourceNews.s_ImageWorker));

		ListPreference grid = (ListPreference) general.findPreference("grid_view");
		assertEquals(general.getString(R.string.show_grid_in_landscape), grid.getSummary());
		String[] values = { "always", "portrade", "category", "landscape" };
		int[] summaries = { R.string.show_grid_always, R.string.show_grid_in_portrade, R.string.show_grid_in_category,
				R.string.show_grid_in_landscape };
		for (int i = 0; i < values.length; i++) {
			change(grid, values[i]);
			// Each grid value is stored as given and picks its own summary string.
			assertEquals(values[i], Storage.showGridView());
			assertEquals(general.getString(summaries[i]), grid.getSummary());
		}

		// what is stored shows when the screen opens again
		general = Robolectric.buildActivity(GeneralSettings.class).setup().get();
		assertEquals("Every 3 hours", general.findPreference("widget_update_interval").getSummary());
		assertFalse(((CheckBoxPreference) general.findPreference("show_list_images")).isChecked());
	}

	private static CategoryPreference selected(String category, String provider) {
		CategoryPreference pref = new CategoryPreference(category);
		pref.addProvider(provider);
		return pref;
	}

	private static List<String> stored(String category) {
		// Returns the providers of the first preference Storage gives for the category, or an
		// empty list when it gives none.
		for (CategoryPreference pref : Storage.getCategories(new ArrayList<String>(Arrays.asList(category))))
			return pref.getProviders();
		return new ArrayList<String>();
	}

	@SuppressWarnings("deprecation")
	private static void click(PreferenceActivity activity, String key) {
		// Clicking through the screen runs the preference's click handling, including a checkbox
		// toggle and its change listener.
		activity.findPreference(key).performClick(activity.getPreferenceScreen());
	}

	/** What the framework does with a value the user picked: ask the listener, then keep it. */
	private static void change(Preference pref, String value) {
		// The preference must have a change listener; the value is kept only when the listener
		// accepts it, as the framework does.
		if (pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value)) {
			if (pref instanceof ListPreference)
				((ListPreference) pref).setValue(value);
			else
				((EditTextPreference) pref).setText(value);
		}
	}
}
