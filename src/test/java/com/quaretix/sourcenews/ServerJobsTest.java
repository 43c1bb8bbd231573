/*
 * Runs the app's launch, desktop, refresh, weather, category list, category settings and
 * connectivity paths under Robolectric against a local NewsServer, which the app reaches through
 * the JVM's http.proxyHost and http.proxyPort properties. setUp starts the server and points the
 * proxy at its port, then clears the SourceNews statics and listeners that survive between tests;
 * tearDown stops the server and clears the properties. Tests seed preferences through Storage and
 * choose(), start LoadingActivity through launch(), and build whichever screen it opens from the
 * returned intent. The fetches run off the main thread and post their results back, so every wait
 * goes through waitFor, which drains the main looper between polls.
 */
package com.quaretix.sourcenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;
import com.quaretix.lib.imageworker.ImageFetcher;
import com.quaretix.sourcenews.data.CategoryPreference;
import com.quaretix.sourcenews.feedlist.AdListItem;
import com.quaretix.sourcenews.feedlist.Feed;
import com.quaretix.sourcenews.feedlist.FeedSeparator;
import com.quaretix.sourcenews.feedlist.ListItem;
import com.quaretix.sourcenews.views.LoadingActivity;
import com.quaretix.sourcenews.views.content.ContentActivity;
import com.quaretix.sourcenews.views.content.ContentActivityWidget;
import com.quaretix.sourcenews.views.content.fragments.CategoryFragentActivity.FeedAdapter;
import com.quaretix.sourcenews.views.desktop.DesktopActivity;
import com.quaretix.sourcenews.views.settings.CategorySettings;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.NewsServer;

/** The start, desktop, refresh, weather, category list and category settings jobs, run against the stand-in servers (stubs/standin). */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	/**
	 * Replaced in the settings test after the first server is stopped, so tearDown always stops
	 * the server that is current at that point.
	 */
	private NewsServer server;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// The port argument is 0, and the port actually used is read back with getPort for the
		// proxy setting below.
		server = new NewsServer(new File("stubs/standin/data"), 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getPort());
		// SourceNews' statics outlive the Application Robolectric makes per test
		for (String name : new String[] { "sGetDataRunnable", "m_listener", "m_categoriesFetched" })
			staticField(name).set(null, null);
		// Marks data and weather as already fetched and empties categories, location and
		// callbacks, so a later launch starts from a known state with no earlier test's listener
		// attached.
		SourceNews.setDataFetched(true);
		SourceNews.m_weatherFetched = true;
		SourceNews.categories.clear();
		SourceNews.s_currentLocation = "";
		SourceNews.setOnDataReadFinished(null);
		SourceNews.setOnLocationFetched(null);
	}

	@After
	public void tearDown() {
		// The proxy properties are cleared after the server stops, so no later code reaches the
		// stopped port through them.
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void firstLaunchStoresProvidersAndDesktopRemindsToChooseCategories() throws Exception {
		// With no categories chosen, the launch still ends on DesktopActivity, and the dataset
		// holds the four providers served from the data directory.
		Intent desktop = launch();
		assertEquals(DesktopActivity.class.getName(), desktop.getComponent().getClassName());
		// The desktop then shows the dialog asking the user to choose categories.
		assertEquals(4, SourceNews.dataSet.getAvailableProviders().size());
		Robolectric.buildActivity(DesktopActivity.class, desktop).setup();
		assertTrue(dialogTitles().contains(app.getString(R.string.no_categories_selected_title)));
	}

	@Test
	public void launchFetchesChosenCategoriesAndWeatherAndDesktopShowsThem() throws Exception {
		choose("News", "Daily Post");
		choose("Sports", "City Courier");
		Storage.setAutoLocationEnabled(false);
		Storage.setCustomLocation("New York");
		Storage.saveWeatherUnitValue("Imperial");
		Storage.setCinemaddictOrder(1);
		// Custom location New York with Imperial units, so the desktop shows the server's weather
		// for that place in Fahrenheit.
		DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class, launch()).setup().get();

		// Ids come out in date order, as serverIds reads each category sorted by date.
		assertEquals(Arrays.asList(101L, 104L), serverIds("News"));
		assertEquals(Arrays.asList(401L, 403L), serverIds("Sports"));
		assertEquals("64", text(desktop, R.id.current_temp));
		assertEquals("New York", text(desktop, R.id.weather_location));
		assertEquals("Partly Cloudy", text(desktop, R.id.current_condition));
		// Tiles are found through their label: each TextView with id desktop_category_text is
		// taken, and its parent is the tile.
		final List<View> tiles = new ArrayList<View>();
		for (TextView label : views(desktop.findViewById(R.id.desktop_categories_widget), TextView.class, new ArrayList<TextView>()))
			if (label.getId() == R.id.desktop_category_text)
				tiles.add((View) label.getParent());
		// Two chosen categories plus the extra tile that setCinemaddictOrder(1) places at index 1,
		// giving three.
		assertEquals(3, tiles.size());
		assertEquals("Cinemaddict", ((TextView) tiles.get(1).findViewById(R.id.desktop_category_text)).getText().toString());
		// Only the two category tiles have an article button and a feed picture; the tile at index
		// 1 is left out.
		for (final View tile : Arrays.asList(tiles.get(0), tiles.get(2))) {
			assertEquals(View.VISIBLE, tile.findViewById(R.id.desktop_category_article_button).getVisibility());
			waitFor(new Callable<Boolean>() { // a picture fetched from the feed, in place of the category's own image
				public Boolean call() {
					ImageView image = (ImageView) tile.findViewById(R.id.desktop_category_image);
					// A bitmap that was not decoded from a resource reports -1 here, so the check
					// passes only once a downloaded picture has replaced the tile's resource
					// image.
					return shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId() == -1;
				}
			});
		}
		tiles.get(0).findViewById(R.id.desktop_category_article_button).performClick();
		// The article button starts an activity whose "feed" extra is a dataset feed id, and that
		// feed's image is the downloaded picture.
		Feed feed = SourceNews.dataSet.getFeed(shadowOf(desktop).getNextStartedActivity().getLongExtra("feed", 0));
		assertTrue(feed.image.endsWith(".png"));
		// The tile at index 1 opens the store page from its image button rather than a feed.
		tiles.get(1).findViewById(R.id.category_image_button).performClick();
		assertEquals("market://details?id=com.quaretix.app.cinemaddict", shadowOf(desktop).getNextStartedActivity().getDataString());
	}

	@Test
	@Config(qualifiers = "land")
	public void desktopInLandscapePutsTwoTilesBesideTheWeatherAndTheOthersInRowsOfThreeWithAnAdRow() throws Exception {
		// Four categories plus the setCinemaddictOrder tile make five: two sit beside the weather
		// widget and three fill the first grid row.
		for (String category : new String[] { "News", "World", "Sports", "Business" })
			choose(category, "Daily Post", "Morning Herald", "City Courier", "Tech Wire");
		Storage.setAutoLocationEnabled(false);
		Storage.setCustomLocation("Athens");
		DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class, launch()).setup().get();
		ViewGroup side = (ViewGroup) desktop.findViewById(R.id.desktop_categories_widget_land);
		ViewGroup grid = (ViewGroup) desktop.findViewById(R.id.desktop_categories_widget);
		assertEquals(2, side.getChildCount()); // of five tiles, the Cinemaddict one among them
		// The side column is sized to the weather widget's height.
		assertEquals(side.getHeight(), desktop.findViewById(R.id.desktop_weather_widget).getHeight());
		assertEquals(2, grid.getChildCount());
		assertEquals(3, ((ViewGroup) grid.getChildAt(0)).getChildCount());
		// The second grid row holds the ad, whose holder's first child is an AdView.
		assertTrue(((ViewGroup) grid.getChildAt(1).findViewById(R.id.ad_holder)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void desktopOpenedOnDataOverAnHourOldRefreshesAtOnce() throws Exception {
		choose("News", "Daily Post");
		Storage.setAutoLocationEnabled(false);
		Storage.setCustomLocation("Athens");
		Intent desktop = launch();
		// two hours old: within the six hours after which the loading screen reloads
		app.getSharedPreferences(app.getPackageName(), 0).edit()
				.putLong("last_updated", System.currentTimeMillis() - 2 * 3600000L).commit();
		// Building the desktop on this data shows the refreshing toast at once.
		Robolectric.buildActivity(DesktopActivity.class, desktop).setup();
		assertTrue(ShadowToast.showedToast(app.getString(R.string.news_refreshing)));
		// isDataFetched turns true again only when the refresh started by the desktop has
		// finished.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SourceNews.isDataFetched();
			}
		});
	}

	@Test
	public void menuRefreshFetchesAgainAndUpdatesTheDesktop() throws Exception {
		choose("World", "Morning Herald");
		Storage.setAutoLocationEnabled(false);
		Storage.setCustomLocation("London");
		ActivityController<DesktopActivity> controller = Robolectric.buildActivity(DesktopActivity.class, launch()).setup();
		final DesktopActivity desktop = controller.get();
		// London in the default units shows 14; after the units switch to Imperial, the refresh
		// shows 57, which is 14 × 9/5 + 32 = 57.2 rounded down.
		assertEquals("14", text(desktop, R.id.current_temp));
		Storage.saveWeatherUnitValue("Imperial");
		// The item is kept before the click: it has an action view while the refresh runs and none
		// once the refreshed toast appears.
		final MenuItem refresh = shadowOf(desktop).getOptionsMenu().findItem(R.id.menu_refresh);
		shadowOf(desktop).clickMenuItem(R.id.menu_refresh);
		assertEquals(app.getString(R.string.news_refreshing), ShadowToast.getTextOfLatestToast());
		assertNotNull(refresh.getActionView());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return app.getString(R.string.news_refreshed).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("57", text(desktop, R.id.current_temp));
		assertNull(refresh.getActionView());
	}

	@Test
	public void otherServerVersionShowsTheMismatchDialog() throws Exception {
		// A server version other than the app's makes the fetch clear the version-matching flag.
		server.setServerVersion(2);
		// This first mismatch comes while no screen is listening, so the dialog has to appear once
		// LoadingActivity starts.
		widgetsFetch(); // with no screen listening
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Dialog dialog = waitFor(new Callable<Dialog>() {
			public Dialog call() {
				return ShadowDialog.getLatestDialog();
			}
		});
		// Buttons are collected depth first from the dialog's window, so the market button comes
		// before the close button.
		List<Button> buttons = views(dialog.getWindow().getDecorView(), Button.class, new ArrayList<Button>());
		assertEquals(app.getString(R.string.go_to_market_button), buttons.get(0).getText().toString());
		assertEquals(app.getString(R.string.close_button), buttons.get(1).getText().toString());
		buttons.get(0).performClick();
		assertEquals("market://details?id=com.quaretix.sourcenews", shadowOf(loading).getNextStartedActivity().getDataString());
		// Choosing the market button also finishes the loading screen and dismisses the dialog.
		assertTrue(loading.isFinishing());
		assertFalse(dialog.isShowing());
		// A second mismatching fetch adds no dialog: the latest one is still the first.
		widgetsFetch();
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}

	/** ShadowGeocoder answers per instance; the app makes its own Geocoder. */
	@Implements(Geocoder.class)
	public static class StrandGeocoder {
		/**
		 * Answers every lookup with the same two-line address whatever the coordinates; the
		 * desktop joins the lines as "1 Strand, London".
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address address = new Address(Locale.UK);
			address.setAddressLine(0, "1 Strand");
			address.setAddressLine(1, "London");
			return Arrays.asList(address);
		}
	}

	@Test
	@Config(shadows = StrandGeocoder.class)
	public void weatherByLocationFixWithItsAddressThenForAnUnknownPlace() throws Exception {
		final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With GPS enabled, the loading screen is expected to request GPS updates; the wait below
		// holds until such a request is registered.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		final Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SourceNews.isProviderEnabled(locations, LocationManager.GPS_PROVIDER)
						&& !shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty();
			}
		});
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(51.3);
		fix.setLongitude(0.2);
		// The fix reaches the app's listeners only after that request exists, which is why the
		// wait comes first.
		shadowOf(locations).simulateLocation(fix);
		final DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class, launchedBy(loading)).setup().get();
		// The temperature is shown before the address lookup returns, so only the location text is
		// waited for.
		assertEquals("14", text(desktop, R.id.current_temp));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(desktop, R.id.weather_location).equals("1 Strand, London");
			}
		});

		// An unknown custom place gives no temperature: the refresh shows "--" and keeps the place
		// name as typed.
		Storage.setAutoLocationEnabled(false);
		Storage.setCustomLocation("Atlantis");
		shadowOf(desktop).clickMenuItem(R.id.menu_refresh);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(desktop, R.id.current_temp).equals("--");
			}
		});
		assertEquals("Atlantis", text(desktop, R.id.weather_location));
	}

	@Test
	public void launchWithNoReloadDueOpensTheDesktopOrTheTabAtOnce() throws Exception {
		choose("News", "Daily Post");
		Storage.setAutoLocationEnabled(false);
		Storage.setCustomLocation("Athens");
		// After this launch the stored data needs no reload, so each startedAtOnce call below must
		// start its screen inside onCreate.
		launch();
		assertEquals(DesktopActivity.class.getName(), startedAtOnce(null).getComponent().getClassName());
		// The widget's tab extra opens ContentActivityWidget on that tab, while the weather tab's
		// name opens the desktop.
		Intent tab = startedAtOnce("News");
		assertEquals(ContentActivityWidget.class.getName(), tab.getComponent().getClassName());
		assertEquals("News", tab.getStringExtra("tab"));
		assertEquals(DesktopActivity.class.getName(), startedAtOnce(app.getString(R.string.weather)).getComponent().getClassName());
	}

	@Test
	public void categoryListHasAnAdRowAfterEachRunOfTheServersIntervalAndFastScrollFindsTheSection() throws Exception {
		choose("News", "Daily Post", "Morning Herald", "City Courier"); // five items
		Storage.setAutoLocationEnabled(false);
		Storage.setCustomLocation("Athens");
		launch();
		ContentActivity content = Robolectric.buildActivity(ContentActivity.class,
				new Intent(app, ContentActivity.class).putExtra("tab", "News")).setup().get();
		final View page = content.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + SourceNews.s_selectedTab).getView();
		final ListView list = waitFor(new Callable<ListView>() { // the page swaps in a new list when loaded
			public ListView call() {
				ListView shown = (ListView) page.findViewById(android.R.id.list);
				return shown.getAdapter() != null && shown.getAdapter().getCount() > 0 ? shown : null;
			}
		});
		FeedAdapter adapter = (FeedAdapter) list.getAdapter();
		List<Integer> separators = new ArrayList<Integer>();
		int items = 0, ads = 0;
		// Counts Feed rows since the last ad row; every row that is neither a feed nor a separator
		// is treated as an ad, and it must follow exactly three feeds.
		for (int i = 0; i < adapter.getCount(); i++) {
			ListItem item = adapter.getItem(i);
			if (item instanceof Feed)
				items++;
			else if (item instanceof FeedSeparator)
				separators.add(i);
			else {
				assertEquals(3, items); // ad_interval in stubs/standin/data/server.properties
				items = 0;
				ads++;
				View row = adapter.getView(i, null, list);
				// The row built for an ad has the AdListItem's own adView as its first child.
				assertSame(((AdListItem) item).adView, ((ViewGroup) row).getChildAt(0));
			}
		}
		// Five feeds with an interval of three give one ad after the third feed; the two feeds
		// left never reach the interval.
		assertEquals(1, ads);
		Field adId = FeedAdapter.class.getDeclaredField("m_adId"); // the id each ad row's AdView is made for
		adId.setAccessible(true);
		assertEquals(app.getString(R.string.default_ad_id), adId.get(adapter)); // stored, as the stand-in names none
		// The row just after the second separator belongs to section 1, and section 1 is that
		// separator item itself.
		assertEquals(1, adapter.getSectionForPosition(separators.get(1) + 1));
		assertSame(adapter.getItem(separators.get(1)), adapter.getSections()[1]);
	}

	@Test
	public void categorySettingsAfterAStartThatCouldNotReachTheServerListsEveryCategoryOnItsFirstOpen() throws Exception {
		// Stopping the server first makes this launch fail to reach it; a new server is then
		// started and the proxy port updated for it.
		server.stop();
		launch();
		server = new NewsServer(new File("stubs/standin/data"), 0);
		System.setProperty("http.proxyPort", "" + server.getPort());
		// On its first open, the settings screen fetches the categories itself, so all five are
		// listed and no connection error toast appears.
		CategorySettings settings = Robolectric.buildActivity(CategorySettings.class).setup().get();
		for (String category : new String[] { "News", "World", "Sports", "Business", "Technology" })
			assertNotNull(category, settings.findPreference(category));
		assertFalse(ShadowToast.showedToast(app.getString(R.string.cannot_connect_error)));
	}

	@Test
	public void connectivityChangeSetsOfflineImagesAsTheReceiverDecides() throws Exception {
		// With images from a mobile connection turned off, a mobile network sets offline-only
		// images and Wi-Fi clears it; with the option on, mobile clears it too.
		app.getSharedPreferences(app.getPackageName(), 0).edit().putBoolean("images_from_mobile_connection", false).commit();
		assertTrue(offlineOnlyAfterSwitchingTo(ConnectivityManager.TYPE_MOBILE));
		assertFalse(offlineOnlyAfterSwitchingTo(ConnectivityManager.TYPE_WIFI));
		app.getSharedPreferences(app.getPackageName(), 0).edit().putBoolean("images_from_mobile_connection", true).commit();
		assertFalse(offlineOnlyAfterSwitchingTo(ConnectivityManager.TYPE_MOBILE));
	}

	@Test
	public void desktopShowsWhatsNewLikeUsAndNoLocationDialogs() throws Exception {
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Both location providers are disabled, so the desktop shows the dialog that asks to
		// enable them.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// Twenty recorded opens bring up the what's-new and like-us dialogs together with the
		// location dialog.
		for (int i = 0; i < 20; i++)
			Storage.setApplicationOpened();
		DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
		assertTrue(dialogTitles().containsAll(Arrays.asList(app.getString(R.string.whats_new_title),
				app.getString(R.string.like_us_on_facebook_title), app.getString(R.string.location_providers_not_enabled_title))));
		clickOk(R.string.like_us_on_facebook_title);
		// OK on the like-us dialog opens a web page; OK on the location dialog opens the system
		// location settings.
		assertEquals("https://www.facebook.com/examplepage", shadowOf(desktop).getNextStartedActivity().getDataString());
		clickOk(R.string.location_providers_not_enabled_title);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(desktop).getNextStartedActivity().getAction());
		// After the dialogs are cleared, another twenty opens show only the no-categories and
		// location dialogs, in that order.
		ShadowDialog.reset();
		for (int i = 0; i < 20; i++)
			Storage.setApplicationOpened();
		Robolectric.buildActivity(DesktopActivity.class).setup();
		assertEquals(Arrays.asList(app.getString(R.string.no_categories_selected_title), app.getString(R.string.location_providers_not_enabled_title)),
				dialogTitles());
	}

	// --- helpers

	private static Field staticField(String name) throws Exception {
		// Private statics of SourceNews are reached by reflection so setUp can null them.
		Field f = SourceNews.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/**
	 * Saves one category with the given providers and flags the preferences as changed; the
	 * landscape test calls it once per category.
	 */
	private static void choose(String category, String... providers) {
		CategoryPreference pref = new CategoryPreference(category);
		for (String p : providers)
			pref.addProvider(p);
		Storage.saveCategories(new ArrayList<CategoryPreference>(Arrays.asList(pref)));
		Storage.setArePreferencesChanged(true);
	}

	/** Starts the launcher screen and returns the screen it opens once loading is done. */
	private Intent launch() throws Exception {
		// Builds LoadingActivity with no intent extras, as the launcher would.
		return launchedBy(Robolectric.buildActivity(LoadingActivity.class).setup().get());
	}

	/**
	 * Polls until the loading screen has started an activity, and returns that intent; waitFor
	 * fails the test if none is started.
	 */
	private Intent launchedBy(final Activity loading) throws Exception {
		return waitFor(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(loading).getNextStartedActivity();
			}
		});
	}

	/** A fetch as the widgets' update alarm makes it, answered with a server version mismatch. */
	private void widgetsFetch() throws Exception {
		// Setting the flag to true first means the wait below succeeds only after this fetch has
		// cleared it.
		SourceNews.dataSet.setVersionMatching(true);
		SourceNews.getData(app);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !SourceNews.dataSet.isVersionMatching() && SourceNews.isDataFetched();
			}
		});
		// Drains the main looper so that any dialog posted for the mismatch is shown before the
		// caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A new launch with the widget's tab extra (or none) that has to open its screen in onCreate. */
	private Intent startedAtOnce(String tab) {
		Intent intent = new Intent(app, LoadingActivity.class);
		if (tab != null)
			intent.putExtra("com.quaretix.newsfeeds.tab", tab);
		// Reads the started activity right after setup without waiting, so a screen started later
		// gives null.
		return shadowOf(Robolectric.buildActivity(LoadingActivity.class, intent).setup().get()).getNextStartedActivity();
	}

	private boolean offlineOnlyAfterSwitchingTo(int type) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes the given network type active, then broadcasts the connectivity change and drains
		// the looper so the app's receiver runs before the flag is read.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		Field f = ImageFetcher.class.getDeclaredField("mOfflineImageOnly");
		f.setAccessible(true);
		// Reads the image worker's private offline-only flag, which the receiver sets.
		return f.getBoolean(SourceNews.s_ImageWorker);
	}

	/**
	 * Clicks the positive button of every shown AlertDialog with the given title, then drains the
	 * looper so the click's activity start is recorded.
	 */
	private void clickOk(int title) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && app.getString(title).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
		// Collects depth first; a view that matches the type is added, and its children are not
		// searched.
		if (type.isInstance(view))
			found.add((T) view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				views(((ViewGroup) view).getChildAt(i), type, found);
		return found;
	}

	/**
	 * Up to 500 polls 20 ms apart; null and Boolean.FALSE mean not ready, and any other value is
	 * returned, so the same helper waits on flags and on objects.
	 */
	static <T> T waitFor(Callable<T> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			Thread.sleep(20);
		}
		// fail throws, so the return below is never reached.
		fail("timed out");
		return null;
	}

	private static List<Long> serverIds(String category) {
		List<Long> ids = new ArrayList<Long>();
		// Read through the dataset by date with no filter; every item is assumed to be a Feed.
		for (ListItem item : SourceNews.dataSet.getCategoryFeeds(category, FeedAdapter.SortBy.SORT_BY_DATE, FeedAdapter.ViewFilter.VIEW_ALL))
			ids.add(((Feed) item).serverId);
		return ids;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Titles of every AlertDialog shown since the last reset, dismissed ones included, in the
	 * order they were shown.
	 */
	static List<String> dialogTitles() {
		List<String> titles = new ArrayList<String>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog)
				titles.add(String.valueOf(shadowOf((AlertDialog) d).getTitle()));
		return titles;
	}
}
