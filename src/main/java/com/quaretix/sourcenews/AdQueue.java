/*
 * Loads ads into queued AdViews one at a time. Nothing is requested until startRequests sets
 * mCanRequest, and mRequestingAd keeps a single load in flight. When a load succeeds or fails, its
 * listener clears that flag, removes the view from the head of the queue and starts the next load.
 */
package com.quaretix.sourcenews;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;

/**
 * Class for non-blocking ad display.
 * Queued AdViews load their ads one at a time, in the order they were added.
 */
public class AdQueue {

	ArrayList<AdView> mQueue = new ArrayList<AdView>();
	AdRequest mAdRequest = new AdRequest();
	boolean mRequestingAd = false;
	boolean mCanRequest = false;
	
	public void addAdView(AdView adView){
		// A view that is already queued is not added twice, but the call still tries to start a
		// request.
		if(!mQueue.contains(adView)){
			mQueue.add(adView);
		}
		requestAd();
	}
	
	private void requestAd(){

		if(mCanRequest && !mRequestingAd && mQueue.size() > 0){
			mRequestingAd = true;
			final AdView adView = mQueue.get(0);
			adView.setAdListener(new AdListener() {

				@Override
				public void onReceiveAd(Ad arg0) {
					mRequestingAd = false;
					mQueue.remove(adView);
					requestAd();
				}

				@Override
				public void onPresentScreen(Ad arg0) {
				}

				@Override
				public void onLeaveApplication(Ad arg0) {
				}

				@Override
				public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
					mRequestingAd = false;
					mQueue.remove(adView);
					requestAd();
				}

				@Override
				public void onDismissScreen(Ad arg0) {
				};
			});

			adView.loadAd(mAdRequest);
		}
	}
	
	public void startRequests(){
		mCanRequest = true;
		requestAd();
	}
	
}
