/*
 * Refreshes each weather-and-news home-screen widget from the shared SourceNews.dataSet. On every
 * update it ensures the shared dataset-refresh alarm and a per-widget 20-second cycle alarm exist.
 * It then fills a new layout with a randomly chosen feed and the first weather entry, using
 * placeholder text when either is missing. It also wires three click targets. The cycle alarm
 * broadcasts ACTION_APPWIDGET_UPDATE back to this class, and WidgetProvider.onReceive then calls
 * onUpdate for all widgets, so each tick shows a new random headline.
 */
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

public class WeatherNewsWidgetProvider extends WidgetProvider{
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		// Cheap to call on every update: it returns early when the alarm already exists and the
		// stored interval has not changed.
		createUpdateFeedTimer(context);
		
		int count = appWidgetIds.length;
		for (int i = 0; i < count; i++) {
			int widgetId = appWidgetIds[i];
			
			// Re-registering with the same PendingIntent replaces the existing alarm, so every
			// update pushes the next cycle tick 20 seconds out.
			createCycleFeedTimer(context, widgetId);

			// A fresh RemoteViews per widget; both branches below set every text and image field,
			// so nothing stale from a previous update carries over.
			RemoteViews widgetLayout = new RemoteViews(context.getPackageName(), R.layout.widget_weather_layout);

            Intent openAppIntent = new Intent(context, LoadingActivity.class);
            openAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            openAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The MIME type makes this Intent compare unequal to the other two, which share the
            // same component and request code.
            openAppIntent.setType(context.getPackageName() + "." + INTENT_TYPE_OPEN_APP);

            Intent openWeatherIntent = new Intent(context, LoadingActivity.class);
            openWeatherIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            openWeatherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            openWeatherIntent.setType(context.getPackageName() + "." + INTENT_TYPE_OPEN_WEATHER);
            // Opens the app on the weather tab, selected by the localized tab name.
            openWeatherIntent.putExtra("com.quaretix.newsfeeds.tab", context.getString(R.string.weather));

            Feed feed = null;

            // The dataset is null until the app has loaded data, and the widget then shows the
            // unavailable state.
            if (SourceNews.dataSet != null) {
                feed = SourceNews.dataSet.getRandomFeed();
            }

            Intent openBrowserIntent;
			if (feed != null) {
                widgetLayout.setTextViewText(R.id.widget_news_title, feed.title);
                // Falls back to the provider name when the author string is empty.
                widgetLayout.setTextViewText(R.id.widget_news_author, feed.author.length() > 0 ? feed.author : feed.provider);

                // The app button opens on the tab of the displayed feed's category.
                openAppIntent.putExtra("com.quaretix.newsfeeds.tab", feed.category);

                // With a feed, tapping the headline opens that feed by id in the preview screen.
                openBrowserIntent = new Intent(context, CategoryPreviewFromWidget.class);
                openBrowserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                openBrowserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                openBrowserIntent.setType(context.getPackageName() + "." + INTENT_TYPE_OPEN_BROWSER);
                openBrowserIntent.putExtra("com.quaretix.newsfeeds.feed.id", feed.id);
			} else {
                // Without a feed, the headline button just starts the app.
                openBrowserIntent = new Intent(context, LoadingActivity.class);
                openBrowserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                openBrowserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                openBrowserIntent.setType(context.getPackageName() + "." + INTENT_TYPE_OPEN_BROWSER);

                widgetLayout.setTextViewText(R.id.widget_news_title, context.getText(R.string.news_unavailable));
                widgetLayout.setTextViewText(R.id.widget_news_author, "");
			}

			// Guards against a null dataset, a null weather list and an empty list; only the first
			// entry is displayed.
			if (SourceNews.dataSet != null && SourceNews.dataSet.getWeather() != null && SourceNews.dataSet.getWeather().size() > 0) {
                Weather weather = SourceNews.dataSet.getWeather().get(0);

                // The icon is mapped from the entry's "weatherIconUrl" value by the weather
                // fragment's shared helper.
                widgetLayout.setImageViewResource(R.id.widget_weather_image, ContentFragments.WeatherFragment.getWeatherImage(weather.Values.get("weatherIconUrl"), context));
                // The temperature is formatted in the unit currently saved in Storage.
                widgetLayout.setTextViewText(R.id.widget_weather_temp, weather.getTemp(Weather.Temp.current, Storage.getWeatherUnits()));
                // The degree marker is cleared in the fallback branch so it never sits beside
                // "n/a".
                widgetLayout.setTextViewText(R.id.widget_degree, "o");
            } else {
                widgetLayout.setImageViewResource(R.id.widget_weather_image, R.drawable.na);
                widgetLayout.setTextViewText(R.id.widget_weather_temp, context.getString(R.string.na));
                widgetLayout.setTextViewText(R.id.widget_degree, "");
            }

            // All three PendingIntents use the widget id as request code. Their different MIME types keep them
            // apart, and FLAG_UPDATE_CURRENT swaps in the new extras on each update.
            PendingIntent openAppPIntent = PendingIntent.getActivity(context, widgetId, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            widgetLayout.setOnClickPendingIntent(R.id.widget_app_button, openAppPIntent);

            PendingIntent openBrowserPIntent = PendingIntent.getActivity(context, widgetId, openBrowserIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            widgetLayout.setOnClickPendingIntent(R.id.widget_news_button, openBrowserPIntent);

            PendingIntent openWeatherPIntent = PendingIntent.getActivity(context, widgetId, openWeatherIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            widgetLayout.setOnClickPendingIntent(R.id.widget_weather_button, openWeatherPIntent);

            // Replaces this widget's whole previous layout and click handlers.
            appWidgetManager.updateAppWidget(widgetId, widgetLayout);
		}
	}

}
