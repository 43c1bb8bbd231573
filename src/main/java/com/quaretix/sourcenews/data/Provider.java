package com.quaretix.sourcenews.data;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class Provider {

	protected long mId;
	protected String mName;
	protected Hashtable<String, ProviderCategory> mCategories;
	protected Hashtable<String, ProviderCategory> mDataBaseCategories;

	public Provider( long id, String name ){
		mId = id;
		mName = name;
		mCategories = new Hashtable<String, ProviderCategory>();
		mDataBaseCategories = new Hashtable<String, ProviderCategory>();
	}
	
	/** We use this to store the data pulled from the db, then use that info
	 *  when we are processing teh real categories from teh feed
	 */
	public void addDataBaseCategory( ProviderCategory category )
	{
		mDataBaseCategories.put( category.name, category );
	}
	
	/**
	 * Call addDataBaseCategory first so the stored order is kept; names must match exactly.
	 */
	public void addCategory( ProviderCategory category )
	{
		//first we check in the db categories if we have one, if yes then 
		//we assign it the same "order" as it was
		ProviderCategory oldCategory = mDataBaseCategories.get(category.name);
		if ( oldCategory != null ) {
			category.order = oldCategory.order;
		}
		
		mCategories.put(category.name, category);
	}
	
	public String getName()
	{
		return mName;
	}
	
	public long getId()
	{
		return mId;
	}
	
	/**
	 * Matches names ignoring case, unlike getCategoryStatus.
	 */
	public boolean hasCategory( String category )
	{
		boolean categoryFound = false;
		
		Enumeration<ProviderCategory> e = mCategories.elements();
		while ( e.hasMoreElements() && !categoryFound )
		{
			ProviderCategory prov = e.nextElement();
			categoryFound = prov.name.equalsIgnoreCase(category);
		}
		
		return categoryFound;
	}
	
	public ArrayList<String> getCategories()
	{
		return new ArrayList<String>(mCategories.keySet());
	}
	
	/**
	 * The name must be an exact key; for an unknown name provCat is null and reading type throws.
	 */
	public int getCategoryStatus( String category )
	{
		ProviderCategory provCat = mCategories.get(category);
		return provCat.type;
	}
	
	/**
	 * Returns the live table, not a copy as getCategories does.
	 */
	public Hashtable<String, ProviderCategory> getCategoriesTable()
	{
		return mCategories;
	}
	
}
