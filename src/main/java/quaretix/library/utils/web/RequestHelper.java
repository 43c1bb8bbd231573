package quaretix.library.utils.web;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import quaretix.library.utils.IAction;
import quaretix.library.utils.IActionEvent;

public class RequestHelper {

	/**
	 * Downloads XML from the given URL and parses it with the given content
	 * handler. Compressed data is read as raw deflate.
	 * 
	 * @return true if the document was parsed
	 * @throws Exception
	 */
	public static boolean fetchXMLDataFromURL(final URL url, final ContentHandler contentHandler,
			final IActionEvent<InputSource> event, int readTimeout, boolean isCompressed) throws Exception {
		boolean result = false;

		SAXParserFactory spf = SAXParserFactory.newInstance();
		// handlers read localName, which a parser reports only with namespace processing on
		spf.setNamespaceAware(true);
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();

		// do not resolve external entities of remote documents
		disableFeature(xr, "http://xml.org/sax/features/external-general-entities");
		disableFeature(xr, "http://xml.org/sax/features/external-parameter-entities");

		xr.setContentHandler(contentHandler);

		URLConnection con = url.openConnection();
		// Timeout is in milliseconds; 0 waits indefinitely. Only reads are bounded, not
		// connecting.
		con.setReadTimeout(readTimeout);

		InputStream stream;
		if (isCompressed) {
			// Inflater(true) expects raw deflate with no zlib header or checksum, so a
			// zlib-wrapped or gzip body fails to inflate here.
			stream = new InflaterInputStream(con.getInputStream(), new Inflater(true));
		} else {
			stream = new BufferedInputStream(con.getInputStream());
		}

		if (stream != null) {
			try {
				InputSource source = new InputSource(stream);
				if (source != null) {

					// Runs before parsing, so changes the event makes to the source take effect.
					if (event != null)
						event.action(source);

					xr.parse(source);
					result = true;
				}
			} finally {
				stream.close();
			}
		}

		return result;
	}

	/**
	 * An unsupported feature is ignored, leaving the parser's default behaviour in place.
	 */
	private static void disableFeature(XMLReader xr, String feature) {
		try {
			xr.setFeature(feature, false);
		} catch (SAXException e) {
			// parser does not support this feature
		}
	}

	/**
	 * Runs {@link #fetchXMLDataFromURL} on the given thread pool and reports
	 * the outcome through onSuccess or onFail.
	 * 
	 * @throws Exception
	 */
	public static void fetchXMLDataFromURLAsync(final URL url, final ContentHandler contentHandler,
			final IActionEvent<InputSource> event, final int readTimeout, final boolean isCompressed,
			ExecutorService threadPool, final IAction onSuccess, final IAction onFail) throws Exception {

		// If the pool rejects the task, execute throws to the caller and onFail is not called.
		threadPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					if (fetchXMLDataFromURL(url, contentHandler, event, readTimeout, isCompressed)) {
						if (onSuccess != null)
							onSuccess.action();
					} else {
						if (onFail != null)
							onFail.action();
					}

				} catch (Exception e) {
					// Any exception from fetching or parsing is reported only through onFail.
					if (onFail != null)
						onFail.action();
					e.printStackTrace();
				}

			}

		});

	}
}
