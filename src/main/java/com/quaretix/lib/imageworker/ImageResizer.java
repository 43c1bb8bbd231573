package com.quaretix.lib.imageworker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the disk-cached file of a URL, sampled down (by a power of two) to about the size it was
 * given.
 */
public class ImageResizer extends ImageWorker {
	protected int mImageSize;

	public ImageResizer(Context context, int imageSize) {
		super(context);
		mImageSize = imageSize;
	}

	@Override
	protected Bitmap processBitmap(String url) {
		File file = mImageCache.getDiskCacheFile(url);
		if (!file.exists())
			return null;
		return decodeSampledBitmapFromFile(file.getPath(), mImageSize);
	}

	/** Decodes from streams, as SourceNews.decodeFile does; null if the file can't be read. */
	public static Bitmap decodeSampledBitmapFromFile(String filename, int size) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		decodeStream(filename, o);

		// the same power of two as SourceNews.decodeFile
		int scale = 1;
		if (o.outHeight > size || o.outWidth > size) {
			scale = (int) Math.pow(2, (int) Math.round(Math.log(size / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
		}

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return decodeStream(filename, o2);
	}

	private static Bitmap decodeStream(String filename, BitmapFactory.Options options) {
		try {
			InputStream in = new FileInputStream(filename);
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
