package com.quaretix.lib.imageworker;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads over HTTP into the disk cache the images that are not there yet, unless set to
 * offline images only.
 */
public class ImageFetcher extends ImageResizer {
	private volatile boolean mOfflineImageOnly = false;

	public ImageFetcher(Context context, int imageSize) {
		super(context, imageSize);
	}

	/** With true, only images already in the caches load. */
	public void setOfflineImageOnly(boolean offlineImageOnly) {
		mOfflineImageOnly = offlineImageOnly;
	}

	@Override
	protected Bitmap processBitmap(String url) {
		File file = mImageCache.getDiskCacheFile(url);
		if (!file.exists() && !mOfflineImageOnly)
			downloadUrlToFile(url, file);
		return super.processBitmap(url);
	}

	/** Downloads to a temporary file first, so a broken download leaves nothing in the cache. */
	private static void downloadUrlToFile(String url, File file) {
		File tmp = null;
		HttpURLConnection connection = null;
		try {
			file.getParentFile().mkdirs();
			tmp = File.createTempFile("download", null, file.getParentFile());
			connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1)
					out.write(buffer, 0, n);
			} finally {
				out.close();
				in.close();
			}
			tmp.renameTo(file);
		} catch (IOException e) {
			// the view keeps its loading image
		} finally {
			if (connection != null)
				connection.disconnect();
			if (tmp != null)
				tmp.delete();
		}
	}
}
