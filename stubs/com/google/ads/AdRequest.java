// Stand-in for the ad service's AdRequest (com.google.ads.AdRequest): a request for an ad, carrying nothing.
package com.google.ads;

public class AdRequest {

	/**
	 * Why an ad was not received.
	 */
	public enum ErrorCode {
		NO_FILL
	}
}
