/*
 * Builds a fresh set of news feeds and providers and writes it to the database through
 * SourceNewsDbAdapter. createDataset loads the stored providers and feeds into the "original"
 * maps. addFeed and addProvider then fill the "result" maps, taking the read flag and the provider
 * data from the originals where they match. The commit methods replace the database tables with
 * the result maps and then drop those maps. Most read queries go straight to the database rather
 * than to these maps.
 */
package com.quaretix.sourcenews.data;

import android.content.Context;
import android.database.Cursor;

import com.quaretix.sourcenews.feedlist.Feed;
import com.quaretix.sourcenews.feedlist.ListItem;
import com.quaretix.sourcenews.views.content.fragments.CategoryFragentActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class NewsDataSet {
	private SourceNewsDbAdapter m_database;
	
	/**
	 * Keyed by category name and then by server id; filled from the database by readDatabaseNews.
	 */
	private Hashtable<String, Hashtable<Long, Feed>> m_originalFeeds;
	private Hashtable<String, Provider> m_originalProviders;
	
	/**
	 * Built by addFeed and restoreOldFeeds and written out by commitNewsChanges, which sets it to
	 * null afterwards.
	 */
	private Hashtable<String, Hashtable<Long, Feed>> m_resultFeeds;	
	private Hashtable<String, Provider> m_resultProviders;
	/**
	 * Buffered weather entries waiting for commitWeatherData, which sets this to null.
	 */
	private ArrayList<Weather> m_weather;

	private int m_advertismentsMax = 5;
	
	private boolean m_versionMatching = true;
	/**
	 * Category to ad id, passed to addNewsData on a news commit.
	 */
	private Hashtable<String, String> m_categoriesAdIds;
	
	
	private ArrayList<Long> m_feedIdInCurrentCategory;
	
	public NewsDataSet( Context context ) {
		m_database = new SourceNewsDbAdapter(context);
		m_weather = new ArrayList<Weather>();
		
		m_originalFeeds = new Hashtable<String, Hashtable<Long, Feed>>();
		m_originalProviders = new Hashtable<String, Provider>();
		
		m_resultFeeds = new Hashtable<String, Hashtable<Long, Feed>>();
		m_resultProviders= new Hashtable<String, Provider>();
		m_categoriesAdIds = new Hashtable<String, String>();
	}
	
	public void setAdvertismentMax( int value ) {
		m_advertismentsMax = value;
	}
	
	public int getAdvertismentMax() {
		return m_advertismentsMax;
	}
	
	/**
	 * Clears both the original and the result maps before reloading, so anything not yet committed
	 * is discarded.
	 */
	public void createDataset() {
		m_originalFeeds = new Hashtable<String, Hashtable<Long, Feed>>();
		m_originalProviders = new Hashtable<String, Provider>();
		
		m_resultFeeds = new Hashtable<String, Hashtable<Long, Feed>>();
		m_resultProviders= new Hashtable<String, Provider>();
		
		m_categoriesAdIds = new Hashtable<String, String>();
		
		readProviders();
		readDatabaseNews();
	}
	
	private void readProviders() {
		m_originalProviders = m_database.getProviders();
	}
	
	private void readDatabaseNews() {
		Cursor allNewsCursor = m_database.getAllNews();
		
		// When the cursor is null or has no columns, the original feeds stay empty, and the cursor
		// is still closed below.
		if ( allNewsCursor != null && allNewsCursor.getColumnCount() > 0 ) {

			for ( int i = 0; i < allNewsCursor.getCount(); i++ ) {
				try {
					allNewsCursor.moveToPosition(i);
					
					// Columns are read by fixed position, so these indices must match the query
					// order in getAllNews; column 1 is not read.
					long id = allNewsCursor.getLong(0);
					String provider = allNewsCursor.getString(2);
					String author = allNewsCursor.getString(3);
					String title = allNewsCursor.getString(4);
					String link = allNewsCursor.getString(5);
					long timestamp = allNewsCursor.getLong(6);
					Date date = new Date(timestamp);
					int type = allNewsCursor.getInt(7);
					int read = allNewsCursor.getInt(8);				
					long serverId = allNewsCursor.getLong(9);			
					String image = allNewsCursor.getString(10);
					String description = allNewsCursor.getString(11);
					String categoryName = allNewsCursor.getString(12);
					
					Feed feed = new Feed( title, link, author, image, categoryName, provider, date, type, read, serverId, id ,description );
					// Rows with no category are dropped. Within a category a later row with the
					// same serverId replaces an earlier one.
					if ( categoryName != null ){
						Hashtable<Long, Feed> categoryTable = m_originalFeeds.get(categoryName);
						if ( categoryTable == null ){
							categoryTable = new Hashtable<Long, Feed>();
							m_originalFeeds.put(categoryName, categoryTable);
						}
						
						categoryTable.put( serverId, feed) ;
					}
				}catch(Exception e ){
					
				}
			}
		}
		if ( allNewsCursor != null ) {
			allNewsCursor.close();
		}
	}
	
	/**
	 * Stores the feed in the result table under its serverId, replacing any feed already there
	 * with that id.
	 */
	public void addFeed( String category, Feed feed )
	{
		Hashtable<Long, Feed> categoryTable = m_resultFeeds.get(category);
		if ( categoryTable == null ){
			categoryTable = new Hashtable<Long, Feed>();
			m_resultFeeds.put(category, categoryTable);
		}
		
		//If we aready have the feed in the db, load the read vlue
		Hashtable<Long, Feed> dbCategoryTable = m_originalFeeds.get(category);
		if ( dbCategoryTable != null ) {
			Feed dbFeed = dbCategoryTable.get(feed.serverId);
			if ( dbFeed != null ) {
				feed.read = dbFeed.read;
				// Removing the matched feed from the original table means restoreOldFeeds later
				// brings back only the stored feeds that were not re-added.
				dbCategoryTable.remove(feed.serverId);
			}
		
			categoryTable.put(feed.serverId, feed) ;
		}else {
			categoryTable.put(feed.serverId, feed) ;
		}
	}
	
	public Feed getFeed( long id )
	{
		return m_database.getFeed(id);
	}
	
	public ArrayList<Feed> getRelatedFeeds( long feedServerId )
	{
		return m_database.getRelatedFeeds( feedServerId );
	}
	
	public int getRelatedInFeed( long feedServerId ) {
		return m_database.getRelatedInFeed( feedServerId );
	}
	
	public void readFeed( long feedId )
	{
		m_database.readFeed(feedId);
	}
	
	public void unreadFeed (long feedId )
	{
		m_database.unreadFeed(feedId);
	}
	
	public void addCategoryAdIs( String category, String id ) {
		m_categoriesAdIds.put(category, id);
	}
	
	public String getAdIdForCategory( String category ) {
		return m_database.getCategoryAdId( category );
	}
	
	public ArrayList<ListItem> getCategoryFeeds( String category, CategoryFragentActivity.FeedAdapter.SortBy sortBy, CategoryFragentActivity.FeedAdapter.ViewFilter viewFilter )
	{
		ArrayList<ListItem> categoryFeeds = m_database.getCategoryFeeds(category, sortBy, viewFilter);
		return categoryFeeds;
	}
	
	public ArrayList<String> getCategoryProviders( String category )
	{
		ArrayList<String> providers = m_database.getCategoryProviders( category );
		
		return providers;
	}
	
	public Provider getProvider( String name )
	{
		return m_resultProviders.get(name);
	}
	
	/**
	 * If the database has no category list, builds one from the stored providers' categories,
	 * deduplicated in the order the Hashtable enumerates them.
	 */
	public ArrayList<String> getAvailableCategories() {
		
		ArrayList<String> availableCategories = m_database.getAvailableCategories();
		
		if ( availableCategories == null || availableCategories.size() == 0 ) {
		
			availableCategories = new ArrayList<String>();
			
			Enumeration<Provider> e = m_originalProviders.elements();
			while (e.hasMoreElements()){
				Provider prov = e.nextElement();
				if ( prov != null ){
					ArrayList<String> providerCategories = prov.getCategories();
					for ( String category : providerCategories )
					{
						if ( !availableCategories.contains(category) ) {
							availableCategories.add(category);
						}
					}
				}
			}
			return availableCategories;
		}else{
			return availableCategories;
		}
	}
	
	public ArrayList<Provider> getAvailableProviders() {
		return m_database.getAvailableProviders();
	}
	
	public boolean hasProviders()
	{
		return m_database.hasProviders();
	}
	
	public Feed getRandomFeed()
	{
		return m_database.getRandomFeed();
	}
	
	public Feed getRandomImageFromCategory( String category ) {
		return m_database.getRandomImageFromCategory( category );
	}
	
	/**
	 * Returns the result provider if one exists. Otherwise it reuses the stored one, keeping its
	 * id and categories, or creates one with id 0. A commit that dropped the result map leaves a
	 * fresh one started here.
	 */
	public Provider addProvider( String name ) {
		if ( m_resultProviders == null )
			m_resultProviders = new Hashtable<String, Provider>();
		Provider provider = m_resultProviders.get(name);
		if ( provider == null ) {
			//if it is null, reuse the one from m_originalProviders if there is one
			provider = m_originalProviders.get(name);
			if ( provider == null ) {
				provider = new Provider( 0, name );
			}

			m_resultProviders.put(name, provider);
		}
		return provider;
	}
	
	/**
	 * Goes into the in-memory buffer only; getWeather reads from the database, so nothing added
	 * here shows there until commitWeatherData. After a commit the buffer is null until
	 * clearWeather creates a new one.
	 */
	public void addWeather( Weather weather ) {
		m_weather.add(weather);
	}
	
	public ArrayList<Weather> getWeather() {
		return m_database.getWeather();
	}

	public void clearWeather() {
		m_weather = new ArrayList<Weather>();
	}
	
	/**
	 * Always deletes the stored weather, even when the buffer is null and nothing new is written.
	 */
	public synchronized void commitWeatherData() {
		m_database.deleteWeather();
		
		if ( m_weather != null ) {
			m_database.addWeatherData( m_weather );
			m_weather.clear();
			m_weather = null;
		}
	}

	
	public void doneAddingFeeds( String category, Context context )
	{
	}
	
	public void deleteDepricatedFeeds() {
		m_database.deleteDepricatedNews( m_feedIdInCurrentCategory );
		m_feedIdInCurrentCategory = null;
	}
	
	/**
	 * Gives the hash code, as a decimal string, of every non-empty image string in the result
	 * feeds.
	 */
	public ArrayList<String> getCurrentImages()
	{
		ArrayList<String> images = new ArrayList<String>();
		Enumeration<Hashtable<Long, Feed>> en = m_resultFeeds.elements();
		while ( en.hasMoreElements() )
		{
			Hashtable<Long, Feed> categoryTable = en.nextElement();
			Enumeration<Feed> en1 = categoryTable.elements();
			while ( en1.hasMoreElements() )
			{
				Feed feed = en1.nextElement();
				if ( feed.image.length() > 0 )
					images.add(String.valueOf(feed.image.hashCode()));
			}
		}
				
		return images;
	}
	
	
	public boolean isVersionMatching() { return m_versionMatching; }
	public void setVersionMatching( boolean matching ) {
		m_versionMatching = matching;
	}
	
	/**
	 * With deleteCache the result providers become null, and getProvider fails until createDataset
	 * or addProvider runs.
	 */
	public synchronized void commitProviderChanges( boolean deleteCache ) {
		m_database.deleteProvidersAndCategoryTables();
		
		m_database.addProviderData( m_resultProviders );
		
		if ( deleteCache ) {
			m_resultProviders.clear();
			m_resultProviders = null;
		}
	}
	
	/**
	 * Also drops the result providers, so commitProviderChanges has to run before this if those
	 * providers are to be saved. When the result feeds are already null, nothing is deleted or
	 * written.
	 */
	public synchronized void commitNewsChanges() {
		if ( m_resultFeeds != null ) {
			m_database.deleteNewsTables();
			
			m_database.addNewsData(m_resultFeeds, m_categoriesAdIds);
			
			if ( m_resultProviders != null ) {
				m_resultProviders.clear();
				m_resultProviders = null;
			}
			m_resultFeeds.clear();
			m_resultFeeds = null;
		}
	}
	
	/**
	 * Walks only the categories loaded by createDataset.
	 */
	public void restoreAllOldFeeds() {
		for ( String category : m_originalFeeds.keySet() ) {
			restoreOldFeeds( category );
		}
	}
	
	//this will take all the saved in the db feeds and will load them into the result list
	public void restoreOldFeeds( String category ) {
		// Puts in the stored table object itself, not a copy, and replaces any result table
		// already under that category.
		if ( category != null ) {
			if ( m_resultFeeds == null ) {
				m_resultFeeds = new Hashtable<String, Hashtable<Long, Feed>>();
			}
			Hashtable<Long, Feed> oldCategoryFeeds = m_originalFeeds.get(category);
			if ( oldCategoryFeeds != null ) {
				m_resultFeeds.put(category, oldCategoryFeeds);
			}
		}
	}
	
	public void restoreOldProviders() {
		// Both fields then refer to one map, so commitProviderChanges(true) clearing it also
		// empties the original providers.
		m_resultProviders = m_originalProviders;
	}
	
	/**
	 * Passes straight to the database adapter; nothing in this object changes.
	 */
	public void setCategoryOrdered( ArrayList<String> orderedCategories ) {
		m_database.setCategoryOrdered(orderedCategories);
	}
	

}
