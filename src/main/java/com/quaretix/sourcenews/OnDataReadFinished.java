/*
 * Callback for finished data reads; on error it does nothing unless overridden.
 */
package com.quaretix.sourcenews;

public abstract class OnDataReadFinished {

	public abstract void dataFetched();
	public void dataFetchingError(){};
	
}
