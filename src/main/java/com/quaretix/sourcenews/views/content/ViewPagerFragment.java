package com.quaretix.sourcenews.views.content;

/**
 * A page of the content pager. The pager calls updateContent when new data has arrived.
 */
public interface ViewPagerFragment {
	void updateContent();
}
