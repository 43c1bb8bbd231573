/*
 * Keeps the news reader's local SQLite data: categories, news items, related-item pairs,
 * providers, provider-to-category links and weather rows. createDatabase declares the schema
 * through the Table helper, and the bulk loaders (addProviderData, addNewsData, addWeatherData)
 * write whole server payloads inside one transaction each. Read methods build joined SQL strings
 * and map each row by column position into Feed, Provider, ProviderCategory or Weather objects.
 * Providers and categories must be stored before addNewsData runs, because each feed's category id
 * comes from the categories table at insert time. Every method works on the one database that
 * DBAdapter opens from the name and version below.
 */
package com.quaretix.sourcenews.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quaretix.sourcenews.Storage;
import com.quaretix.sourcenews.feedlist.Feed;
import com.quaretix.sourcenews.feedlist.ListItem;
import com.quaretix.sourcenews.views.content.fragments.CategoryFragentActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import quaretix.library.db.DBAdapter;
import quaretix.library.db.Table;
import quaretix.library.utils.Utils;

/**
 * Each method opens its own cursor and closes it before returning, except getAllNews, which hands
 * its cursor to the caller.
 */
public class SourceNewsDbAdapter extends DBAdapter {

	/**
	 * DBAdapter uses this name and the version below to open the database file.
	 */
	private static final String DATABASE_NAME = "com.quaretix.sourcenews.database";
	private static final int DATABASE_VERSION = 27;
	
	public static final String DB_TABLE_CATEGORIES = "categories";
	public static final String DB_TABLE_CATEGORIES_ATTRIB_NAME = "name";
	public static final String DB_TABLE_CATEGORIES_ATTRIB_ORDER = "category_order";
	public static final String DB_TABLE_CATEGORIES_ATTRIB_AD_ID = "ad_id";
	
	/**
	 * Positional reads later in this class depend on the news columns staying in the order they
	 * are added in createDatabase.
	 */
	public static final String DB_TABLE_NEWS = "news";
	public static final String DB_TABLE_NEWS_ATTRIB_CATEGORY = "category";
	public static final String DB_TABLE_NEWS_ATTRIB_PROVIDER = "provider";
	public static final String DB_TABLE_NEWS_ATTRIB_AUTHOR = "author";
	public static final String DB_TABLE_NEWS_ATTRIB_TITLE = "title";
	public static final String DB_TABLE_NEWS_ATTRIB_LINK = "link";
	public static final String DB_TABLE_NEWS_ATTRIB_DATE = "date";
	public static final String DB_TABLE_NEWS_ATTRIB_TYPE = "type";
	public static final String DB_TABLE_NEWS_ATTRIB_READ = "read";
	public static final String DB_TABLE_NEWS_ATTRIB_SERVER_ID = "server_id";
	public static final String DB_TABLE_NEWS_ATTRIB_IMAGE = "image";
	public static final String DB_TABLE_NEWS_ATTRIB_DESCRIPTION = "description";
	
	public static final String DB_TABLE_RELATED = "related";
	public static final String DB_TABLE_RELATED_ATTRIB_FEED_SERVER_ID = "feed_server_id";
	public static final String DB_TABLE_RELATED_ATTRIB_RELATED_SERVER_ID = "related_server_id";
	
	public static final String DB_TABLE_PROVIDERS = "providers";
	public static final String DB_TABLE_PROVIDERS_ATTRIB_NAME = "name";
	
	public static final String DB_TABLE_PROVIDERS_CATEGORIES = "providers_categories";
	public static final String DB_TABLE_PROVIDERS_CATEGORIES_ATTRIB_PROVIDER = "provider";
	public static final String DB_TABLE_PROVIDERS_CATEGORIES_ATTRIB_CATEGORY = "category";
	public static final String DB_TABLE_PROVIDERS_CATEGORIES_ATTRIB_TYPE = "type";
	
	public static final String DB_TABLE_WEATHER = "weather";
	public static final String DB_TABLE_WEATHER_CURRENT = "current";
	public static final String DB_TABLE_WEATHER_CONDITION = "condition";
	public static final String DB_TABLE_WEATHER_TEMP_CURRENT = "temp_current";
	public static final String DB_TABLE_WEATHER_TEMP_LOW = "temp_low";
	public static final String DB_TABLE_WEATHER_TEMP_HIGH = "temp_high";
	public static final String DB_TABLE_WEATHER_HUMIDITY = "temp_humidity";
	public static final String DB_TABLE_WEATHER_ICON = "icon";
	public static final String DB_TABLE_WEATHER_WIND_CONDITION = "wind_condition";
	public static final String DB_TABLE_WEATHER_WIND_DIRECTION = "wind_direction";
	public static final String DB_TABLE_WEATHER_DAY = "day";
	public static final String DB_TABLE_WEATHER_UNIT = "unit";
	
	/**
	 * The database is opened with this class's name and version; the schema comes from
	 * createDatabase.
	 */
	public SourceNewsDbAdapter(Context ctx) {
		super(ctx, DATABASE_NAME, DATABASE_VERSION);
	}

	@Override
	protected void createDatabase() {
		
		// Category names are unique, and a duplicate insert is dropped by SQLite's ON CONFLICT
		// IGNORE rather than raising an error, so callers look up ids with containsCategory
		// instead of relying on the insert failing.
		Table categories = new Table(DB_TABLE_CATEGORIES);
		categories.addAtribute(DB_TABLE_CATEGORIES_ATTRIB_NAME, "text", true);
		categories.addAtribute(DB_TABLE_CATEGORIES_ATTRIB_ORDER, "int", true);
		categories.addAtribute(DB_TABLE_CATEGORIES_ATTRIB_AD_ID, "text", true);
		categories.addConstraint("UNIQUE (" + DB_TABLE_CATEGORIES_ATTRIB_NAME
				+ ") ON CONFLICT IGNORE");
		addTable(categories);
		
		// Column positions used by the cursor readers follow this order, with _id at 0: category
		// 1, provider 2, author 3, title 4, link 5, date 6, type 7, read 8, server_id 9, image 10,
		// description 11. In queries that also select the category name, that name is at 12.
		// Inserting or reordering attributes here shifts every getString or getLong index below.
		Table news = new Table(DB_TABLE_NEWS);
		news.addAtribute(DB_TABLE_NEWS_ATTRIB_CATEGORY, "long", true);
		news.addAtribute(DB_TABLE_NEWS_ATTRIB_PROVIDER, "text", true);
		news.addAtribute(DB_TABLE_NEWS_ATTRIB_AUTHOR, "text", true);
		news.addAtribute(DB_TABLE_NEWS_ATTRIB_TITLE, "text", true);
		news.addAtribute(DB_TABLE_NEWS_ATTRIB_LINK, "text", true);
		news.addAtribute(DB_TABLE_NEWS_ATTRIB_DATE, "long", true);
		news.addAtribute(DB_TABLE_NEWS_ATTRIB_TYPE, "int", true);
		news.addAtribute(DB_TABLE_NEWS_ATTRIB_READ, "int", true);
		news.addAtribute(DB_TABLE_NEWS_ATTRIB_SERVER_ID, "long", true);
		news.addAtribute(DB_TABLE_NEWS_ATTRIB_IMAGE, "text", true);
		news.addAtribute(DB_TABLE_NEWS_ATTRIB_DESCRIPTION, "text", true);
		// The server id is the de-duplication key, so re-sending a feed that is already stored
		// leaves the existing row, including its read flag, unchanged.
		news.addConstraint("UNIQUE (" + DB_TABLE_NEWS_ATTRIB_SERVER_ID
				+ ") ON CONFLICT IGNORE");
		addTable(news);
		
		// Pairs link two server ids, not local _id values, and carry no uniqueness constraint, so
		// the same pair inserted twice yields two rows.
		Table related = new Table(DB_TABLE_RELATED);
		related.addAtribute(DB_TABLE_RELATED_ATTRIB_FEED_SERVER_ID, "long", true);
		related.addAtribute(DB_TABLE_RELATED_ATTRIB_RELATED_SERVER_ID, "long", true);
		addTable(related);
		
		Table providers = new Table(DB_TABLE_PROVIDERS);
		providers.addAtribute(DB_TABLE_PROVIDERS_ATTRIB_NAME, "text", true);
		providers.addConstraint("UNIQUE (" + DB_TABLE_PROVIDERS_ATTRIB_NAME
				+ ") ON CONFLICT IGNORE");
		addTable(providers);
		
		// The triple (provider, category, type) is unique, so one provider can be tied to the same
		// category under several types, but an exact repeat is ignored.
		Table providers_categories = new Table(DB_TABLE_PROVIDERS_CATEGORIES);
		providers_categories.addAtribute(DB_TABLE_PROVIDERS_CATEGORIES_ATTRIB_PROVIDER,
								"long", true);
		providers_categories.addAtribute(DB_TABLE_PROVIDERS_CATEGORIES_ATTRIB_CATEGORY, "long", true);	
		providers_categories.addAtribute(DB_TABLE_PROVIDERS_CATEGORIES_ATTRIB_TYPE, "int", true);
		providers_categories.addConstraint("UNIQUE (" + DB_TABLE_PROVIDERS_CATEGORIES_ATTRIB_PROVIDER + 
				", " + DB_TABLE_PROVIDERS_CATEGORIES_ATTRIB_CATEGORY + 
				", " + DB_TABLE_PROVIDERS_CATEGORIES_ATTRIB_TYPE +
				") ON CONFLICT IGNORE");
		addTable(providers_categories);
		
		// Weather rows have no uniqueness constraint, so callers clear the table with
		// deleteWeather before loading a new set. Column positions used by getWeather are _id 0,
		// current 1, condition 2, temp_current 3, temp_low 4, temp_high 5, humidity 6, icon 7,
		// wind_condition 8, wind_direction 9, day 10, unit 11.
		Table weather = new Table(DB_TABLE_WEATHER);
		weather.addAtribute(DB_TABLE_WEATHER_CURRENT, "boolean", true);
		weather.addAtribute(DB_TABLE_WEATHER_CONDITION, "text", true);
		weather.addAtribute(DB_TABLE_WEATHER_TEMP_CURRENT, "text", false);
		weather.addAtribute(DB_TABLE_WEATHER_TEMP_LOW, "text", false);
		weather.addAtribute(DB_TABLE_WEATHER_TEMP_HIGH, "text", false);
		weather.addAtribute(DB_TABLE_WEATHER_HUMIDITY, "text", false);
		weather.addAtribute(DB_TABLE_WEATHER_ICON, "text", true);
		weather.addAtribute(DB_TABLE_WEATHER_WIND_CONDITION, "text", true);
		weather.addAtribute(DB_TABLE_WEATHER_WIND_DIRECTION, "text", false);
		weather.addAtribute(DB_TABLE_WEATHER_DAY, "text", false);
		weather.addAtribute(DB_TABLE_WEATHER_UNIT, "text", true);
		
		addTable(weather);
	}

	/**
	 * No seed rows are inserted; every table starts empty and is filled from downloaded data.
	 */
	@Override
	protected void addTableData(SQLiteDatabase db) {
	}
	
	/**
	 * Stores one feed under the given local category id. The value is whatever containsCategory
	 * returned, which can be -1 when the category row is absent; such rows then match no category
	 * in the joins below.
	 */
	private long addFeed(Feed feed, long categoryId) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(DB_TABLE_NEWS_ATTRIB_CATEGORY, categoryId);
		initialValues.put(DB_TABLE_NEWS_ATTRIB_PROVIDER, feed.provider);
		initialValues.put(DB_TABLE_NEWS_ATTRIB_AUTHOR, feed.author);
		initialValues.put(DB_TABLE_NEWS_ATTRIB_TITLE, feed.title);
		initialValues.put(DB_TABLE_NEWS_ATTRIB_LINK, feed.link);
		// The feed's date is stored as epoch milliseconds, which the readers turn back into a
		// Date; feed.date must be non-null here.
		initialValues.put(DB_TABLE_NEWS_ATTRIB_DATE, feed.date.getTime());
		initialValues.put(DB_TABLE_NEWS_ATTRIB_TYPE, feed.type);
		initialValues.put(DB_TABLE_NEWS_ATTRIB_READ, feed.read);
		initialValues.put(DB_TABLE_NEWS_ATTRIB_SERVER_ID, feed.serverId);
		initialValues.put(DB_TABLE_NEWS_ATTRIB_IMAGE, feed.image);
		initialValues.put(DB_TABLE_NEWS_ATTRIB_DESCRIPTION, feed.description);

		return addItem(getTable(DB_TABLE_NEWS), initialValues);
	}
	
	/**
	 * Records that the feed with feedServerId lists relatedServerId as related; getRelatedFeeds
	 * resolves the second id back to a news row.
	 */
	private long addFeedRelated(long feedServerId, long relatedServerId) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(DB_TABLE_RELATED_ATTRIB_FEED_SERVER_ID, feedServerId);
		initialValues.put(DB_TABLE_RELATED_ATTRIB_RELATED_SERVER_ID, relatedServerId);

		return addItem(getTable(DB_TABLE_RELATED), initialValues);
	}
	
	/**
	 * Returns the local _id of the stored news row with the same server id, or -1 when none
	 * exists.
	 */
	public long containsFeed(Feed feed) {
		long result = -1;
		String where = DB_TABLE_NEWS_ATTRIB_SERVER_ID + " = ?";
		String[] args = new String[1];
		args[0] = feed.serverId + "";
		Cursor itemCursor = null;
		try {
			String query = "SELECT * FROM " + DB_TABLE_NEWS + " WHERE " + where ;
			// Any exception from the query is swallowed, leaving result at -1.
			itemCursor = queryRaw(query, args);
		}
        catch (Exception e) {
        	// there was problem
        }
        if (itemCursor != null && itemCursor.getCount() > 0) {
        	itemCursor.moveToFirst();
    		result = Utils.getLong(itemCursor, "_id");
        }

        itemCursor.close();
        return result;
	}
	
	/**
	 * Looks up a category by exact name and returns its _id, or -1. sqlEscapeString wraps the name
	 * in single quotes and doubles any quote inside it, so O'Brien becomes 'O''Brien'.
	 * String.valueOf turns a null name into the text null, which matches only a category literally
	 * named that.
	 */
	public long containsCategory(String category) {
		long result = -1;
		Cursor itemCursor = getItem(getTable(DB_TABLE_CATEGORIES), DB_TABLE_CATEGORIES_ATTRIB_NAME + "= " + DatabaseUtils.sqlEscapeString(String.valueOf(category)) + " ");
		if (itemCursor != null && itemCursor.getCount() > 0)  {
			result = Utils.getLong(itemCursor, "_id");
    	}
    	itemCursor.close();
    	return result;
	}
	
	/**
	 * Inserts a category with its display order and ad id and returns whatever addItem reports;
	 * because names are unique, a second call with an existing name does not add a row.
	 */
	public long addCategory(String name, int order, String adId) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(DB_TABLE_CATEGORIES_ATTRIB_NAME, name);
		initialValues.put(DB_TABLE_CATEGORIES_ATTRIB_ORDER, order);
		initialValues.put(DB_TABLE_CATEGORIES_ATTRIB_AD_ID, adId);
		return addItem(getTable(DB_TABLE_CATEGORIES), initialValues);
	}
	
	/**
	 * Returns every news row plus its category name as category_name. The LEFT JOIN keeps news
	 * rows whose category id has no match, with category_name NULL. The caller owns the cursor and
	 * must close it.
	 */
	public Cursor getAllNews() {
		String query = "SELECT " + DB_TABLE_NEWS + ".*, " +
				DB_TABLE_CATEGORIES + "." + DB_TABLE_CATEGORIES_ATTRIB_NAME + 
				" AS category_name " + " FROM " + DB_TABLE_NEWS + 
				" LEFT JOIN " + DB_TABLE_CATEGORIES +
				" ON " + DB_TABLE_NEWS + "." + DB_TABLE_NEWS_ATTRIB_CATEGORY + 
				" = " + DB_TABLE_CATEGORIES + "._id";
		
		return queryRaw(query, null);
	}
	
	/**
	 * Builds the list shown for one category. It returns null, not an empty list, when nothing
	 * matches, and the returned items have empty link and description, so code that needs those
	 * fields must load the full row with getFeed.
	 */
	public ArrayList<ListItem> getCategoryFeeds(String categoryName,
			CategoryFragentActivity.FeedAdapter.SortBy sortBy,
			CategoryFragentActivity.FeedAdapter.ViewFilter filter) {
		ArrayList<ListItem> result = null;
		String filterString = "";
		String[] args = new String[1];
		args[0] = categoryName;
		// A filter value of 0 adds an extra condition requiring the column named by
		// filter.getString() to equal 0, so the bound arguments grow from one (the category name)
		// to two.
		if (filter.getFilter() == 0) {
			filterString = " AND " + DB_TABLE_NEWS + "." + filter.getString()
					+ " = ? ";
			args = new String[2];
			args[0] = categoryName;
			args[1] = "0";
		}

		String sortImage = "";
		// Items with images are placed first only when both Storage settings are on; the alias
		// hasImage is defined in the select list below.
		if(Storage.shouldShowListImage() && Storage.shouldShowFeedWithImageFirst()){
			sortImage = " hasImage DESC , ";
		}
		// hasImage is 1 when LENGTH(image) is above zero, else 0; LENGTH of NULL is NULL, so a
		// missing image also gives 0. For example, an image of x.jpg gives 1 and an empty image
		// gives 0. The sort column and direction are concatenated because SQL placeholders cannot
		// stand for identifiers or keywords. The WHERE on the category name discards rows the LEFT
		// JOIN left without a category.
		String query = "SELECT " + DB_TABLE_NEWS + ".* , "+"CASE WHEN LENGTH ("+DB_TABLE_NEWS+"."+DB_TABLE_NEWS_ATTRIB_IMAGE+") > 0 "+" THEN 1 ELSE 0 END AS hasImage" + " FROM " + DB_TABLE_NEWS +" LEFT JOIN "+ DB_TABLE_CATEGORIES
							+ " ON " + DB_TABLE_NEWS + "."
							+ DB_TABLE_NEWS_ATTRIB_CATEGORY + " = "
							+ DB_TABLE_CATEGORIES + "._id"
							
							+ " WHERE " + DB_TABLE_CATEGORIES + "."
							+ DB_TABLE_CATEGORIES_ATTRIB_NAME + " = ? " + filterString
							+ " ORDER BY "+sortImage + DB_TABLE_NEWS + "."+ sortBy.getString() + " "
							+ sortBy.getDirection();
		Cursor itemCursor = queryRaw(query, args);
		// Rows are read by position from the news.* part of the select; hasImage sits at position
		// 12 and is not read.
		if (itemCursor != null && itemCursor.getCount() > 0) {
			result = new ArrayList<ListItem>();
			for (int i = 0; i < itemCursor.getCount(); i++) {
				itemCursor.moveToPosition(i);
				long id = itemCursor.getLong(0);
				String provider = itemCursor.getString(2);
				String author = itemCursor.getString(3);
				String title = itemCursor.getString(4);
				// Link and description are left empty here even though the query returns them.
				String link = "";
				long dateLong = itemCursor.getLong(6);
				Date date = new Date(dateLong);
				int type = itemCursor.getInt(7);
				int read = itemCursor.getInt(8);
				long serverId = itemCursor.getLong(9);
				String image = itemCursor.getString(10);
				String description = "";
				// The category name passed in is used rather than one read from the row, since the
				// WHERE clause already pins it.
				Feed feed = new Feed(title, link, author, image, categoryName,
						provider, date, type, read, serverId, id, description);
				result.add(feed);
			}
		}

		itemCursor.close();
		return result;
	}
	
	/**
	 * Returns the distinct provider names that have news in the category, sorted alphabetically,
	 * or null when there are none.
	 */
	public ArrayList<String> getCategoryProviders(String categoryName) {
		ArrayList<String> result = null;
		String args[] = new String[1];
		args[0] = categoryName;
		String query = "SELECT DISTINCT " + DB_TABLE_NEWS + "." + DB_TABLE_NEWS_ATTRIB_PROVIDER
				+ " FROM " + DB_TABLE_NEWS
				+ " LEFT JOIN " + DB_TABLE_CATEGORIES
				+ " ON " +  DB_TABLE_NEWS + "." + DB_TABLE_NEWS_ATTRIB_CATEGORY
				+ " = " + DB_TABLE_CATEGORIES + "._id"
				+ " WHERE " + DB_TABLE_CATEGORIES + "." + DB_TABLE_CATEGORIES_ATTRIB_NAME
				+ " = ?"
				+ " ORDER BY " + DB_TABLE_NEWS + "." + DB_TABLE_NEWS_ATTRIB_PROVIDER;
		
		Cursor itemCursor = queryRaw(query, args);
		if (itemCursor != null && itemCursor.getCount() > 0) {
			result = new ArrayList<String>();
			for (int i = 0; i < itemCursor.getCount(); i++) {
				itemCursor.moveToPosition(i);
				String provider = itemCursor.getString(0);
				result.add(provider);
			}
		}

		itemCursor.close();
		return result;
	}

	/**
	 * Counts the news rows whose category has the given name; the result stays 0 when the cursor
	 * is missing or empty.
	 */
	public int getFeedsInCategory(String category) {
		int result = 0;
		String[] args = new String[1];
		args[0] = category;
	
		String query = "SELECT COUNT(" + DB_TABLE_NEWS + "._id"
						+ ") AS count" + 
						" FROM " + DB_TABLE_NEWS +
						" LEFT JOIN " + DB_TABLE_CATEGORIES +
						" ON " + DB_TABLE_NEWS + "." + DB_TABLE_NEWS_ATTRIB_CATEGORY 
						+ " = " + DB_TABLE_CATEGORIES + "._id" +
						" WHERE " + DB_TABLE_CATEGORIES + "." +DB_TABLE_CATEGORIES_ATTRIB_NAME +
						" = ?";
		
		Cursor itemCursor = queryRaw(query, args);
		if (itemCursor != null && itemCursor.getCount() > 0) {
			itemCursor.moveToFirst();
			result = itemCursor.getInt(0);
		}
		itemCursor.close();
		return result;
	}
	
	/**
	 * Loads one full news row, including link, description and category name, by local _id. It
	 * returns null when the id is not found.
	 */
	public Feed getFeed(long feedId) {
		Feed result = null;
		
		
		// The id is a long, so concatenating it can only produce a number; LIMIT 1 stops after the
		// single match _id allows.
		String query = "SELECT " + DB_TABLE_NEWS + ".*, " +
				DB_TABLE_CATEGORIES + "." + DB_TABLE_CATEGORIES_ATTRIB_NAME + 
				" AS category_name " + " FROM " + DB_TABLE_NEWS + 
				" LEFT JOIN " + DB_TABLE_CATEGORIES +
				" ON " + DB_TABLE_NEWS + "." + DB_TABLE_NEWS_ATTRIB_CATEGORY + 
				" = " + DB_TABLE_CATEGORIES + "._id" +
				" WHERE " + DB_TABLE_NEWS + "._id"
							+ " = " + feedId + " LIMIT 1";
		Cursor itemCursor = queryRaw(query, null);
		if (itemCursor != null && itemCursor.getCount() > 0) {
			itemCursor.moveToFirst();
			String provider = itemCursor.getString(2);
			String author = itemCursor.getString(3);
			String title = itemCursor.getString(4);
			String link = itemCursor.getString(5);
			long dateLong = itemCursor.getLong(6);
			Date date = new Date(dateLong);
			int type = itemCursor.getInt(7);
			int read = itemCursor.getInt(8);
			long serverId = itemCursor.getLong(9);
			String image = itemCursor.getString(10);
			String description = itemCursor.getString(11);
			// Position 12 is the category_name alias; it is NULL when the row's category id
			// matches no category.
			String category = itemCursor.getString(12);
			result = new Feed(title, link, author, image, category, provider,
					date, type, read, serverId, feedId, description);
		}
		itemCursor.close();
		
		return result;

	}
	
	/**
	 * Picks one random news row, preferring rows whose type is 2 or 3 and falling back to any row
	 * when none of those exist. It returns null only when the news table is empty.
	 */
	public Feed getRandomFeed() {
		Feed result = null;
		
		
		String query = "SELECT " + DB_TABLE_NEWS + ".*, " +
				DB_TABLE_CATEGORIES + "." + DB_TABLE_CATEGORIES_ATTRIB_NAME + 
				" AS category_name " + " FROM " + DB_TABLE_NEWS + 
				" LEFT JOIN " + DB_TABLE_CATEGORIES +
				" ON " + DB_TABLE_NEWS + "." + DB_TABLE_NEWS_ATTRIB_CATEGORY + 
				" = " + DB_TABLE_CATEGORIES + "._id" +
				" WHERE " + DB_TABLE_NEWS + "." + DB_TABLE_NEWS_ATTRIB_TYPE + " = 2"
				+ " OR " + DB_TABLE_NEWS + "." + DB_TABLE_NEWS_ATTRIB_TYPE + " = 3" +
				" ORDER BY RANDOM() LIMIT 1";
		Cursor itemCursor = queryRaw(query, null);
		// The first cursor is closed before the variable is reused so it is not left open.
		if (itemCursor == null || itemCursor.getCount() == 0) {
			if (itemCursor != null)
				itemCursor.close();
			query = "SELECT " + DB_TABLE_NEWS + ".*, " +
					DB_TABLE_CATEGORIES + "." + DB_TABLE_CATEGORIES_ATTRIB_NAME + 
					" AS category_name " + " FROM " + DB_TABLE_NEWS + 
					" LEFT JOIN " + DB_TABLE_CATEGORIES +
					" ON " + DB_TABLE_NEWS + "." + DB_TABLE_NEWS_ATTRIB_CATEGORY + 
					" = " + DB_TABLE_CATEGORIES + "._id" +
					" ORDER BY RANDOM() LIMIT 1";
			
			itemCursor = queryRaw(query, null);
		}
		// With LIMIT 1, a count of exactly 1 means a row was found in whichever query ran last.
		if (itemCursor != null && itemCursor.getCount() == 1) {
			itemCursor.moveToPosition(0);
			long id = itemCursor.getLong(0);
			String provider = itemCursor.getString(2);
			String author = itemCursor.getString(3);
			String title = itemCursor.getString(4);
			String link = itemCursor.getString(5);
			long dateLong = itemCursor.getLong(6);
			Date date = new Date(dateLong);
			int type = itemCursor.getInt(7);
			int read = itemCursor.getInt(8);
			long serverId = itemCursor.getLong(9);
			String image = itemCursor.getString(10);
			String description = itemCursor.getString(11);
			String category = itemCursor.getString(12);
			result = new Feed(title, link, author, image, category, provider,
					date, type, read, serverId, id, description);
		}
		if (!itemCursor.isClosed())
			itemCursor.close();
		return result;

	}
	
	/**
	 * Returns the stored news rows that the given feed lists as related, matched through server
	 * ids. The list is never null and is empty when none resolve; link and description are left
	 * empty as in getCategoryFeeds.
	 */
	public ArrayList<Feed> getRelatedFeeds(long feedServerId) {
		ArrayList<Feed> result = null;
		result = new ArrayList<Feed>();
		
		// The query starts from related, so a related server id with no stored news row still
		// yields a row, with every news and category column NULL.
		String query = "SELECT " + DB_TABLE_NEWS + ".*, " +
				DB_TABLE_CATEGORIES + "." + DB_TABLE_CATEGORIES_ATTRIB_NAME + 
				" AS category_name " +
				" FROM " + DB_TABLE_RELATED +
				" LEFT JOIN " + DB_TABLE_NEWS +
				" ON " + DB_TABLE_RELATED + "." + DB_TABLE_RELATED_ATTRIB_RELATED_SERVER_ID +
				" = " + DB_TABLE_NEWS + "." + DB_TABLE_NEWS_ATTRIB_SERVER_ID +
				" LEFT JOIN " + DB_TABLE_CATEGORIES +
				" ON " + DB_TABLE_NEWS + "." + DB_TABLE_NEWS_ATTRIB_CATEGORY +
				" = " + DB_TABLE_CATEGORIES + "._id" +
				" WHERE " + DB_TABLE_RELATED + "." + DB_TABLE_RELATED_ATTRIB_FEED_SERVER_ID +
				" = " + feedServerId;
		Cursor itemCursor = queryRaw(query, null);
		if (itemCursor != null && itemCursor.getCount() > 0) {
			result = new ArrayList<Feed>();
			for (int i = 0; i < itemCursor.getCount(); i++) {
				itemCursor.moveToPosition(i);
				long id = itemCursor.getLong(0);
				String provider = itemCursor.getString(2);
				String author = itemCursor.getString(3);
				String title = itemCursor.getString(4);
				String link = "";
				long dateLong = itemCursor.getLong(6);
				Date date = new Date(dateLong);
				int type = itemCursor.getInt(7);
				int read = itemCursor.getInt(8);
				long serverId = itemCursor.getLong(9);
				String image = itemCursor.getString(10);
				String description = "";
				String category = itemCursor.getString(12);
				// link and description are literals here and never null, so this check in effect
				// drops rows whose related news row or category was not found by the LEFT JOINs;
				// for example, a related id that was never downloaded gives a NULL provider and is
				// skipped.
				if (provider != null && author != null && title != null
						&& link != null && image != null && description != null
						&& category != null) {
					Feed feed = new Feed(title, link, author, image,
							category, provider, date, type, read, serverId, id, description);
					result.add(feed);
				}
			}
		}

		itemCursor.close();
		return result;
	}
	
	/**
	 * Counts related entries for the feed; COUNT(news._id) skips NULLs, so related server ids with
	 * no stored news row are not counted.
	 */
	public int getRelatedInFeed(long feedServerId) {
		int count = 0;
		
		String query = "SELECT COUNT(" + DB_TABLE_NEWS + "._id"
				+ ") AS count " +
				" FROM " + DB_TABLE_RELATED +
				" LEFT JOIN " + DB_TABLE_NEWS +
				" ON " + DB_TABLE_RELATED + "." + DB_TABLE_RELATED_ATTRIB_RELATED_SERVER_ID +
				" = " + DB_TABLE_NEWS + "." + DB_TABLE_NEWS_ATTRIB_SERVER_ID +
				" LEFT JOIN " + DB_TABLE_CATEGORIES +
				" ON " + DB_TABLE_NEWS + "." + DB_TABLE_NEWS_ATTRIB_CATEGORY +
				" = " + DB_TABLE_CATEGORIES + "._id" +
				" WHERE " + DB_TABLE_RELATED + "." + DB_TABLE_RELATED_ATTRIB_FEED_SERVER_ID +
				" = " + feedServerId;
		Cursor itemCursor = queryRaw(query, null);
		if (itemCursor != null && itemCursor.getCount() > 0) {
			itemCursor.moveToFirst();
			count = itemCursor.getInt(0);
		}
		itemCursor.close();
		return count;
	}
	
	/**
	 * Sets read to 1 for the row with this local _id and logs how many rows changed, 0 when the id
	 * is not present.
	 */
	public void readFeed(long feedId) {
		ContentValues cv = new ContentValues();
		cv.put(DB_TABLE_NEWS_ATTRIB_READ, 1);

		int rowsUpdated = update(DB_TABLE_NEWS, cv, "_id = ?",
				new String[] { feedId + "" });
		Log.d("SourceNews", "Feed read: " + rowsUpdated);
	}
	
	/**
	 * Sets read back to 0; an unknown id updates nothing.
	 */
	public void unreadFeed(long feedId) {
		ContentValues cv = new ContentValues();
		cv.put(DB_TABLE_NEWS_ATTRIB_READ, 0);
		
		update(DB_TABLE_NEWS, cv, "_id = ?",
				new String[] { feedId + "" });
	}
	
	/**
	 * Removes every news row of the named category and leaves the category row itself.
	 */
	public void clearCategory(String category) {
		String query = "SELECT _id FROM " + DB_TABLE_CATEGORIES +
						" WHERE " + DB_TABLE_CATEGORIES_ATTRIB_NAME + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(category)) + " ";
		// The id lookup is nested as a scalar subquery. For World the statement becomes DELETE
		// FROM news WHERE category = (SELECT _id FROM categories WHERE name = 'World' ); a missing
		// category makes the subquery NULL, and no row matches.
		query = "DELETE FROM " + DB_TABLE_NEWS + " WHERE " + DB_TABLE_NEWS_ATTRIB_CATEGORY	
						+ " = (" + query + ")";
		Cursor itemCursor = queryRaw(query, null);
        itemCursor.close();
	}
	
	/**
	 * Stores an ad id on the named category; a name with no row updates nothing, and any exception
	 * is swallowed.
	 */
	public void addCategoryAdId(String category, String adId) {
		String where = DB_TABLE_CATEGORIES_ATTRIB_NAME + " = ?";
		String[] args = new String[1];
		args[0] = category;

		try {
			ContentValues cv = new ContentValues();
			cv.put(DB_TABLE_CATEGORIES_ATTRIB_AD_ID, adId);
			update(DB_TABLE_CATEGORIES, cv, where, args);
		} catch (Exception e) {

		}
	}
	
	/**
	 * Returns the category's ad id, or the empty string when no category has that name.
	 */
	public String getCategoryAdId(String category) {
		String result = "";

		String query = "SELECT " + DB_TABLE_CATEGORIES_ATTRIB_AD_ID +
						" FROM " + DB_TABLE_CATEGORIES + 
						" WHERE " + DB_TABLE_CATEGORIES_ATTRIB_NAME +
						" = ?";
		
		Cursor itemCursor = queryRaw(query, new String[]{category});
		if (itemCursor != null && itemCursor.getCount() > 0) {
			itemCursor.moveToFirst();
			result = Utils.getString(itemCursor, DB_TABLE_CATEGORIES_ATTRIB_AD_ID);
		} 
		
		itemCursor.close();
		return result;
	}
	
	/**
	 * Keeps only the news rows whose local _id is in the list and deletes all the others. A null
	 * or empty list deletes nothing.
	 */
	public void deleteDepricatedNews(ArrayList<Long> ids) {
		if (ids != null && ids.size() > 0) {
			String idsString = "";
			// Joins the ids with commas; for ids 4, 7 and 9 the loop builds 4, 7, 9 and the clause
			// becomes _id NOT IN (4, 7, 9).
			for(int i = 0; i < ids.size(); i++) {
				idsString += ids.get(i);
				if (i < ids.size() - 1) {
					idsString += ", ";
				}
			}
			
			String where = "_id NOT IN (" + idsString + ")";
			
			delete(DB_TABLE_NEWS, where, null);
		}
	}
	
	/**
	 * Loads every provider with its linked categories into a table keyed by provider name, so a
	 * later provider row with the same name would replace an earlier one. It runs one extra query
	 * per provider.
	 */
	public Hashtable<String, Provider> getProviders() {
		Hashtable<String, Provider> result = new Hashtable<String, Provider>();
		
		String query = "SELECT * FROM " + DB_TABLE_PROVIDERS;
		Cursor dbProvidersCursor = queryRaw(query, null);
		if (dbProvidersCursor != null && dbProvidersCursor.getCount() > 0) {
			for (int i = 0; i < dbProvidersCursor.getCount(); i++) {
				dbProvidersCursor.moveToPosition(i);
				// Positions 0 and 1 are _id and name, the only two columns of the providers table.
				Long id = dbProvidersCursor.getLong(0);
				String name = dbProvidersCursor.getString(1);
				Provider provider = new Provider(id, name);
				
				// Selecting both tables' columns gives two _id columns, so values are read by
				// unique column names: name, category_order and ad_id from categories, type from
				// the link table.
				query = "SELECT " + DB_TABLE_PROVIDERS_CATEGORIES + ".*, " +
						 DB_TABLE_CATEGORIES + ".*" +
						" FROM " + DB_TABLE_PROVIDERS_CATEGORIES +
						" LEFT JOIN " + DB_TABLE_CATEGORIES +
						" ON " + DB_TABLE_PROVIDERS_CATEGORIES + "." + DB_TABLE_PROVIDERS_CATEGORIES_ATTRIB_CATEGORY +
						" = " + DB_TABLE_CATEGORIES + "._id" +
						" WHERE " + DB_TABLE_PROVIDERS_CATEGORIES + "." + DB_TABLE_PROVIDERS_CATEGORIES_ATTRIB_PROVIDER +
						" =? ";
				Cursor dbProviderCategoriesCursor = queryRaw(query, new String[] {id + ""});
				if (dbProviderCategoriesCursor != null && dbProviderCategoriesCursor.getCount() > 0) {
					for (int c = 0; c < dbProviderCategoriesCursor.getCount(); c++) {
						dbProviderCategoriesCursor.moveToPosition(c);
						String categoryString = Utils.getString(dbProviderCategoriesCursor, DB_TABLE_CATEGORIES_ATTRIB_NAME);
						int type = Utils.getInt(dbProviderCategoriesCursor, DB_TABLE_PROVIDERS_CATEGORIES_ATTRIB_TYPE);
						ProviderCategory providerCategory = new ProviderCategory(categoryString, type);
						
						int order = Utils.getInt(dbProviderCategoriesCursor, DB_TABLE_CATEGORIES_ATTRIB_ORDER);
						String adId = Utils.getString(dbProviderCategoriesCursor, DB_TABLE_CATEGORIES_ATTRIB_AD_ID);
						
						providerCategory.order = order;
						providerCategory.AdId = adId;
						
						provider.addDataBaseCategory(providerCategory);
					}
				}
				dbProviderCategoriesCursor.close();
				
				result.put(name, provider);
			}
		}
		
		dbProvidersCursor.close();
		
		return result;
	}
	
	/**
	 * Same lookup as containsCategory, applied to provider names: returns the provider's _id or
	 * -1, with the name escaped the same way.
	 */
	public long containsProvider(String name) {
		long result = -1;
		Cursor itemCursor = getItem(getTable(DB_TABLE_PROVIDERS), DB_TABLE_PROVIDERS_ATTRIB_NAME + "= " + DatabaseUtils.sqlEscapeString(String.valueOf(name)) + " ");
		if (itemCursor != null && itemCursor.getCount() > 0)  {
			result = Utils.getLong(itemCursor, "_id");
    	}
    	itemCursor.close();
    	return result;
	}
	
	/**
	 * Inserts a provider name; a name already stored is ignored by the table's uniqueness rule.
	 */
	public long addProvider(String provider) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(DB_TABLE_PROVIDERS_ATTRIB_NAME, provider);
		return addItem(getTable(DB_TABLE_PROVIDERS), initialValues);
	}
	
	/**
	 * Returns the named provider with its stored categories and inserts the provider first when it
	 * does not exist, so a call can write to the database.
	 */
	public Provider getProvider(String name){
		String query = "SELECT * FROM " + DB_TABLE_PROVIDERS + " WHERE " + DB_TABLE_PROVIDERS_ATTRIB_NAME + " =?";
		Cursor dbProvidersCursor = queryRaw(query, new String[]{name});
		long id;
		if (dbProvidersCursor != null && dbProvidersCursor.getCount() > 0) {
			dbProvidersCursor.moveToFirst();
			id = Utils.getLong(dbProvidersCursor, "_id");	
			
		}else{
			// The id returned by addProvider is used both for the new Provider and for the
			// category lookup below.
			id = addProvider(name);
		}
		
		Provider provider = new Provider(id, name);
		dbProvidersCursor.close();
		
		// A newly inserted provider has no links yet, so this query returns no rows and the
		// provider comes back with no categories.
		query = "SELECT " + DB_TABLE_PROVIDERS_CATEGORIES + ".*, " +
				 DB_TABLE_CATEGORIES + ".*" +
				" FROM " + DB_TABLE_PROVIDERS_CATEGORIES +
				" LEFT JOIN " + DB_TABLE_CATEGORIES +
				" ON " + DB_TABLE_PROVIDERS_CATEGORIES + "." + DB_TABLE_PROVIDERS_CATEGORIES_ATTRIB_CATEGORY +
				" = " + DB_TABLE_CATEGORIES + "._id" +
				" WHERE " + DB_TABLE_PROVIDERS_CATEGORIES + "." + DB_TABLE_PROVIDERS_CATEGORIES_ATTRIB_PROVIDER +
				" =? ";
		Cursor dbProviderCategoriesCursor = queryRaw(query, new String[] {id + ""});
		if (dbProviderCategoriesCursor != null && dbProviderCategoriesCursor.getCount() > 0) {
			for (int y = 0; y < dbProviderCategoriesCursor.getCount(); y++) {
				dbProviderCategoriesCursor.moveToPosition(y);
				String categoryString = Utils.getString(dbProviderCategoriesCursor, DB_TABLE_CATEGORIES_ATTRIB_NAME);
				int type = Utils.getInt(dbProviderCategoriesCursor, DB_TABLE_PROVIDERS_CATEGORIES_ATTRIB_TYPE);
				ProviderCategory providerCategory = new ProviderCategory(categoryString, type);
				
				int order = Utils.getInt(dbProviderCategoriesCursor, DB_TABLE_CATEGORIES_ATTRIB_ORDER);
				String adId = Utils.getString(dbProviderCategoriesCursor, DB_TABLE_CATEGORIES_ATTRIB_AD_ID);
				providerCategory.order = order;
				providerCategory.AdId = adId;
								
				provider.addDataBaseCategory(providerCategory);
			}
		}
		
		dbProviderCategoriesCursor.close();
		return provider;
	}
	
	/**
	 * Links a provider to a category, creating the category first when its name is unknown; order
	 * and adId only take effect when the category is created here. It returns the result of the
	 * link insert.
	 */
	public long addProviderCategory(long providerId, String category, int type, int order, String adId){
		long categoryId = containsCategory(category);
		if (categoryId == -1) {
			categoryId = addCategory(category, order, adId);
		}
		ContentValues initialValues = new ContentValues();
		initialValues.put(DB_TABLE_PROVIDERS_CATEGORIES_ATTRIB_PROVIDER, providerId);
		initialValues.put(DB_TABLE_PROVIDERS_CATEGORIES_ATTRIB_CATEGORY, categoryId);
		initialValues.put(DB_TABLE_PROVIDERS_CATEGORIES_ATTRIB_TYPE, type);

		return addItem(getTable(DB_TABLE_PROVIDERS_CATEGORIES), initialValues);
	}
	
	/**
	 * Like getProviders, but returns a list in query order and attaches categories through
	 * addCategory instead of addDataBaseCategory.
	 */
	public ArrayList<Provider> getAvailableProviders() {
		ArrayList<Provider> result = new ArrayList<Provider>();
		String query = "SELECT * FROM " + DB_TABLE_PROVIDERS;
		Cursor itemCursor = queryRaw(query, null);
		if (itemCursor != null && itemCursor.getCount() > 0) {
			for (int i = 0; i < itemCursor.getCount(); i++) {
				itemCursor.moveToPosition(i);
				long id = Utils.getLong(itemCursor, "_id");
				String name = Utils.getString(itemCursor, DB_TABLE_PROVIDERS_ATTRIB_NAME);
				
				Provider provider = new Provider(id, name);
				
				String providerCategoriesQuery = "SELECT " + DB_TABLE_PROVIDERS_CATEGORIES + ".*, "
						+ DB_TABLE_CATEGORIES + ".*  FROM "
						+ DB_TABLE_PROVIDERS_CATEGORIES + " LEFT JOIN "
						+ DB_TABLE_CATEGORIES + " ON "
						+ DB_TABLE_PROVIDERS_CATEGORIES + "."
						+ DB_TABLE_PROVIDERS_CATEGORIES_ATTRIB_CATEGORY + " = "
						+ DB_TABLE_CATEGORIES + "._id"
						+ " WHERE " + DB_TABLE_PROVIDERS_CATEGORIES + "."
						+ DB_TABLE_PROVIDERS_CATEGORIES_ATTRIB_PROVIDER + " =? ";
				Cursor prviderCategoriesCursor = queryRaw(
						providerCategoriesQuery, new String[] { id + "" });
				if (prviderCategoriesCursor != null
						&& prviderCategoriesCursor.getCount() > 0) {
					for (int y = 0; y < prviderCategoriesCursor.getCount(); y++) {
						prviderCategoriesCursor.moveToPosition(y);
						String categoryName = Utils.getString(
								prviderCategoriesCursor,
								DB_TABLE_CATEGORIES_ATTRIB_NAME);
						int categoryType = Utils.getInt(
								prviderCategoriesCursor,
								DB_TABLE_PROVIDERS_CATEGORIES_ATTRIB_TYPE);
						ProviderCategory providerCategory = new ProviderCategory(
								categoryName, categoryType);
						
						int order = Utils.getInt(prviderCategoriesCursor , DB_TABLE_CATEGORIES_ATTRIB_ORDER);
						String adId = Utils.getString(prviderCategoriesCursor, DB_TABLE_CATEGORIES_ATTRIB_AD_ID);
						
						providerCategory.order = order;
						providerCategory.AdId = adId;
						
						provider.addCategory(providerCategory);
					}
				}
				prviderCategoriesCursor.close();
				result.add(provider);
			}
		}
		itemCursor.close();
		
		return result;
	}
	
	/**
	 * Returns all category names sorted by category_order, lowest first, as set by
	 * setCategoryOrdered; the list is empty, not null, when there are none.
	 */
	public ArrayList<String> getAvailableCategories() {
		ArrayList<String> result = new ArrayList<String>();
		
		String query = "SELECT * FROM " + DB_TABLE_CATEGORIES + " ORDER BY " + DB_TABLE_CATEGORIES_ATTRIB_ORDER + " ASC";
		Cursor itemCursor = queryRaw(query, null);
		if (itemCursor != null && itemCursor.getCount() > 0) {
			for (int i = 0; i < itemCursor.getCount(); i++) {
				itemCursor.moveToPosition(i);
				String category = Utils.getString(itemCursor, DB_TABLE_CATEGORIES_ATTRIB_NAME);
				result.add(category);
			}
		}
		itemCursor.close();
		
		return result;
	}
	
	/**
	 * True only when the providers table holds at least one row.
	 */
	public boolean hasProviders() {
		boolean result = false;
		
		String query = "SELECT COUNT(_id) FROM " + DB_TABLE_PROVIDERS;
		Cursor itemCursor = queryRaw(query, null);
		if (itemCursor != null && itemCursor.getCount() > 0) {
			itemCursor.moveToFirst();
			int count = itemCursor.getInt(0);
			if (count > 0)
				result = true;
			else result = false;
		}
		itemCursor.close();
		
		return result;
	}
	
	/**
	 * Empties news and related in one transaction. Deleting a table's row from sqlite_sequence
	 * resets the counter SQLite keeps for AUTOINCREMENT keys, so new ids start again from 1. An
	 * SQLException is logged and the transaction ends without being marked successful, so all four
	 * statements roll back together.
	 */
	public void deleteNewsTables(){
		SQLiteDatabase db = getDatabase();
		db.beginTransaction();
		try{
			executeSQL("delete from "+DB_TABLE_NEWS);
			executeSQL("delete from sqlite_sequence where name='"+ DB_TABLE_NEWS+"'");
			
			executeSQL("delete from "+DB_TABLE_RELATED);
			executeSQL("delete from sqlite_sequence where name='"+ DB_TABLE_RELATED+"'");
			db.setTransactionSuccessful();
		}catch (SQLException e) {
			Log.d("deleteAllNews",e.toString());
		}finally{
			db.endTransaction();
		}	
	}
	
	/**
	 * Empties providers, categories and their link table together under the same transaction and
	 * counter-reset rules as deleteNewsTables. Any news rows are left pointing at category ids
	 * that no longer exist.
	 */
	public void deleteProvidersAndCategoryTables(){
		SQLiteDatabase db = getDatabase();
		db.beginTransaction();
		try{
			executeSQL("delete from "+DB_TABLE_PROVIDERS);
			executeSQL("delete from sqlite_sequence where name='"+ DB_TABLE_PROVIDERS+"'");
			
			executeSQL("delete from "+DB_TABLE_CATEGORIES);
			executeSQL("delete from sqlite_sequence where name='"+ DB_TABLE_CATEGORIES+"'");
			
			executeSQL("delete from "+DB_TABLE_PROVIDERS_CATEGORIES);
			executeSQL("delete from sqlite_sequence where name='"+ DB_TABLE_PROVIDERS_CATEGORIES+"'");
			db.setTransactionSuccessful();
		}catch (SQLException e) {
			Log.d("deleteAllNews",e.toString());
		}finally{
			db.endTransaction();
		}	
	}
	
	/**
	 * Writes all providers and their categories as one transaction; an exception propagates after
	 * the finally block rolls everything back.
	 */
	public void addProviderData(Hashtable<String, Provider> providersTable) {
		SQLiteDatabase db = getDatabase();
		db.beginTransaction();
		try {
			addProviders(providersTable, db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Stores feeds, their related pairs and category ad ids in one transaction. Categories must
	 * already exist, from addProviderData, or the feeds are stored with category -1 and the ad-id
	 * updates find no rows.
	 */
	public void addNewsData(Hashtable<String, Hashtable<Long, Feed>> categoryFeedsTable,
			Hashtable<String, String> categoryAdIds) {
		SQLiteDatabase db = getDatabase();
		db.beginTransaction();
		try {
			addFeeds(categoryFeedsTable, db);
			addCategoriesAdIds(categoryAdIds, db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * For each provider it inserts the name, then links each of the provider's categories,
	 * creating missing categories through addProviderCategory. Iteration follows Hashtable key
	 * order, which is unspecified.
	 */
	private void addProviders(Hashtable<String, Provider> providersTable, SQLiteDatabase db){
		if(providersTable != null && db != null){
			Set<String> providersKeys = providersTable.keySet();
			Iterator<String> providersIterator = providersKeys.iterator();
			while(providersIterator.hasNext()){
				String providerName = providersIterator.next();
				Provider provider = providersTable.get(providerName);
				
				ContentValues initialValues;
				long providerId;
				
				initialValues = new ContentValues();
				initialValues.put(DB_TABLE_PROVIDERS_ATTRIB_NAME, providerName);
				// The id returned by insert is passed straight on as the provider id of every link
				// row below.
				providerId = db.insert(DB_TABLE_PROVIDERS, null, initialValues);
				
				Hashtable<String, ProviderCategory> providerCategoriesTable = provider.getCategoriesTable();
				Set<String> providerCategoriesKeys = providerCategoriesTable.keySet();
				Iterator<String> providerCategoriesIterator = providerCategoriesKeys.iterator();
				while (providerCategoriesIterator.hasNext()) {
					String providerCategoryName = providerCategoriesIterator.next();
					ProviderCategory providerCategory = providerCategoriesTable.get(providerCategoryName);
					addProviderCategory(providerId, providerCategoryName, providerCategory.type, providerCategory.order,providerCategory.AdId);
				}
			}
		}
	}
	
	/**
	 * Walks category name, then server id, then the feed's related ids. The category id is looked
	 * up once per category, not per feed.
	 */
	private void addFeeds(Hashtable<String, Hashtable<Long, Feed>> categoryFeeds, SQLiteDatabase db){
		Set<String> categoryFeedsKeys = categoryFeeds.keySet();
		Iterator<String> categoryFeedsIterator = categoryFeedsKeys.iterator();
		while (categoryFeedsIterator.hasNext()) {
			String category = categoryFeedsIterator.next();
			long categoryId = containsCategory(category);
			Hashtable<Long, Feed> feedsTable = categoryFeeds.get(category);
			Set<Long> feedsTableKeys = feedsTable.keySet();
			Iterator<Long> feedsTableIterator = feedsTableKeys.iterator();
			while (feedsTableIterator.hasNext()) {
				Long serverId = feedsTableIterator.next();
				Feed feed = feedsTable.get(serverId);
				// A feed whose server id is already stored is ignored by the table constraint, but
				// its related pairs are still inserted below, because related has no uniqueness
				// rule; feed.relatedIds must be non-null.
				addFeed(feed, categoryId);
				for (Long relatedId : feed.relatedIds) {
					addFeedRelated(feed.serverId, relatedId);				
				}
			}
		}
	}
	
	/**
	 * Applies each category's ad id through addCategoryAdId, which updates by name and swallows
	 * errors.
	 */
	private void addCategoriesAdIds (Hashtable<String, String> categoryAdIds, SQLiteDatabase db) {
		Set<String> categoryAdIdsKeys = categoryAdIds.keySet();
		Iterator<String> categoryAdIdsIterator = categoryAdIdsKeys.iterator();
		while (categoryAdIdsIterator.hasNext()) {
			String category = categoryAdIdsIterator.next();
			String adId = categoryAdIds.get(category);
			addCategoryAdId(category, adId);
		}
	}
	
	/**
	 * Returns one random news row of the category that has a non-empty, non-NULL image, or null
	 * when none qualifies. The category name comes from the argument, since only news columns are
	 * selected.
	 */
	public Feed getRandomImageFromCategory(String category) {
		Feed result = null;
		
		String query = "SELECT " + DB_TABLE_NEWS + ".* " +
				" FROM " + DB_TABLE_NEWS + 
				" LEFT JOIN " + DB_TABLE_CATEGORIES +
				" ON " + DB_TABLE_NEWS + "." + DB_TABLE_NEWS_ATTRIB_CATEGORY + 
				" = " + DB_TABLE_CATEGORIES + "._id" +
				" WHERE " + DB_TABLE_CATEGORIES + "." + DB_TABLE_CATEGORIES_ATTRIB_NAME + " = ? " +
				" AND " + DB_TABLE_NEWS + "." + DB_TABLE_NEWS_ATTRIB_IMAGE + " <> ? " +
				" AND " + DB_TABLE_NEWS + "." + DB_TABLE_NEWS_ATTRIB_IMAGE + " IS NOT NULL " +
				" ORDER BY RANDOM() LIMIT 1";
		// The second placeholder is bound to the empty string, so the image <> ? test removes rows
		// with an empty image, while IS NOT NULL removes rows with no image.
		Cursor itemCursor = queryRaw(query, new String[] {category, ""});
		if (itemCursor != null && itemCursor.getCount() > 0) {
			itemCursor.moveToFirst();
			long id = itemCursor.getLong(0);
			String provider = itemCursor.getString(2);
			String author = itemCursor.getString(3);
			String title = itemCursor.getString(4);
			String link = itemCursor.getString(5);
			long dateLong = itemCursor.getLong(6);
			Date date = new Date(dateLong);
			int type = itemCursor.getInt(7);
			int read = itemCursor.getInt(8);
			long serverId = itemCursor.getLong(9);
			String image = itemCursor.getString(10);
			String description = itemCursor.getString(11);
			result = new Feed(title, link, author, image, category, provider,
					date, type, read, serverId, id, description);
		}
		if (!itemCursor.isClosed())
			itemCursor.close();
		return result;
	}
	
	/**
	 * Rewrites category_order from the list position inside one transaction. For World then
	 * Sports, World gets 0 and Sports gets 1. Names that are not stored update nothing, and stored
	 * categories missing from the list keep their old order.
	 */
	public void setCategoryOrdered(ArrayList<String> categories)
	{
		SQLiteDatabase db = getDatabase();
		db.beginTransaction();
		try {
			int i = 0;
			for (String category : categories) 
			{
				ContentValues cv = new ContentValues();
				cv.put(DB_TABLE_CATEGORIES_ATTRIB_ORDER,i );		
				update(DB_TABLE_CATEGORIES, cv, DB_TABLE_CATEGORIES_ATTRIB_NAME + " = ?",new String[] { category});	
				i++;
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Inserts every Weather in the list as one transaction; it does not clear earlier rows.
	 */
	public void addWeatherData(ArrayList<Weather> weather) {
		SQLiteDatabase db = getDatabase();
		db.beginTransaction();
		try {
			addWeather(weather, db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Each Weather is flattened into one row. Temperatures and wind are stored already converted
	 * for w.unit, and the other fields come straight from the Values map by key.
	 */
	private void addWeather(ArrayList<Weather> weather, SQLiteDatabase db){
		for (Weather w : weather) {	
			ContentValues initialValues = new ContentValues();

			initialValues.put(DB_TABLE_WEATHER_CURRENT, w.current);
			initialValues.put(DB_TABLE_WEATHER_CONDITION, w.Values.get("weatherDesc"));
			initialValues.put(DB_TABLE_WEATHER_TEMP_CURRENT, w.getTemp(Weather.Temp.current, w.unit));
			initialValues.put(DB_TABLE_WEATHER_TEMP_LOW, w.getTemp(Weather.Temp.low, w.unit));
			initialValues.put(DB_TABLE_WEATHER_TEMP_HIGH, w.getTemp(Weather.Temp.high, w.unit));
			initialValues.put(DB_TABLE_WEATHER_HUMIDITY, w.Values.get("humidity"));
			initialValues.put(DB_TABLE_WEATHER_ICON, w.Values.get("weatherIconUrl"));
			initialValues.put(DB_TABLE_WEATHER_WIND_CONDITION, w.getWind(w.unit));
			initialValues.put(DB_TABLE_WEATHER_WIND_DIRECTION, w.Values.get("winddir16Point"));
			initialValues.put(DB_TABLE_WEATHER_DAY, w.Values.get("date"));
			initialValues.put(DB_TABLE_WEATHER_UNIT, w.unit);
			
			long id = addItem(getTable(DB_TABLE_WEATHER), initialValues);
			Log.d("weather db", "weather id: " + id);
		}
	}
	
	/**
	 * Clears the weather rows and resets their id counter in one transaction; an SQLException is
	 * logged and the deletion is rolled back.
	 */
	public void deleteWeather() {
		SQLiteDatabase db = getDatabase();
		db.beginTransaction();
		try{
			executeSQL("delete from "+DB_TABLE_WEATHER);
			executeSQL("delete from sqlite_sequence where name='"+ DB_TABLE_WEATHER+"'");
			db.setTransactionSuccessful();
		}catch (SQLException e) {
			Log.d("deleteWeather",e.toString());
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * Rebuilds Weather objects by column position and writes each value back into Values under the
	 * keys addWeather read. Temperature and wind keys are chosen by unit: Imperial, compared
	 * without case, selects the F and Miles keys, and any other unit selects the C and Kmph keys.
	 */
	public ArrayList<Weather> getWeather() {
		ArrayList<Weather> result = new ArrayList<Weather>();
		String query = "SELECT " + DB_TABLE_WEATHER + ".* " +
						" FROM " + DB_TABLE_WEATHER;
		Cursor itemCursor = queryRaw(query, null);
		if (itemCursor != null && itemCursor.getCount() > 0) {
			for (int i = 0; i < itemCursor.getCount(); i++) {
				itemCursor.moveToPosition(i);
				// The current flag is read as a short and treated as true only when it equals 1.
				boolean current = (itemCursor.getShort(1) == 1) ? true
						: false;
				Weather weather = new Weather(current);
				// The unit is read first because the temperature and wind keys below depend on it.
				String unit = itemCursor.getString(11);
				weather.unit = unit;
				weather.Values.put("weatherDesc",
						itemCursor.getString(2));
				String temp_current = itemCursor.getString(3);
				String temp_low = itemCursor.getString(4);
				String temp_high = itemCursor.getString(5);

				// Optional temperatures are put only when present; for unit imperial and a stored
				// temp_current of 75, Values gets temp_F set to 75.
				if (temp_current != null) {
					weather.Values
							.put(unit.equalsIgnoreCase("Imperial") ? "temp_F"
									: "temp_C", temp_current);
				}
				if (temp_low != null) {
					weather.Values
							.put(unit.equalsIgnoreCase("Imperial") ? "tempMinF"
									: "tempMinC", temp_low);
				}

				if (temp_high != null) {
					weather.Values
							.put(unit.equalsIgnoreCase("Imperial") ? "tempMaxF"
									: "tempMaxC", temp_high);
				}

				String humidity = itemCursor.getString(6);
				if (humidity != null) {
					weather.Values.put("humidity", humidity);
				}

				weather.Values.put("weatherIconUrl",
						itemCursor.getString(7));
				// Wind speed is put without a null check, so a NULL wind column becomes a null
				// value under the chosen key.
				weather.Values
						.put(unit.equalsIgnoreCase("Imperial") ? "windspeedMiles"
								: "windspeedKmph", itemCursor
								.getString(8));

				String windDir = itemCursor.getString(9);
				if (windDir != null) {
					weather.Values.put("winddir16Point", windDir);
				}

				String date = itemCursor.getString(10);
				if (date != null) {
					weather.Values.put("date", date);
				}
				result.add(weather);
			}
		}
		itemCursor.close();
		return result;
	}
}
