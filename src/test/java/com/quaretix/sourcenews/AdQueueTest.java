/*
 * Robolectric tests of two parts. The first checks that AdQueue holds added ad views until
 * startRequests, ignores a view that is already queued, and then loads the views one at a time in
 * the order added, each later load starting only after the previous answer runs on the main
 * looper. The second checks that SourceNews.decodeFile scales a served 64×48 PNG down to width 16
 * and keeps its colour.
 */
package com.quaretix.sourcenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class AdQueueTest {

	@Test
	public void queuedViewsLoadOneAtATimeInOrderAfterStart() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> loads = new ArrayList<String>();
		List<AdView> views = new ArrayList<AdView>();
		AdQueue queue = new AdQueue();
		for (final String name : new String[] { "a", "b", "c" }) {
			// Each view records its name when loadAd is called, so the order of loads can be
			// checked.
			AdView view = new AdView(activity, AdSize.BANNER, "unit") {
				@Override
				public void loadAd(AdRequest request) {
					loads.add(name);
					super.loadAd(request);
				}
			};
			views.add(view);
			queue.addAdView(view);
		}
		queue.addAdView(views.get(0)); // already queued
		// Nothing loads before startRequests, even after pending main-thread work has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(loads.isEmpty());

		queue.startRequests();
		// the stand-in service fails every load, one posted answer at a time
		for (int i = 0; i < 3; i++) {
			// After i answers have run, i + 1 loads have started: for example, at i = 1 the record
			// is "ab", and the second view is the one refreshing.
			assertEquals("abc".substring(0, i + 1), String.join("", loads));
			assertTrue(views.get(i).isRefreshing());
			// Runs exactly one posted answer, which should let the queue start the next view.
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertFalse(views.get(2).isRefreshing());
		// With all three answered, nothing more is posted, and the duplicate added earlier never
		// caused a fourth load.
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
		assertEquals("abc", String.join("", loads));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void decodeFileSamplesAServedImageDownToTheSize() throws Exception {
		Bitmap big = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		big.eraseColor(Color.CYAN);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		big.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] body = png.toByteArray();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ex.getResponseHeaders().set("Content-Type", "image/png");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			// Width 64 scaled to 16 is a factor of 4, so the height of 48 becomes 48 / 4 = 12.
			Bitmap small = SourceNews.decodeFile(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/big.png"), 16);
			assertEquals(16, small.getWidth());
			assertEquals(12, small.getHeight());
			assertEquals(Color.CYAN, small.getPixel(3, 3));
		} finally {
			server.stop(0);
		}
	}
}
