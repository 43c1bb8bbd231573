// Stand-in for the ad service's Ad interface (com.google.ads.Ad): something that can show an ad.
package com.google.ads;

public interface Ad {
}
