/*
 * Holds one category as a provider offers it: its name, a type from the constants below, an ad id
 * and a display order.
 */
package com.quaretix.sourcenews.data;

public class ProviderCategory {
	
	public static final int CATEGORY_NORMAL = 0;
	public static final int CATEGORY_POPULAR = 1;
	public static final int CATEGORY_FEATURED = 2;
	public static final int CATEGORY_FEATURED_POPULAR = 3;
	
	public String name;
	public int type;
	public String AdId;
	/**
	 * Starts at 0; Provider.addCategory copies the stored order over it when a database category
	 * with the same name exists.
	 */
	public int order;
	
	public ProviderCategory(String categoryName, int type) {
		name = categoryName;
		this.type = type;
		order = 0;
		AdId = "";
	}
}
