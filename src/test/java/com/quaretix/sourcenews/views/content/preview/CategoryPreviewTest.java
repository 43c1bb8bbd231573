/*
 * Drives the category preview screen over three stored items in one category, each test opening
 * the preview on one item by its local id. Setup stores the items with spaced dates and links the
 * first to the second as related. It then reads their ids back in the default date order. The
 * tests check the pager page, the position indicator, the read flag, the toast and the
 * related-items dialog. The last test enters through the widget activity, which hands on to the
 * preview and sets the read flag off the main thread.
 */
package com.quaretix.sourcenews.views.content.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quaretix.sourcenews.R;
import com.quaretix.sourcenews.SourceNews;
import com.quaretix.sourcenews.Storage;
import com.quaretix.sourcenews.data.CategoryPreference;
import com.quaretix.sourcenews.data.NewsDataSet;
import com.quaretix.sourcenews.data.ProviderCategory;
import com.quaretix.sourcenews.feedlist.Feed;
import com.quaretix.sourcenews.feedlist.ListItem;
import com.quaretix.sourcenews.views.content.fragments.CategoryFragentActivity.FeedAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategoryPreviewTest {

	private NewsDataSet ds;
	// Local ids of the three stored items, newest first (the default date sort).
	private long[] ids = new long[3];

	@Before
	public void storeThreeItems() {
		// The data set is the shared static instance, so it is recreated here to start each test
		// empty.
		ds = SourceNews.dataSet;
		ds.createDataset();
		ds.addProvider("Daily Post").addCategory(new ProviderCategory("News", 0));
		// Providers are committed before items are added so that "News" from "Daily Post" exists
		// when the feeds reference it.
		ds.commitProviderChanges(false);
		String[] titles = { "First", "Second", "Third" };
		for (int i = 0; i < 3; i++) {
			Feed feed = new Feed(titles[i], "http://daily.example/" + i, "Ann", "", "News", "Daily Post",
					new Date(3000000L - i * 1000000L), 0, 0, 101 + i, 0, "Body " + titles[i]);
			if (i == 0) {
				// 102 is the value that 101 + i gives the second item, and the related-items test
				// expects "Second" in the first item's dialog.
				feed.relatedIds.add(102L);
			}
			ds.addFeed("News", feed);
		}
		ds.addCategoryAdIs("News", "ad");
		ds.commitNewsChanges();
		CategoryPreference pref = new CategoryPreference("News");
		pref.addProvider("Daily Post");
		// Storing the preference with its provider makes "News" a selected category with "Daily
		// Post" ticked.
		Storage.saveCategories(new ArrayList<CategoryPreference>(Arrays.asList(pref)));
		// Local ids are read back from the committed data set rather than assumed, using the same
		// date sort the preview pages in.
		ArrayList<ListItem> rows = ds.getCategoryFeeds("News", FeedAdapter.SortBy.SORT_BY_DATE, FeedAdapter.ViewFilter.VIEW_ALL);
		for (int i = 0; i < 3; i++) {
			ids[i] = ((Feed) rows.get(i)).id;
		}
	}

	private CategoryPreview open(long id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryPreview.class);
		intent.putExtra("category", "News");
		intent.putExtra("feed", id);
		// setup() runs create, start and resume with the extras that name the category and the
		// item to show.
		CategoryPreview preview = Robolectric.buildActivity(CategoryPreview.class, intent).setup().get();
		// Idling the main looper runs work the activity posted during setup, so the pager and
		// indicator are filled before the caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
		return preview;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The pager's page for the item with this title. */
	private static View currentPage(CategoryPreview preview, String title) {
		ViewPager pager = (ViewPager) preview.findViewById(R.id.pager);
		// The pager keeps neighbouring pages as children too, and child order need not match item
		// order, so the page is matched by its title text.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (text(pager.getChildAt(i), R.id.feed_title).equals(title)) {
				return pager.getChildAt(i);
			}
		}
		// An AssertionError fails the test as JUnit does with assert methods, naming the missing
		// title.
		throw new AssertionError("no page for " + title);
	}

	@Test
	public void opensItemShowingItsTextAndMarksItRead() {
		CategoryPreview preview = open(ids[1]);
		View page = currentPage(preview, "Second");
		assertEquals("Daily Post", text(page, R.id.feed_author));
		assertEquals("Body Second", text(page, R.id.long_text_text_view));
		assertEquals(1, ((ViewPager) preview.findViewById(R.id.pager)).getCurrentItem());
		// Index 1 of three items shows as the one-based "2/3".
		assertEquals("2/3", text(preview.getWindow().getDecorView(), R.id.category_feeds_preview_indicator_current));
		assertEquals(1, ds.getFeed(ids[1]).read);
		// Only the opened item is marked read; its older neighbour, which the pager may also have
		// built, stays unread.
		assertEquals(0, ds.getFeed(ids[2]).read);
		assertTrue(Storage.shouldReloadUI());
	}

	@Test
	public void pagesToTheNextOlderItem() {
		CategoryPreview preview = open(ids[0]);
		// From index 0, "next" moves to index 1, the older item, and showing it marks it read.
		preview.findViewById(R.id.category_feeds_preview_indicator_next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewPager) preview.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("2/3", text(preview.getWindow().getDecorView(), R.id.category_feeds_preview_indicator_current));
		assertEquals(1, ds.getFeed(ids[1]).read);
	}

	@Test
	public void marksTheItemUnread() {
		CategoryPreview preview = open(ids[2]);
		preview.findViewById(R.id.category_feeds_preview_btn_unread).performClick();
		// Opening the preview had marked the item read, so 0 here shows the button cleared it.
		assertEquals(0, ds.getFeed(ids[2]).read);
		assertEquals(preview.getString(R.string.marked_unread), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listsRelatedItemsAndOpensTheTappedOne() {
		// The third item has no related ids, so its related button starts disabled.
		assertFalse(open(ids[2]).findViewById(R.id.category_feeds_preview_btn_related).isEnabled());
		CategoryPreview preview = open(ids[0]);
		View related = preview.findViewById(R.id.category_feeds_preview_btn_related);
		assertTrue(related.isEnabled());
		related.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView list = dialog.getListView();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Second", text(list.getAdapter().getView(0, null, list), R.id.feed_title));
		shadowOf(dialog).clickOnItem(0);
		// Tapping a row in the dialog starts a new preview on that item's local id.
		Intent started = shadowOf(preview).getNextStartedActivity();
		assertEquals(CategoryPreview.class.getName(), started.getComponent().getClassName());
		assertEquals(ids[1], started.getLongExtra("feed", 0));
	}

	@Test
	public void widgetExtraOpensThePreviewOnThatItem() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryPreviewFromWidget.class);
		// The widget passes the item under its own extra key; the preview takes it as "feed" plus
		// the item's category.
		intent.putExtra("com.quaretix.newsfeeds.feed.id", ids[2]);
		CategoryPreviewFromWidget widget = Robolectric.buildActivity(CategoryPreviewFromWidget.class, intent).setup().get();
		Intent started = shadowOf(widget).getNextStartedActivity();
		assertEquals(CategoryPreview.class.getName(), started.getComponent().getClassName());
		assertEquals(ids[2], started.getLongExtra("feed", 0));
		assertEquals("News", started.getStringExtra("category"));
		assertTrue(widget.isFinishing());
		// the click report and the read flag are written on a worker thread
		for (int i = 0; i < 100 && ds.getFeed(ids[2]).read == 0; i++) {
			Thread.sleep(50);
		}
		assertEquals(1, ds.getFeed(ids[2]).read);
	}
}
