/*
 * Robolectric test of the shared SourceNews.s_ImageWorker against a local HTTP server that counts
 * its requests. Online, a view first shows the loading bitmap and then the downloaded image.
 * Offline, an image already in the disk cache still loads, while an uncached URL keeps the loading
 * bitmap and is never requested. The final count of one request proves that only the online load
 * reached the server.
 */
package com.quaretix.lib.imageworker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.quaretix.sourcenews.SourceNews;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageWorkerTest {

	@Test
	public void loadsDownloadedAndCachedImagesAndOfflineDoesNotDownload() throws Exception {
		final byte[] redPng = png(Color.RED);
		// Counts hits on the server; only the online load may reach it.
		final AtomicInteger requests = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			exchange.sendResponseHeaders(200, redPng.length);
			exchange.getResponseBody().write(redPng);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			ImageFetcher worker = SourceNews.s_ImageWorker;
			worker.setOfflineImageOnly(false);
			Bitmap loading = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
			loading.eraseColor(Color.BLUE);
			// A bitmap of its own, so that assertSame can tell the loading image apart from any
			// loaded one.
			worker.setLoadingImage(loading);

			ImageView online = new ImageView(RuntimeEnvironment.getApplication());
			worker.loadImage(base + "served.png", online);
			// Straight after loadImage, before any background work finishes, the view shows the
			// loading bitmap.
			assertSame(loading, bitmapOf(online));
			assertEquals(Color.RED, waitForOtherThan(loading, online).getPixel(0, 0));

			// offline: a file already in the disk cache (named as NewsDataSet.getCurrentImages
			// names it) loads, an uncached URL is not downloaded and keeps the loading image
			worker.setOfflineImageOnly(true);
			String cachedUrl = base + "cached.png";
			File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images");
			dir.mkdirs();
			// The cache file is named after the URL's hashCode, inside the "images" folder of the
			// cache directory.
			FileOutputStream out = new FileOutputStream(new File(dir, String.valueOf(cachedUrl.hashCode())));
			out.write(png(Color.GREEN));
			out.close();
			ImageView cached = new ImageView(RuntimeEnvironment.getApplication());
			worker.loadImage(cachedUrl, cached);
			assertEquals(Color.GREEN, waitForOtherThan(loading, cached).getPixel(0, 0));

			ImageView uncached = new ImageView(RuntimeEnvironment.getApplication());
			worker.loadImage(base + "uncached.png", uncached);
			// A fixed wait, because nothing is expected to change; the main looper is then idled
			// to flush anything that was posted.
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			assertSame(loading, bitmapOf(uncached));
			assertEquals(1, requests.get());
		} finally {
			server.stop(0);
		}
	}

	private static byte[] png(int color) {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return bytes.toByteArray();
	}

	/**
	 * Assumes the view holds a BitmapDrawable, which is true for both the loading image and the
	 * loaded images here.
	 */
	private static Bitmap bitmapOf(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	private static Bitmap waitForOtherThan(Bitmap loading, ImageView view) throws InterruptedException {
		// Polls up to 500 × 20 ms, about 10 seconds, until the view shows something other than the
		// loading bitmap.
		for (int i = 0; i < 500 && bitmapOf(view) == loading; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return bitmapOf(view);
	}
}
