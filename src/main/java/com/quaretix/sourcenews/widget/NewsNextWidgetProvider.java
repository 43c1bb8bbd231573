/*
 * Home-screen widget that shows one randomly picked news item per instance and lets the user step
 * to another. Each onUpdate call sets up the update-feed timer once before the loop. Then, for
 * every widget id, it schedules a cycle timer, fills the title and author from SourceNews.dataSet
 * and binds two buttons. The app button broadcasts the cycle-feed intent. The news button opens
 * the item's preview, or opens LoadingActivity under a news-unavailable title when there is no
 * data set or no feed.
 */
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

public class NewsNextWidgetProvider extends WidgetProvider {
	@Override
	public void onUpdate(final Context context,
			final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		createUpdateFeedTimer(context);
		
		// An empty id array skips the loop, but the update timer above has already been created.
		final int N = appWidgetIds.length;
		
		for (int i = 0; i < N; i++) {
			final int appWidgetId = appWidgetIds[i];
			createCycleFeedTimer(context, appWidgetId);
			
			final RemoteViews views = new RemoteViews(
					context.getPackageName(), R.layout.widget_next_layout);
			Intent intent;
			Intent browserIntent;
			
			Feed feed = null;
			
			// dataSet can be null, for example before any data has loaded; feed then stays null
			// and the fallback branch runs.
			if (SourceNews.dataSet != null) {
				feed = SourceNews.dataSet.getRandomFeed();
			}
			
			if (feed != null) {
				views.setTextViewText(R.id.widget_news_title, feed.title);
				// An empty author falls back to the provider: author "" with provider "Daily"
				// shows "Daily".
				views.setTextViewText(R.id.widget_news_author, feed.author
						.length() > 0 ? feed.author : feed.provider);
				browserIntent = new Intent(context, CategoryPreviewFromWidget.class);
				
				browserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				browserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				
				// PendingIntent matching compares the type but ignores extras, so this type is
				// what sets the intent apart from other intents for the same component.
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
			intent = createCycleFeedIntent(context, appWidgetId);
			
			// Using the widget id as request code gives each widget its own PendingIntent, and
			// FLAG_UPDATE_CURRENT swaps in the newest extras; on its next update, widget 7's news
			// button points at the newly picked feed id instead of the old one.
			final PendingIntent cycleFeedPendingIntent = PendingIntent
					.getBroadcast(context, appWidgetId, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.widget_app_button,
					cycleFeedPendingIntent);
			
			final PendingIntent browserPIntent = PendingIntent.getActivity(
					context, appWidgetId, browserIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.widget_news_button,
					browserPIntent);
			
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
}
