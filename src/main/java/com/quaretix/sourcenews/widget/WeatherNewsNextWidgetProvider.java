package com.quaretix.sourcenews.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.quaretix.sourcenews.R;
import com.quaretix.sourcenews.SourceNews;
import com.quaretix.sourcenews.Storage;
import com.quaretix.sourcenews.data.Weather;
import com.quaretix.sourcenews.feedlist.Feed;
import com.quaretix.sourcenews.views.LoadingActivity;
import com.quaretix.sourcenews.views.content.fragments.ContentFragments;
import com.quaretix.sourcenews.views.content.preview.CategoryPreviewFromWidget;

/**
 * Widget that combines one random news item with the current weather. Each onUpdate creates the
 * update-feed timer once, then for every widget id schedules a cycle timer and fills the news
 * part. The news part shows a random feed from SourceNews.dataSet with a preview intent, or a
 * news-unavailable title with LoadingActivity. The weather part reads the first entry of the data
 * set's weather list for an icon and a temperature in the units held by Storage, and shows the na
 * image and text when there is no weather. Three buttons are bound: cycle the item, open the item,
 * and open the weather tab.
 */
public class WeatherNewsNextWidgetProvider extends WidgetProvider {
	@Override
	public void onUpdate(final Context context,
			final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		createUpdateFeedTimer(context);
		
		final int N = appWidgetIds.length;
		
		for (int i = 0; i < N; i++) {
			final int appWidgetId = appWidgetIds[i];
			createCycleFeedTimer(context, appWidgetId);
			
			final RemoteViews views = new RemoteViews(
					context.getPackageName(),
					R.layout.widget_weather_next_layout);
			Intent intent;
			Intent browserIntent;
			// Opens the weather tab by its display string. Its own type keeps this PendingIntent
			// distinct from the news fallback, despite the shared component and request code.
			final Intent weatherIntent = new Intent(context, LoadingActivity.class);
			weatherIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			weatherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			weatherIntent.setType(context.getPackageName() + "."
					+ INTENT_TYPE_OPEN_WEATHER);
			weatherIntent.putExtra("com.quaretix.newsfeeds.tab",
					context.getString(R.string.weather));
			
			Feed feed = null;
			
			if (SourceNews.dataSet != null) {
				feed = SourceNews.dataSet.getRandomFeed();
			}
			
			if (feed != null) {
				views.setTextViewText(R.id.widget_news_title, feed.title);
				// The provider is shown whenever the author string is empty.
				views.setTextViewText(R.id.widget_news_author, feed.author
						.length() > 0 ? feed.author : feed.provider);
				browserIntent = new Intent(context, CategoryPreviewFromWidget.class);
				
				browserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				browserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				
				browserIntent.setType(context.getPackageName() + "."
						+ INTENT_TYPE_OPEN_BROWSER);
				browserIntent.putExtra(
						"com.quaretix.newsfeeds.feed.id", feed.id);
				
			} else {
				browserIntent = new Intent(context, LoadingActivity.class);
				browserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				browserIntent.setType(context.getPackageName() + "."
						+ INTENT_TYPE_OPEN_BROWSER);
				
				views.setTextViewText(R.id.widget_news_title,
						context.getText(R.string.news_unavailable));
				views.setTextViewText(R.id.widget_news_author, "");
				
			}
			
			// No data set, a null list and an empty list each lead to the na fallback, so get(0)
			// below only runs on a list with at least one entry.
			if ((SourceNews.dataSet != null)
					&& (SourceNews.dataSet.getWeather() != null)
					&& (SourceNews.dataSet.getWeather().size() > 0)) {
				// Entry 0 is treated as the current conditions; any later entries are not used by
				// the widget.
				final Weather currentWeather = SourceNews.dataSet.getWeather()
						.get(0);
				// The image resource is chosen from the entry's weatherIconUrl value by
				// WeatherFragment's static helper.
				final int weatherImage = ContentFragments.WeatherFragment
						.getWeatherImage(currentWeather.Values
								.get("weatherIconUrl"), context);
				views.setImageViewResource(R.id.widget_weather_image,
						weatherImage);
				// The temperature is read in the units held by Storage, the same setting the
				// weather screen edits, and the separate degree view gets an "o" beside it.
				views.setTextViewText(R.id.widget_weather_temp, currentWeather
						.getTemp(Weather.Temp.current, Storage
								.getWeatherUnits()));
				views.setTextViewText(R.id.widget_degree, "o");
			} else {
				views.setImageViewResource(R.id.widget_weather_image,
						R.drawable.na);
				views.setTextViewText(R.id.widget_weather_temp,
						context.getString(R.string.na));
				// Clearing the degree text keeps a lone symbol from appearing next to the na text.
				views.setTextViewText(R.id.widget_degree, "");
			}
			intent = createCycleFeedIntent(context, appWidgetId);
			
			// The app button sends a broadcast with the widget id as request code, so each
			// instance cycles its own item.
			final PendingIntent cycleFeedPendingIntent = PendingIntent
					.getBroadcast(context, appWidgetId, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.widget_app_button,
					cycleFeedPendingIntent);
			
			final PendingIntent browserPIntent = PendingIntent.getActivity(
					context, appWidgetId, browserIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.widget_news_button,
					browserPIntent);
			
			// All three PendingIntents use the widget id as request code. The cycle one is a
			// broadcast, and the news and weather intents differ by type, so for widget 3 neither
			// activity intent overwrites the other under FLAG_UPDATE_CURRENT.
			final PendingIntent weatherPIntent = PendingIntent.getActivity(
					context, appWidgetId, weatherIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.widget_weather_button,
					weatherPIntent);
			
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
}
