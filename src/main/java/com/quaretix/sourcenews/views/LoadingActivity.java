/*
 * Entry screen that either opens one feed from a widget click or waits for data before showing the
 * desktop. With a known feed id extra, onCreate starts a thread that reports the click, marks the
 * feed read and requests a UI reload, then opens CategoryPreview and finishes. Otherwise it shows
 * a loading layout. When data must be reloaded, it registers a SourceNews callback that opens the
 * desktop once data arrives or shows a version-mismatch dialog on failure; with no reload, it
 * opens the desktop or a content tab at once. onStart sends analytics events for the kind of
 * widget click and for the provider.
 */
package com.quaretix.sourcenews.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.quaretix.sourcenews.OnDataReadFinished;
import com.quaretix.sourcenews.R;
import com.quaretix.sourcenews.SourceNews;
import com.quaretix.sourcenews.Storage;
import com.quaretix.sourcenews.feedlist.Feed;
import com.quaretix.sourcenews.views.content.ContentActivityWidget;
import com.quaretix.sourcenews.views.content.preview.CategoryPreview;
import com.quaretix.sourcenews.views.desktop.DesktopActivity;

import quaretix.library.ui.SSDialog;

public class LoadingActivity extends TrackedActivity {
  
  /**
   * Store link that goToMarket opens with ACTION_VIEW.
   */
  private static final String MARKETPLACE_LINK = "market://details?id=com.quaretix.sourcenews"; 
  
  /**
   * Provider of the clicked feed, set by the background thread; onStart reports it only if the
   * thread has set it by then.
   */
  private String mProviderToTrack = null;
  
  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);   
    Storage.setApplicationOpened();
    // Taken only when the extra is present and the feed is known locally; an unknown id falls
    // through to the loading path.
    if(getIntent().hasExtra("com.quaretix.newsfeeds.feed.id") && 
        SourceNews.dataSet.getFeed(getIntent().getLongExtra("com.quaretix.newsfeeds.feed.id", 0)) != null) {
      // These locals are final so the anonymous Runnable can capture them.
      final long id = getIntent().getLongExtra("com.quaretix.newsfeeds.feed.id", 0);
      Feed feed = SourceNews.dataSet.getFeed(id);
      final String category = feed.category;
      final String provider = feed.provider;
      // The server notification and the read marking run on their own thread, so the preview opens
      // without waiting for them.
      Thread performclick = new Thread (new Runnable() {
        
        @Override
        public void run() {
          SourceNews.notifyServerForUserClick(category, provider, LoadingActivity.this);
          if (provider != null) {
            mProviderToTrack = provider;
          }
          SourceNews.dataSet.readFeed(id);
          Storage.setShouldReloadUI(true);
        }
      });
      performclick.start();
      Intent intent = new Intent(this, CategoryPreview.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      intent.putExtra("category", feed.category);
      intent.putExtra("feed", feed.id);
      startActivity(intent);
      finish();
    } else {
      setContentView(R.layout.news_feeds_loading_layout);     
      final Intent myIntent = new Intent(this, DesktopActivity.class);
      myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // Waits only when a reload is due and the network timeout exceeds 1; otherwise the stored
      // data is used right away.
      if(SourceNews.shouldReloadData(this) && SourceNews.s_networkTimeOut > 1) {
        // wait till the data finish loading before opening desktop activity
        SourceNews.setOnDataReadFinished(new OnDataReadFinished() {

          @Override
          public void dataFetched() {
            // Unregistering first keeps a later fetch from starting the desktop again from this
            // finished activity.
            SourceNews.setOnDataReadFinished(null);
            startActivity(myIntent);
            finish();
          }

          @Override
          public void dataFetchingError() {
            // Unregistered too, so a later fetch cannot show the dialog on a finished activity.
            SourceNews.setOnDataReadFinished(null);
            Runnable dialogRunnable = new Runnable() {

              @Override
              public void run() {
                showVersionMismatchDialog();
              } 
            };
            // runOnUiThread moves the dialog onto the UI thread, where dialogs must be shown.
            runOnUiThread(dialogRunnable);
          }
          
        });
        // The callback is registered before getData starts, so even a fetch that completes during
        // this call can reach it.
        SourceNews.getData(this);
      } else {
        if (getIntent().hasExtra("com.quaretix.newsfeeds.tab")) {
          String tabName = getIntent().getStringExtra("com.quaretix.newsfeeds.tab");
          // Any tab other than weather opens ContentActivityWidget on that tab; the weather tab
          // keeps the desktop as the target.
          if (tabName.compareTo(getString(R.string.weather)) != 0) {
            myIntent.setClass(this, ContentActivityWidget.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            myIntent.putExtra("tab", tabName);
          }
        }
        startActivity(myIntent);
        finish();
      }      
    }
    
  }

  @Override
  protected void onStart() {
    super.onStart();
    if(getIntent().hasExtra("com.quaretix.newsfeeds.tab")) {
      EasyTracker.getTracker().trackEvent("Widget", "Clicked", "Weather", 1);
    }
    if(getIntent().hasExtra("com.quaretix.newsfeeds.feed.id") && 
        SourceNews.dataSet.getFeed(getIntent().getLongExtra("com.quaretix.newsfeeds.feed.id", 0)) != null) {
      EasyTracker.getTracker().trackEvent("Widget", "Clicked", "Feed", 1);
    }
    if (mProviderToTrack != null) {
      EasyTracker.getTracker().trackEvent("Provider Views", "Clicked", "Provider: " + mProviderToTrack, 1);
    }
  }
  
  @Override
  public void onBackPressed() {
    // Sets the SourceNews data-fetched flag before this screen is left.
    SourceNews.setDataFetched(true);
    // A later fetch (a widget's) must not open the desktop from this finished screen.
    SourceNews.setOnDataReadFinished(null);
    super.onBackPressed();
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    // plusActivity here and minusActivity in onPause are paired, so the two calls stay balanced
    // across every pause and resume.
    SourceNews.plusActivity();
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    SourceNews.minusActivity();
  }
  
  private void showVersionMismatchDialog() {
    final SSDialog dialog = new SSDialog(LoadingActivity.this);
    dialog.setTitleImage(android.R.drawable.ic_dialog_info);
    dialog.setTitle(getResources().getString(R.string.mismatch_version_title));
    dialog.setBody(R.string.miscmatch_dialog_message_str, false);
    dialog.addButton(getResources().getString(R.string.go_to_market_button)).setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View arg0) {
        goToMarket();
        dialog.dismiss();
      }
    });
    dialog.addButton(getResources().getString(R.string.close_button)).setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View arg0) {
        dialog.dismiss();
        // System.exit ends the whole process, not only this activity.
        System.exit(0);
      }
    });
    dialog.show();
  }
  
  private void goToMarket() {

      Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKETPLACE_LINK));
      LoadingActivity.this.startActivity(browserIntent);
      // Finishing here means returning from the store does not come back to this screen.
      LoadingActivity.this.finish();
  }
}
