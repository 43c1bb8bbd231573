/*
 * Titled header row in a feed list.
 */
package com.quaretix.sourcenews.feedlist;

public class FeedSeparator extends ListItem {
	
	public int listPosition;
	public String title;

	// Construct new FeedSeparator.
	public FeedSeparator(String separatorTitle) {
		title = separatorTitle;
	}

	@Override
	public String toString() {
		// A title shorter than two characters makes substring throw.
		return title.substring(0,2);
	}
}
