/*
 * Serves a small XML feed from a local HTTP server, once as plain bytes and once as raw deflate.
 * It checks that RequestHelper fetches and SAX-parses the feed both ways, and that the InputSource
 * callback runs. The async variant is run on a single-thread pool: a good path calls the success
 * action and a 404 calls the failure action, each waited for through a latch.
 */
package quaretix.library.utils.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import quaretix.library.utils.IAction;
import quaretix.library.utils.IActionEvent;

@RunWith(RobolectricTestRunner.class)
public class RequestHelperTest {

	/**
	 * Collects the title attribute of each item element, in document order.
	 */
	static class Titles extends DefaultHandler {
		final List<String> titles = new ArrayList<String>();

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			if (localName.equals("item"))
				titles.add(attributes.getValue("title"));
		}
	}

	@Test
	public void fetchesPlainAndRawDeflateXmlAndReportsAsyncOutcome() throws Exception {
		// The accented title checks that the bytes are decoded as UTF-8.
		final byte[] xml = "<feed><item title='Plain'/><item title='Ünï'/></feed>".getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream deflated = new ByteArrayOutputStream();
		// With nowrap set to true the output is raw deflate, without the zlib header and checksum.
		DeflaterOutputStream out = new DeflaterOutputStream(deflated, new Deflater(Deflater.DEFAULT_COMPRESSION, true));
		out.write(xml);
		out.close();
		final byte[] raw = deflated.toByteArray();
		// Port 0 lets the system pick a free port, read back below to build the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// /plain gets the plain bytes; every other path gets the deflated ones, and /missing
			// also answers 404.
			byte[] body = ex.getRequestURI().getPath().equals("/plain") ? xml : raw;
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		ExecutorService pool = Executors.newSingleThreadExecutor();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			final List<String> encodings = new ArrayList<String>();
			IActionEvent<InputSource> event = new IActionEvent<InputSource>() {
				public void action(InputSource source) {
					// The callback gets the InputSource before parsing and sets its encoding.
					source.setEncoding("UTF-8");
					encodings.add(source.getEncoding());
				}
			};
			Titles plain = new Titles();
			// The last argument false reads the body as plain XML; true on the next fetch inflates
			// it first.
			assertTrue(RequestHelper.fetchXMLDataFromURL(new URL(base + "/plain"), plain, event, 5000, false));
			assertEquals("[Plain, Ünï]", plain.titles.toString());
			assertEquals("[UTF-8]", encodings.toString());
			Titles inflated = new Titles();
			assertTrue(RequestHelper.fetchXMLDataFromURL(new URL(base + "/deflate"), inflated, null, 5000, true));
			assertEquals(plain.titles, inflated.titles);

			final List<String> outcomes = new ArrayList<String>();
			// /deflate should succeed with both titles parsed, and /missing should fail.
			for (String path : new String[] { "/deflate", "/missing" }) {
				final CountDownLatch done = new CountDownLatch(1);
				final Titles async = new Titles();
				RequestHelper.fetchXMLDataFromURLAsync(new URL(base + path), async, null, 5000, true, pool,
						new IAction() {
							public void action() {
								outcomes.add("success " + async.titles.size());
								done.countDown();
							}
						}, new IAction() {
							public void action() {
								outcomes.add("fail");
								done.countDown();
							}
						});
				// Waits up to ten seconds for whichever callback runs.
				assertTrue(done.await(10, TimeUnit.SECONDS));
			}
			assertEquals("[success 2, fail]", outcomes.toString());
		} finally {
			// Runs even when an assert fails, so the worker thread and the server are always
			// stopped.
			pool.shutdownNow();
			server.stop(0);
		}
	}
}
