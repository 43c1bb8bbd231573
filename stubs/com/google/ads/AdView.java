// Stand-in for the ad service's AdView (com.google.ads.AdView): a View that never serves an ad.
// loadAd reports onFailedToReceiveAd(this, NO_FILL) to the listener, posted to the main thread.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AdListener mAdListener;
	private boolean mRefreshing = false;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		mRefreshing = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mRefreshing = false;
				if (mAdListener != null) {
					mAdListener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NO_FILL);
				}
			}
		});
	}

	public boolean isReady() {
		return false;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// No ad is ever shown, so the view takes no room.
		setMeasuredDimension(0, 0);
	}
}
