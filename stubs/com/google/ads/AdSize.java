// Stand-in for the ad service's AdSize (com.google.ads.AdSize): the banner sizes the app asks for.
package com.google.ads;

public enum AdSize {
	BANNER,
	SMART_BANNER
}
