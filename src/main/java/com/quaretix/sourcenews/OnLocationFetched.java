/*
 * Callback that receives the location string once it has been fetched.
 */
package com.quaretix.sourcenews;

public abstract class OnLocationFetched {

	public abstract void locationFetched(String location);
	
}
