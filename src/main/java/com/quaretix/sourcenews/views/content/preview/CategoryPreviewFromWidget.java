package com.quaretix.sourcenews.views.content.preview;

import com.quaretix.sourcenews.views.LoadingActivity;

/**
 * What the widgets start for an item, with the extra "com.quaretix.newsfeeds.feed.id".
 * LoadingActivity handles that extra: it reports the click, marks the item read, opens
 * CategoryPreview on it and finishes. An item no longer stored opens the app as the loading
 * screen does.
 */
public class CategoryPreviewFromWidget extends LoadingActivity {
}
