/*
 * Opens one stored item and lets the user page through the rest of its category, in the category's
 * stored sort and filter. load builds mFeedIds from the intent's extras and sets up the pager.
 * mFeeds is a parallel array filled lazily by getFeed. Every page change, from a swipe, an
 * indicator tap or load itself, goes through showPosition, which marks the item read and updates
 * the indicator and the related button. The action buttons all work on whichever item sits at
 * mPosition. onNewIntent runs load again, so one screen can be reused for a new item.
 */
package com.quaretix.sourcenews.views.content.preview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.easytracking.TrackedActionBarActivity;
import com.quaretix.sourcenews.R;
import com.quaretix.sourcenews.SourceNews;
import com.quaretix.sourcenews.Storage;
import com.quaretix.sourcenews.feedlist.Feed;
import com.quaretix.sourcenews.feedlist.ListItem;
import com.quaretix.sourcenews.views.content.fragments.CategoryFragentActivity.FeedAdapter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Shows one item of a category (extras "category" and "feed", the item's local id) and pages to
 * the older and newer items of that category, in the category's stored sort and filter. Each item
 * shown is marked read.
 */
public class CategoryPreview extends TrackedActionBarActivity {

	/**
	 * The category being paged: the "category" extra, otherwise the opened item's own category,
	 * and null when neither gives one. When null, no title is set and images load with loading
	 * image 0.
	 */
	private String mCategory;
	// Local ids of the category's items, in list order.
	private ArrayList<Long> mFeedIds = new ArrayList<Long>();
	// Whole items loaded so far, by position; list rows carry no link or description.
	private Feed[] mFeeds;
	/**
	 * The page currently shown. It is -1 before the first showPosition so that its equality check
	 * does not swallow a first selection of page 0, and load resets it for the same reason.
	 */
	private int mPosition = -1;

	private ViewPager mPager;
	private TextView mIndicatorPrevious;
	private TextView mIndicatorCurrent;
	private TextView mIndicatorNext;
	/**
	 * Enabled in showPosition only when the item's server id has related items.
	 */
	private View mRelatedButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_feeds_preview);
		getActionBarHelper().setDisplayHomeAsUpEnabled(true);

		mPager = (ViewPager) findViewById(R.id.pager);
		mIndicatorPrevious = (TextView) findViewById(R.id.category_feeds_preview_indicator_previous);
		mIndicatorCurrent = (TextView) findViewById(R.id.category_feeds_preview_indicator_current);
		mIndicatorNext = (TextView) findViewById(R.id.category_feeds_preview_indicator_next);
		mRelatedButton = findViewById(R.id.category_feeds_preview_btn_related);

		// The indicators move the pager one page either way. showPosition hides the previous
		// indicator on the first page and the next indicator on the last, so neither can point
		// outside the list.
		mIndicatorPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(mPosition - 1);
			}
		});
		mIndicatorNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(mPosition + 1);
			}
		});
		// Swipes reach showPosition only through this listener; the indicator taps go through it
		// too, via setCurrentItem.
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPosition(position);
			}
		});

		// The link comes from getFeed because list rows carry no link, so the whole item may still
		// need loading.
		findViewById(R.id.category_feeds_preview_btn_view_article).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getFeed(mPosition).link)));
			}
		});
		findViewById(R.id.category_feeds_preview_btn_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Feed feed = getFeed(mPosition);
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_SUBJECT, feed.title);
				share.putExtra(Intent.EXTRA_TEXT, feed.title + "\n" + feed.link);
				startActivity(Intent.createChooser(share, getString(R.string.share_feed_title)));
			}
		});
		// Clears the read flag both in the data set and on the cached Feed, and flags the other
		// screens to reload. The item stays unread while the user remains on it, because
		// showPosition ignores the page that is already current.
		findViewById(R.id.category_feeds_preview_btn_unread).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Feed feed = getFeed(mPosition);
				SourceNews.dataSet.unreadFeed(feed.id);
				feed.read = 0;
				Storage.setShouldReloadUI(true);
				Toast.makeText(CategoryPreview.this, R.string.marked_unread, Toast.LENGTH_SHORT).show();
			}
		});
		mRelatedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRelated(getFeed(mPosition));
			}
		});

		// Must run last: load sets the adapter and calls showPosition, which needs the views and
		// listeners set up above.
		load(getIntent());
	}

	/**
	 * The desktop and the widget path start this screen with FLAG_ACTIVITY_SINGLE_TOP, so a screen
	 * already on top gets the new item here.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes getIntent return the new intent from here on, not the one that first created the
		// screen.
		setIntent(intent);
		load(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with minusActivity in onPause; keep the two calls balanced.
		SourceNews.plusActivity();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SourceNews.minusActivity();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void load(Intent intent) {
		long feedId = intent.getLongExtra("feed", 0);
		Feed opened = SourceNews.dataSet.getFeed(feedId);
		if (opened == null) {
			// The item is no longer stored (a refresh replaced it).
			finish();
			return;
		}
		// The extra wins over the item's own category.
		mCategory = intent.getStringExtra("category");
		if (mCategory == null) {
			mCategory = opened.category;
		}

		// A fresh list, so a load from onNewIntent carries no ids from the previous item.
		mFeedIds = new ArrayList<Long>();
		// An item whose category row is gone has no category name and no list to page through.
		if (mCategory != null) {
			setTitle(mCategory);
			// The stored sort and filter are ordinals in the order the enums declare their
			// constants, so that order has to stay fixed.
			FeedAdapter.SortBy sortBy = FeedAdapter.SortBy.values()[Storage.getCategorySortBy(mCategory)];
			FeedAdapter.ViewFilter viewFilter = FeedAdapter.ViewFilter.values()[Storage.getCategoryViewFilter(mCategory)];
			ArrayList<ListItem> shown = SourceNews.dataSet.getCategoryFeeds(mCategory, sortBy, viewFilter);
			if (shown != null) {
				for (ListItem item : shown) {
					mFeedIds.add(((Feed) item).id);
				}
			}
			// Example: the unread filter gives ids [5, 9], the opened item 7 is already read, and
			// the full list is [5, 7, 8, 9]; the merge keeps the ids that are opened or shown,
			// giving [5, 7, 9], with 7 in its full-list place.
			if (!mFeedIds.contains(feedId) && viewFilter != FeedAdapter.ViewFilter.VIEW_ALL) {
				// Under the unread filter the opened item may already be read (the list marks it
				// read as it opens this screen): keep it in its place among the unread ones.
				ArrayList<ListItem> all = SourceNews.dataSet.getCategoryFeeds(mCategory, sortBy, FeedAdapter.ViewFilter.VIEW_ALL);
				ArrayList<Long> merged = new ArrayList<Long>();
				if (all != null) {
					for (ListItem item : all) {
						long id = ((Feed) item).id;
						if (id == feedId || mFeedIds.contains(id)) {
							merged.add(id);
						}
					}
				}
				mFeedIds = merged;
			}
		}
		// This also covers a null category list and a merge that could not find the item.
		if (!mFeedIds.contains(feedId)) {
			// Not in its category's list (its category is gone): show it alone.
			mFeedIds = new ArrayList<Long>();
			mFeedIds.add(feedId);
		}

		// Every slot except the opened item's starts null and is filled by getFeed on first use.
		mFeeds = new Feed[mFeedIds.size()];
		int position = mFeedIds.indexOf(feedId);
		mFeeds[position] = opened;

		// Resetting here makes showPosition run for the new list even when its position equals the
		// old one.
		mPosition = -1;
		mPager.setAdapter(new PreviewAdapter());
		// When the position equals the pager's current item, no page-change callback may arrive,
		// so showPosition is called directly. Its equality check stops a second run when the
		// callback does fire.
		mPager.setCurrentItem(position, false);
		showPosition(position);
	}

	private Feed getFeed(int position) {
		// Loads the whole item from the data set the first time a position is needed and caches it
		// for later calls.
		if (mFeeds[position] == null) {
			mFeeds[position] = SourceNews.dataSet.getFeed(mFeedIds.get(position));
		}
		return mFeeds[position];
	}

	/**
	 * Marks the item at position read and updates the indicator and the related button for it.
	 */
	private void showPosition(int position) {
		// load and the page listener can both report the same page; this check makes the read
		// marking and the related lookup happen once per visit.
		if (position == mPosition) {
			return;
		}
		mPosition = position;
		Feed feed = getFeed(position);

		// The item is marked read in the store and on the cached object, and the reload flag makes
		// list screens pick up the change.
		SourceNews.dataSet.readFeed(feed.id);
		feed.read = 1;
		Storage.setShouldReloadUI(true);

		// Position 0 is the top of the category list, the newest item under the date sort.
		mIndicatorCurrent.setText(getString(R.string.category_feeds_preview_indicator, position + 1, mFeedIds.size()));
		// INVISIBLE rather than GONE keeps the current indicator in the same place on the first
		// and last pages.
		mIndicatorPrevious.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
		mIndicatorNext.setVisibility(position < mFeedIds.size() - 1 ? View.VISIBLE : View.INVISIBLE);

		mRelatedButton.setEnabled(SourceNews.dataSet.getRelatedInFeed(feed.serverId) > 0);
	}

	private void showRelated(Feed feed) {
		// Each pick starts CategoryPreview on the related item under that item's own category, so
		// paging there follows its category, not this one.
		final ArrayList<Feed> related = SourceNews.dataSet.getRelatedFeeds(feed.serverId);
		final LayoutInflater inflater = getLayoutInflater();
		ArrayAdapter<Feed> adapter = new ArrayAdapter<Feed>(this, R.layout.related_feed, related) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when the list provides one.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.related_feed, parent, false);
				}
				Feed item = getItem(position);
				((TextView) convertView.findViewById(R.id.feed_title)).setText(item.title);
				((TextView) convertView.findViewById(R.id.related_provider)).setText(item.provider);
				ImageView image = (ImageView) convertView.findViewById(R.id.related_image);
				// The worker's loading image is shared state, so it is set just before each load
				// to match that row's category.
				SourceNews.s_ImageWorker.setLoadingImage(SourceNews.getCategoryImageId(item.category));
				SourceNews.s_ImageWorker.loadImage(item.image, image);
				return convertView;
			}
		};
		new AlertDialog.Builder(this)
				.setTitle(R.string.related_news)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Feed item = related.get(which);
						Intent intent = new Intent(CategoryPreview.this, CategoryPreview.class);
						intent.putExtra("category", item.category);
						intent.putExtra("feed", item.id);
						startActivity(intent);
					}
				})
				.show();
	}

	/**
	 * Pages follow mFeedIds. Each page's item comes through getFeed, so building a page also fills
	 * the mFeeds cache.
	 */
	private class PreviewAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mFeedIds.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Feed feed = getFeed(position);
			View page = getLayoutInflater().inflate(R.layout.feed_preview, container, false);

			((TextView) page.findViewById(R.id.feed_title)).setText(feed.title);
			String provider = feed.provider;
			// Falls back to the author when the provider is null or empty.
			if (provider == null || provider.length() == 0) {
				provider = feed.author;
			}
			((TextView) page.findViewById(R.id.feed_author)).setText(provider);
			String dateString = "";
			if (feed.date != null) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(feed.date);
				// Day of month, abbreviated month name, four-digit year and 24-hour hours:minutes,
				// all from one Calendar, in the default locale.
				dateString = String.format("%td %tb, %tY %tR", cal, cal, cal, cal);
			}
			((TextView) page.findViewById(R.id.feed_date)).setText(dateString);
			// A null description becomes empty text before it is parsed as HTML.
			String description = feed.description == null ? "" : feed.description;
			((TextView) page.findViewById(R.id.long_text_text_view)).setText(Html.fromHtml(description));

			ImageView image = (ImageView) page.findViewById(R.id.feed_row_image);
			// An item with no image URL has its image view removed from the layout entirely.
			if (feed.image == null || feed.image.length() == 0) {
				image.setVisibility(View.GONE);
			} else {
				// When there is no category, 0 is passed as the loading image.
				SourceNews.s_ImageWorker.setLoadingImage(mCategory != null ? SourceNews.getCategoryImageId(mCategory) : 0);
				SourceNews.s_ImageWorker.loadImage(feed.image, image);
			}

			// The page view is added to the container and also returned as the page's key;
			// destroyItem removes that same view, and isViewFromObject matches by identity.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
