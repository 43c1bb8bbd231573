/*
 * Serves an 8×8 magenta PNG from a local HTTP server and checks that ImageCacheActivity's image
 * worker downloads it, decodes it and shows it in an ImageView. The test polls while idling the
 * main looper so that the worker's posted result is delivered.
 */
package com.quaretix.lib.imageworker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCacheActivityTest {

	@Test
	public void workerOfTheActivityLoadsAServedImage() throws Exception {
		Bitmap served = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		served.eraseColor(Color.MAGENTA);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		served.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] body = png.toByteArray();
		// Port 0 lets the system pick a free port, which is read back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			ImageCacheActivity activity = Robolectric.buildActivity(ImageCacheActivity.class).setup().get();
			ImageView view = new ImageView(activity);
			activity.getImageWorker().loadImage("http://127.0.0.1:" + server.getAddress().getPort() + "/a.png", view);
			// Polls up to 250 × 20 ms, about 5 seconds, and idles the main looper on each pass so
			// that posted results reach the view.
			for (int i = 0; i < 250 && view.getDrawable() == null; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// no fade-in: the bitmap itself replaces the empty view
			assertEquals(Color.MAGENTA, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0));
		} finally {
			// Stops the server even when the load or the assertion fails, with no delay.
			server.stop(0);
		}
	}
}
