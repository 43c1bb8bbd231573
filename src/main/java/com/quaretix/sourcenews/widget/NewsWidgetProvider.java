package com.quaretix.sourcenews.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.quaretix.sourcenews.R;
import com.quaretix.sourcenews.SourceNews;
import com.quaretix.sourcenews.feedlist.Feed;
import com.quaretix.sourcenews.views.LoadingActivity;
import com.quaretix.sourcenews.views.content.preview.CategoryPreviewFromWidget;

/**
 * Widget that shows one random news item per instance, with an app button that opens the app
 * instead of cycling items. Each onUpdate creates the update-feed timer once, then for every
 * widget id schedules a cycle timer and picks a random feed from SourceNews.dataSet. It binds two
 * activity PendingIntents. The app button opens LoadingActivity and carries the picked item's
 * category as the tab extra when there is an item. The news button opens the item's preview, or
 * opens LoadingActivity under a news-unavailable title when no feed is available.
 */
public class NewsWidgetProvider extends WidgetProvider {
	@Override
	public void onUpdate(final Context context,
			final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		createUpdateFeedTimer(context);
		
		final int N = appWidgetIds.length;
		
		for (int i = 0; i < N; i++) {
			final int appWidgetId = appWidgetIds[i];
			createCycleFeedTimer(context, appWidgetId);
			
			final RemoteViews views = new RemoteViews(
					context.getPackageName(), R.layout.widget_layout);
			// This targets the same activity as the fallback news button but with the open-app
			// type. The differing type keeps the two PendingIntents distinct, although both use
			// the widget id as request code.
			final Intent openAppIntent = new Intent(context, LoadingActivity.class);
			openAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			openAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			openAppIntent.setType(context.getPackageName() + "."
					+ INTENT_TYPE_OPEN_APP);
			Intent browserIntent;
			
			Feed feed = null;
			// A null dataSet leaves feed null, which selects the fallback branch below.
			if (SourceNews.dataSet != null) {
				feed = SourceNews.dataSet.getRandomFeed();
			}
			
			if (feed != null) {
				views.setTextViewText(R.id.widget_news_title, feed.title);
				// The provider stands in whenever the author string is empty.
				views.setTextViewText(R.id.widget_news_author, feed.author
						.length() > 0 ? feed.author : feed.provider);
				
				// The tab extra is set only when a feed exists; in the fallback case no tab extra
				// is sent.
				openAppIntent.putExtra("com.quaretix.newsfeeds.tab",
						feed.category);
				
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
			// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so
			// the tab and feed id always follow the item picked in this update rather than an
			// earlier one.
			final PendingIntent openAppPIntent = PendingIntent.getActivity(
					context, appWidgetId, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			final PendingIntent browserPIntent = PendingIntent.getActivity(
					context, appWidgetId, browserIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.widget_app_button,
					openAppPIntent);
			views.setOnClickPendingIntent(R.id.widget_news_button,
					browserPIntent);
			// Each widget id receives its own views; ids not in the array are left as they were.
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
}
