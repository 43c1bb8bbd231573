/*
 * Base activity that, on each creation, builds an image fetcher sized to the longer screen side,
 * attaches the cache found or created for the images directory, and disables fade-in.
 */
package com.quaretix.lib.imageworker;

import android.os.Bundle;

import com.example.android.actionbarcompat.ActionBarActivity;

public class ImageCacheActivity extends ActionBarActivity {
	private static final String IMAGE_CACHE_DIR = "images";
	/**
	 * Static, so the worker built by the most recently created activity is shared by all
	 * instances.
	 */
	protected static ImageResizer mImageWorker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// Image worker sized to the longer screen side
		int height = getResources().getDisplayMetrics().heightPixels;
		int width = getResources().getDisplayMetrics().widthPixels;
		int size = height > width ? height : width;

		mImageWorker = new ImageFetcher(this, size);
		mImageWorker.setImageCache(ImageCache.findOrCreateCache(this,
				IMAGE_CACHE_DIR));

		mImageWorker.setImageFadeIn(false);

	}

	public ImageWorker getImageWorker() {
		return mImageWorker;
	}
}
