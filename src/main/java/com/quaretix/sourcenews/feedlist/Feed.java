package com.quaretix.sourcenews.feedlist;

import android.graphics.Bitmap;

import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Date;

/**
 * An implementation class of the feed item. A feed item represents a news item
 * in the category list view. Has no logic, just holder of the data.
 */
public class Feed extends ListItem implements Comparable<Feed> {

	// Feed id in local data base.
	public long id = 0;

	// The feed title.
	public String title = "";

	// The full link to the feed.
	public String link = "";

	// The name of the author for the feed.
	public String author = "";

	// The link to a thumbnail image.
	public String image = "";


	// The server id of the feed.
	public long serverId = 0;

	// A short feed description.
	public String description = "";

	// Image bitmap - constructed from the image link.
	public Bitmap imageBitmap = null;

	// Whether this item is an advertisement.
	public boolean ad = false;
	public AdView adView = null;
	
	public String provider = "";
	public Date date = null;
	public int type = 0;
	public int read = 0;
	
	public ArrayList<Long> relatedIds;
	public ArrayList<Feed> relatedFeeds;

	/**
	 * This is the full constructor for a news item. relatedIds starts empty so parsers can append
	 * ids straight away.
	 */
	public Feed(String _title, String _link, String _author, String _image, String _category, String _provider,
			Date _date, int _type, int _read, long _serverId, long _id, String _description) {
		title = _title;
		link = _link;
		author = _author;
		image = _image;
		category = _category;
		provider = _provider;
		date = _date;
		type = _type;
		read = _read;
		serverId = _serverId;
		id = _id;
		description = _description;
		relatedIds = new ArrayList<Long>();
	}
	
	// used for create ad
	public Feed(boolean _ad, String _category) {
		ad = _ad;
		category = _category;
	}
	
	@Override
	public String toString(){
		return "Author:"+author+"Title:"+title;
	}

	@Override
	public int compareTo(Feed another) {
		int result = 0;
		
		if (date != null && another.date != null) {
			result = another.date.compareTo(date);
		}
		
		return result;
	}
	
	/**
	 * Matches on the text fields, type and date order. Any compared string that is null throws,
	 * and a null date on either side counts as a match.
	 */
	public boolean equals(Feed another) {
		return title.compareTo(another.title) == 0 && link.compareTo(another.link) == 0 &&
		author.compareTo(another.author) == 0 && image.compareTo(another.image) == 0 &&
		category.compareTo(another.category) == 0 && provider.compareTo(another.provider) == 0 &&
		compareTo(another) == 0 && type == another.type;
	}
}
