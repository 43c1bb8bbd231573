/*
 * Tests the four home screen widget kinds: their content, their tap targets, their cycle and
 * data-set alarms and a fetch. Widgets are created through Robolectric's widget manager shadow;
 * the test reads their views and taps them, catching the started activity or update broadcast.
 * Kinds 1 and 3 carry weather and kinds 2 and 3 are the "next" kinds. Alarms are found by repeat
 * interval: a 20 s cycle alarm per widget and one data-set alarm at the stored update interval in
 * hours. Firing them runs a cycle or a data fetch, which for the fetch goes to a local news server
 * through proxy properties.
 */
package com.quaretix.sourcenews.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaretix.sourcenews.R;
import com.quaretix.sourcenews.SourceNews;
import com.quaretix.sourcenews.Storage;
import com.quaretix.sourcenews.data.NewsDataSet;
import com.quaretix.sourcenews.data.Provider;
import com.quaretix.sourcenews.data.ProviderCategory;
import com.quaretix.sourcenews.data.Weather;
import com.quaretix.sourcenews.feedlist.Feed;
import com.quaretix.sourcenews.views.LoadingActivity;
import com.quaretix.sourcenews.views.content.preview.CategoryPreviewFromWidget;

import java.io.File;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class WidgetProvidersTest {
	private static final String TAB = "com.quaretix.newsfeeds.tab";
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private static final Class<?>[] PROVIDERS = { NewsWidgetProvider.class, WeatherNewsWidgetProvider.class,
			NewsNextWidgetProvider.class, WeatherNewsNextWidgetProvider.class };
	private static final int[] LAYOUTS = { R.layout.widget_layout, R.layout.widget_weather_layout,
			R.layout.widget_next_layout, R.layout.widget_weather_next_layout };

	@Test
	public void widgetsShowARandomStoredItemAndTheStoredWeather() {
		// With nothing stored the widget shows its "unavailable" texts, an empty degree mark and
		// the "n/a" icon.
		int empty = add(1);
		assertEquals(app.getString(R.string.news_unavailable), text(empty, R.id.widget_news_title));
		assertEquals(app.getString(R.string.na), text(empty, R.id.widget_weather_temp));
		assertEquals("", text(empty, R.id.widget_degree));
		assertEquals(R.drawable.na, icon(empty));

		Storage.saveWeatherUnitValue("Imperial");
		store("", "News");
		NewsDataSet ds = SourceNews.dataSet;
		ds.clearWeather();
		Weather w = new Weather(true);
		// Both units are stored; with Imperial chosen the widget shows the Fahrenheit value, 70.
		w.Values.put("temp_C", "21"); w.Values.put("temp_F", "70"); w.Values.put("weatherDesc", "Sunny");
		w.Values.put("windspeedMiles", "7"); w.Values.put("weatherIconUrl", "http://w/wsymbol_0001_sunny.png");
		ds.addWeather(w);
		ds.commitWeatherData();
		for (int i = 0; i < 4; i++) {
			int id = add(i);
			assertEquals("Harbour reopens", text(id, R.id.widget_news_title));
			assertEquals("Daily Post", text(id, R.id.widget_news_author));
			// Odd kinds (1 and 3) are the weather widgets.
			if (i % 2 == 1) {
				assertEquals("70", text(id, R.id.widget_weather_temp));
				assertEquals("o", text(id, R.id.widget_degree));
				// The expected drawable shares its name with the icon URL's file name.
				assertEquals(R.drawable.wsymbol_0001_sunny, icon(id));
			}
		}
	}

	@Test
	public void tapsOpenThePreviewTheTabsOrCycle() {
		int bare = add(0);
		// With no item stored, the news button opens the app through the loading activity.
		assertEquals(LoadingActivity.class.getName(), tap(bare, R.id.widget_news_button).getComponent().getClassName());
		store("Ann Lee", "World");
		long item = SourceNews.dataSet.getRandomFeed().id;
		add(1);
		// A widget that showed no item keeps its own taps when another widget gets one.
		assertFalse(tap(bare, R.id.widget_app_button).hasExtra(TAB));
		for (int i = 0; i < 4; i++) {
			int id = add(i);
			Intent news = tap(id, R.id.widget_news_button);
			assertEquals(CategoryPreviewFromWidget.class.getName(), news.getComponent().getClassName());
			assertEquals(item, news.getLongExtra("com.quaretix.newsfeeds.feed.id", 0));
			if (i < 2)
				assertEquals("World", opened(tap(id, R.id.widget_app_button)));
			else {
				// Kinds 2 and 3 start no activity; they send an update broadcast to their own
				// provider to show the next item.
				assertNull(tap(id, R.id.widget_app_button));
				Intent cycle = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
				assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, cycle.getAction());
				assertEquals(PROVIDERS[i].getName(), cycle.getComponent().getClassName());
			}
			if (i % 2 == 1)
				assertEquals(app.getString(R.string.weather), opened(tap(id, R.id.widget_weather_button)));
		}
	}

	@Test
	public void cycleAndDataSetAlarms() throws Exception {
		Storage.saveWidgetUpdateInterval(3);
		int[] ids = { add(3), add(3) };
		// Two widgets give two 20 s cycle alarms but a single 3-hour data-set alarm.
		assertEquals(2, alarms(20000));
		assertEquals(1, alarms(3 * 3600000L));

		store("Ann Lee", "News");
		// A cycle picks up the item stored after the widgets were created.
		fire(20000);
		assertEquals("Harbour reopens", text(ids[0], R.id.widget_news_title));

		NewsServer server = new NewsServer(new File("stubs/standin/data"), 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// A fetch starts only when the last one is done; a named place leaves no location timeout
		// behind to end a later test's fetch.
		SourceNews.setDataFetched(true);
		Storage.setAutoLocationEnabled(false);
		Storage.setCustomLocation("Athens");
		try {
			network(ConnectivityManager.TYPE_MOBILE);
			// On a mobile connection the data-set alarm starts no fetch, so after 500 ms no
			// fetched provider appears.
			fire(3 * 3600000L);
			Thread.sleep(500);
			assertFalse(fetched());
			network(ConnectivityManager.TYPE_WIFI);
			fire(3 * 3600000L);
			// Polls for up to 100 × 100 ms, ten seconds, for the fetched provider to appear.
			for (int i = 0; i < 100 && !fetched(); i++)
				Thread.sleep(100);
			assertTrue(fetched());
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop();
			// Resets the shared fetch flag and connection type so later tests start from the same
			// state.
			SourceNews.setDataFetched(true);
			SourceNews.sNetworkConnectionType = 0;
		}

		Storage.saveWidgetUpdateInterval(0);
		fire(20000);
		// With interval 0 the next cycle removes the data-set alarm.
		assertEquals(0, alarms(3 * 3600000L));
		Storage.saveWidgetUpdateInterval(12);
		fire(20000);
		// A new interval is used from the next cycle on: 12 h.
		assertEquals(1, alarms(12 * 3600000L));

		widgets.getAppWidgetProviderFor(ids[0]).onReceive(app,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]));
		// Deleting one widget cancels its cycle alarm and the data-set alarm, leaving only the
		// other widget's 20 s alarm.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(1, alarms(20000));
		// The widget left sets the data-set alarm again on its next cycle.
		fire(20000);
		assertEquals(1, alarms(12 * 3600000L));
	}

	@SuppressWarnings("unchecked")
	private int add(int kind) {
		// Returns the new widget's id; kind indexes PROVIDERS and LAYOUTS together.
		return widgets.createWidget((Class) PROVIDERS[kind], LAYOUTS[kind]);
	}

	private View view(int id, int viewId) {
		return widgets.getViewFor(id).findViewById(viewId);
	}

	private String text(int id, int viewId) {
		return ((TextView) view(id, viewId)).getText().toString();
	}

	private int icon(int id) {
		// The icon is checked by the resource id its drawable was created from.
		return shadowOf(((ImageView) view(id, R.id.widget_weather_image)).getDrawable()).getCreatedFromResId();
	}

	private Intent tap(int id, int viewId) {
		view(id, viewId).performClick();
		// The click's pending intent is delivered on the main looper, so it is idled before
		// reading the started activity.
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null when the tap started no activity.
		return shadowOf(app).getNextStartedActivity();
	}

	private static String opened(Intent intent) {
		assertEquals(LoadingActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra(TAB);
	}

	private int alarms(long interval) {
		int n = 0;
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
			if (alarm.getIntervalMs() == interval)
				n++;
		return n;
	}

	private void fire(long interval) {
		// Fires only the first alarm with this interval and returns.
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
			if (alarm.getIntervalMs() == interval) {
				// A cycle broadcast updates every widget of its kind, setting their alarms again.
				alarms.fireAlarm(alarm);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
	}

	private void network(int type) {
		// Sets a connected network of the given type as the active one.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static boolean fetched() {
		for (Provider p : SourceNews.dataSet.getAvailableProviders())
			if (p.getName().equals("Morning Herald"))
				return true;
		return false;
	}

	private static void store(String author, String category) {
		NewsDataSet ds = SourceNews.dataSet;
		// Recreates the shared data set with one provider, one category and one item, so every
		// widget shows the same item.
		ds.createDataset();
		ds.addProvider("Daily Post").addCategory(new ProviderCategory(category, 0));
		ds.commitProviderChanges(false);
		ds.addFeed(category, new Feed("Harbour reopens", "http://x/1", author, "", category, "Daily Post",
				new Date(), 0, 0, 7, 0, "Ships returned."));
		ds.commitNewsChanges();
	}
}
