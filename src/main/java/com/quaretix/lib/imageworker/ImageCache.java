package com.quaretix.lib.imageworker;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

import java.io.File;

/**
 * A memory cache of decoded bitmaps (LruCache sized in bytes) and a disk folder
 * (getCacheDir()/uniqueName/) holding one file per URL, named String.valueOf(url.hashCode()).
 */
public class ImageCache {
	private static final String TAG = "ImageCache";

	public static class ImageCacheParams {
		public String uniqueName;
		public int memCacheSize = 1024 * 1024 * 5;

		public ImageCacheParams(String uniqueName) {
			this.uniqueName = uniqueName;
		}
	}

	private final LruCache<String, Bitmap> mMemoryCache;
	private final File mDiskCacheDir;

	public ImageCache(Context context, ImageCacheParams cacheParams) {
		mDiskCacheDir = new File(context.getCacheDir(), cacheParams.uniqueName);
		mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	/**
	 * The cache kept by a retained, UI-less fragment of the activity, so it outlives the
	 * activity's re-creation.
	 */
	public static ImageCache findOrCreateCache(FragmentActivity activity, String uniqueName) {
		FragmentManager fm = activity.getSupportFragmentManager();
		RetainFragment fragment = (RetainFragment) fm.findFragmentByTag(TAG);
		if (fragment == null) {
			fragment = new RetainFragment();
			fm.beginTransaction().add(fragment, TAG).commit();
		}
		if (fragment.mCache == null)
			fragment.mCache = new ImageCache(activity, new ImageCacheParams(uniqueName));
		return fragment.mCache;
	}

	public Bitmap getBitmapFromMemCache(String url) {
		return mMemoryCache.get(url);
	}

	public void addBitmapToMemCache(String url, Bitmap bitmap) {
		mMemoryCache.put(url, bitmap);
	}

	/** The disk cache file of url, which may not exist yet. */
	public File getDiskCacheFile(String url) {
		return new File(mDiskCacheDir, String.valueOf(url.hashCode()));
	}

	public static class RetainFragment extends Fragment {
		ImageCache mCache;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}
	}
}
