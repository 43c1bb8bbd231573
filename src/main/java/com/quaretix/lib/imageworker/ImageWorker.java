package com.quaretix.lib.imageworker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images into ImageViews off the UI thread: the loading image shows at once and is replaced
 * by the bitmap that {@link #processBitmap(String)} returns. The ImageView's tag holds its latest
 * load, so a recycled view only takes the image it asked for last.
 */
public abstract class ImageWorker {
	private static final int FADE_IN_TIME = 200;

	/** Shared by every worker, so re-created activities add no threads. */
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "ImageWorker");
					t.setDaemon(true);
					return t;
				}
			});

	protected Context mContext;
	protected ImageCache mImageCache;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Bitmap mLoadingBitmap;
	private int mLoadingResId;
	private boolean mFadeInBitmap = true;

	protected ImageWorker(Context context) {
		mContext = context;
	}

	public void setImageCache(ImageCache imageCache) {
		mImageCache = imageCache;
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	public void setLoadingImage(Bitmap bitmap) {
		mLoadingBitmap = bitmap;
		mLoadingResId = 0;
	}

	public void setLoadingImage(int resId) {
		mLoadingResId = resId;
		mLoadingBitmap = null;
	}

	/** Call on the UI thread. */
	public void loadImage(final String url, final ImageView imageView) {
		if (mLoadingBitmap != null)
			imageView.setImageBitmap(mLoadingBitmap);
		else if (mLoadingResId != 0)
			imageView.setImageResource(mLoadingResId);
		else
			imageView.setImageDrawable(null);

		// a new tag cancels whatever load this view had in flight
		imageView.setTag(null);
		if (url == null || url.length() == 0)
			return;

		Bitmap cached = mImageCache.getBitmapFromMemCache(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}

		final Runnable task = new Runnable() {
			public void run() {
				final Bitmap bitmap = processBitmap(url);
				if (bitmap == null)
					return;
				mImageCache.addBitmapToMemCache(url, bitmap);
				final Runnable load = this;
				mHandler.post(new Runnable() {
					public void run() {
						if (imageView.getTag() == load)
							setImageBitmap(imageView, bitmap);
					}
				});
			}
		};
		imageView.setTag(task);
		sExecutor.execute(task);
	}

	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
		if (mFadeInBitmap) {
			Drawable from = imageView.getDrawable();
			TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					from != null ? from : new ColorDrawable(Color.TRANSPARENT), drawable });
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageDrawable(drawable);
		}
	}

	/**
	 * Runs off the UI thread.
	 * 
	 * @return the bitmap for url, or null to keep the loading image
	 */
	protected abstract Bitmap processBitmap(String url);
}
