/*
 * Keeps one category's name with an ordered list of provider names that holds no duplicates.
 * addProvider and removeProvider edit that list, getProviders hands out the same list object
 * rather than a copy, and getProvidersStr flattens it to a single pipe-separated string.
 */
package com.quaretix.sourcenews.data;

import java.util.ArrayList;

public class CategoryPreference {
	
	protected String m_category;
	/**
	 * Insertion order is kept, and getProvidersStr relies on it for its output order.
	 */
	protected ArrayList<String> m_providers;
	
	public CategoryPreference(String category)
	{
		m_category = category;
		m_providers = new ArrayList<String>();
	}

	public String getName()
	{
		return m_category;
	}
	
	public void addProvider( String provider )
	{
		// A linear scan with compareTo, which returns 0 only for equal strings, so a name already
		// present is not added twice.
		boolean providerInList = false;
		
		for (int i = 0; i < m_providers.size() && !providerInList; i++){
			if ( m_providers.get(i).compareTo(provider) == 0 ){
				providerInList = true;
			}
		}
		
		if ( !providerInList ){
			m_providers.add(provider);
		}
	}
	
	public ArrayList<String> getProviders()
	{
		return m_providers;
	}
	
	public void removeProvider( String provider )
	{
		for (int i = 0; i < m_providers.size(); i++){
			if ( m_providers.get(i).compareTo(provider) == 0 ){
				m_providers.remove(provider);
			}
		}
	}
	
	public void removeAllProviders()
	{
		m_providers.clear();
	}
	
	public boolean hasProviders()
	{
		return m_providers.size() > 0;
	}
	
	/**
	 * Joins with "|" and drops the trailing separator; ["a","b"] gives "a|" then "a|b|", trimmed
	 * to "a|b", and an empty list gives "".
	 */
	public String getProvidersStr()
	{
		String providers = "";
		
		for ( String provStr : m_providers )
		{
			providers += provStr + "|";
		}
		if (providers.length() > 0 ) providers = providers.substring(0, providers.length()-1);
		return providers;
	}
	
	public boolean hasProvider( String name ) {
		return m_providers.contains(name);
	}
}
