/*
 * Base widget provider that manages two kinds of repeating alarms and routes their broadcasts. One
 * app-wide alarm, with request code 0, fires UPDATE_WIDGET_DATASET every N hours and triggers a
 * data fetch over Wi-Fi. One alarm per widget, with the widget id as request code, fires
 * ACTION_APPWIDGET_UPDATE every 20 seconds at this same subclass, and onReceive answers it by
 * calling onUpdate for every instance. Subclasses create both timers from onUpdate, and onDeleted
 * cancels them. Each create/delete pair rebuilds an identical Intent so that the PendingIntent
 * lookups match.
 */
package com.quaretix.sourcenews.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.net.ConnectivityManager;
import android.content.Context;
import android.content.Intent;

import com.quaretix.sourcenews.SourceNews;
import com.quaretix.sourcenews.Storage;

import java.util.Calendar;

public class WidgetProvider extends AppWidgetProvider {

	/**
	 * These names are prefixed with the package name to build the broadcast action and Intent
	 * types.
	 */
	public static String UPDATE_WIDGET_DATASET = "update_feeds_dataset";
	public static String INTENT_TYPE_OPEN_APP = "open_app";
	public static String INTENT_TYPE_OPEN_BROWSER = "open_browser";
	public static String INTENT_TYPE_OPEN_WEATHER = "open_weather";
    public static String INTENT_TYPE_CYCLE_NEWS = "cycle_news";
    public static String INTENT_TYPE_UPDATE_DATASET = "update_data_set";

	/**
	 * Both in milliseconds, as AlarmManager expects.
	 */
	private static final int SECOND = 1000;
	private static final int HOUR = 3600000;

	/**
	 * Seconds between headline changes: 20 × SECOND = 20000 ms.
	 */
	private static final int FEED_CYCLE_INTERVAL = 20;

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for (int i = 0; i < appWidgetIds.length; i++) {
			deleteCycleFeedTimer(context, appWidgetIds[i]);
		}

		// Cancels the shared refresh alarm whenever any widget is removed. The next
		// createUpdateFeedTimer recreates it, because the FLAG_NO_CREATE lookup then returns null.
		deleteUpdateFeedTimer(context);

		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Handles the dataset refresh alarm. Data is fetched only while sNetworkConnectionType is
		// Wi-Fi; otherwise the tick is dropped.
		if (intent.getAction().compareTo(context.getPackageName() + "." + UPDATE_WIDGET_DATASET) == 0) {
			SourceNews.setNetworkTimeOut(context);
			if (SourceNews.sNetworkConnectionType == ConnectivityManager.TYPE_WIFI) {
				SourceNews.getData(context);
			}
		} else if (intent.getAction().compareTo(AppWidgetManager.ACTION_APPWIDGET_UPDATE) == 0) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
			onUpdate(context, appWidgetManager, appWidgetIds);
		}

		super.onReceive(context, intent);
	}

	protected void createUpdateFeedTimer(Context context) {
		Intent intent = createUpdateFeedIntent(context);

		// FLAG_NO_CREATE returns null when no alarm is registered, so the alarm is rebuilt only
		// when it is missing or the interval setting changed.
		if (PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE) != null && !Storage.getIsWidgetUpdateIntervalNew()) {
			return;
		}

		int widgetUpdateInterval = Storage.getWidgetUpdateInterval();

		// The interval is in hours; zero or a negative value disables refreshing and removes any
		// existing alarm.
		if (widgetUpdateInterval > 0) {
			// Clearing the flag makes later calls take the early return until the setting changes
			// again.
			Storage.saveIsWidgetUpdateIntervalNew(false);

			// FLAG_CANCEL_CURRENT discards the old PendingIntent so that the new interval fully
			// replaces the old schedule.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

			// The first firing is one interval from now; for example, 3 hours gives a first tick
			// at now+3h and a period of 3 × 3600000 = 10800000 ms. The period is int arithmetic,
			// so it stays positive only up to 596 hours.
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			c.add(Calendar.HOUR, widgetUpdateInterval);

			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// RTC alarms do not wake a sleeping device; they are delivered when it next wakes.
			alarmManager.setRepeating(AlarmManager.RTC, c.getTimeInMillis(), HOUR * widgetUpdateInterval, pendingIntent);
		} else {
			deleteUpdateFeedTimer(context);
		}
	}

	protected void deleteUpdateFeedTimer(Context context) {
		Intent intent = createUpdateFeedIntent(context);

		// Same request code and Intent as createUpdateFeedTimer, so this matches that alarm; if
		// none exists, one is created only to be cancelled.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		alarmManager.cancel(pendingIntent);
		// Invalidating the PendingIntent makes the FLAG_NO_CREATE check report no alarm
		// afterwards.
		pendingIntent.cancel();
	}

	protected Intent createUpdateFeedIntent(Context context) {
		Intent intent = new Intent();
		// Type, component and action all take part in Intent matching, so any change here must be
		// mirrored for existing alarms to be found.
		intent.setType(context.getPackageName() + "." + INTENT_TYPE_UPDATE_DATASET);
		intent.setClass(context, getClass());
		intent.setAction(context.getPackageName() + "." + UPDATE_WIDGET_DATASET);
		return intent;
	}

	protected void createCycleFeedTimer(Context context, int appWidgetId) {
		Intent intent = createCycleFeedIntent(context, appWidgetId);

		// Using the widget id as request code gives each widget its own alarm, because the extras
		// below do not affect matching.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		c.add(Calendar.SECOND, FEED_CYCLE_INTERVAL);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC, c.getTimeInMillis(), SECOND * FEED_CYCLE_INTERVAL, pendingIntent);
	}

	/**
	 * Must rebuild the same Intent and request code as createCycleFeedTimer to cancel that
	 * widget's alarm.
	 */
	protected void deleteCycleFeedTimer(Context context, int appWidgetId) {
		Intent intent = createCycleFeedIntent(context, appWidgetId);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		alarmManager.cancel(pendingIntent);
		pendingIntent.cancel();
	}

	protected Intent createCycleFeedIntent(Context context, int appWidgetId) {
		Intent intent = new Intent();
		intent.setType(context.getPackageName() + "." + INTENT_TYPE_CYCLE_NEWS);
		intent.setClass(context, getClass());
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// The widget id travels along, but onReceive ignores it and refreshes every widget of this
		// class.
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		return intent;
	}

}
