/*
 * Runs RssService once per fetch on the test thread and reads the results from the entries content
 * provider, the sent broadcasts and the latest toast. Each fetch uses channel id 7, so
 * fetchAndCheck queries only that channel, newest first. It checks the top row's title, link,
 * date, summary and thumbnail URL, and that the provider serves a decodable image for it. The RSS,
 * Atom and RDF tests differ only in the feed path and expected values. The error test fetches a
 * non-XML page, an unresolvable host and a closed port, and checks the toast each one leaves.
 */
package com.mivorio.dev130378.app167669;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Looper;


import com.mivorio.dev130378.app167669.host.LocalServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.ServerSocket;
import java.util.List;

/** RssService: fetch, parse and store each feed kind from the local server, and its error paths. */
@RunWith(RobolectricTestRunner.class)
public class RssServiceTest {
	/**
	 * Shared by every test in the class; started once before them and closed once after.
	 */
	private static LocalServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// the feeds name their thumbnails on the port of the app's resources
		server = FeedTests.startServer();
	}

	@AfterClass
	public static void stopServer() {
		server.close();
	}

	private final Application app = RuntimeEnvironment.getApplication();

	private void fetch(String url) {
		Intent intent = new Intent(app, RssService.class).putExtra("CHANNEL_ID", 7L).putExtra("URL", url)
				.putExtra("MEDIA_SUPPORT", true);
		// create, handleIntent and destroy run the whole request synchronously. Idling the main
		// looper then runs whatever the service posted there, such as toasts.
		Robolectric.buildIntentService(RssService.class, intent).create().handleIntent().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fetches the feed and checks its newest entry; returns the number of stored entries. */
	private int fetchAndCheck(String path, String title, String link, String summary, String thumb) throws Exception {
		fetch(server.url(path));
		ContentResolver resolver = app.getContentResolver();
		// "pubdate DESC" puts the newest entry first, so moveToFirst lands on it; a false result
		// means nothing was stored for channel 7.
		try (Cursor c = resolver.query(EntriesColumns.ENTRIES_URI, null, "channel_id=?", new String[] { "7" }, "pubdate DESC")) {
			assertTrue(c.moveToFirst());
			assertEquals(title, c.getString(c.getColumnIndexOrThrow("title")));
			assertEquals(link, c.getString(c.getColumnIndexOrThrow("link")));
			// The stored date string must parse back through DateFormatter.
			assertNotNull(DateFormatter.parseDate(c.getString(c.getColumnIndexOrThrow("pubdate"))));
			assertEquals(summary, c.getString(c.getColumnIndexOrThrow("summary")));
			assertEquals(thumb, c.getString(c.getColumnIndexOrThrow("thumb")));
			// Opening the entry's own URI as a stream must give bytes that BitmapFactory can
			// decode; null means no usable thumbnail was stored.
			try (InputStream in = resolver.openInputStream(ContentUris.withAppendedId(EntriesColumns.ENTRIES_URI,
					c.getLong(c.getColumnIndexOrThrow("_id"))))) {
				assertNotNull(BitmapFactory.decodeStream(in));
			}
			// The count covers every channel 7 row, not only the one checked.
			return c.getCount();
		}
	}

	@Test
	public void rssFeedIsStoredOnceAndBroadcast() throws Exception {
		assertEquals(2, fetchAndCheck("feeds/rss.xml", "First RSS entry", "http://localhost:8765/feeds/rss-1.html",
				"The first entry of the RSS feed. Next", "http://localhost:8765/feeds/rss.png"));
		// a second fetch updates the rows
		assertEquals(2, fetchAndCheck("feeds/rss.xml", "First RSS entry", "http://localhost:8765/feeds/rss-1.html",
				"The first entry of the RSS feed. Next", "http://localhost:8765/feeds/rss.png"));
		// Broadcasts accumulate over both fetches, so indexes 0 and 1 belong to the first fetch:
		// STARTING carrying the feed URL, then PROCESSED.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("com.mivorio.dev130378.app167669.intent.action.FEED_STARTING", sent.get(0).getAction());
		assertEquals(server.url("feeds/rss.xml"), sent.get(0).getStringExtra("URL"));
		assertEquals("com.mivorio.dev130378.app167669.intent.action.FEED_PROCESSED", sent.get(1).getAction());
	}

	@Test
	public void atomFeedIsStored() throws Exception {
		// links and thumbnails resolved against the feed's xml:base
		assertEquals(2, fetchAndCheck("feeds/atom.xml", "First Atom entry", "http://localhost:8765/feeds/atom-1.html",
				"The first entry of the Atom feed.", "http://localhost:8765/feeds/atom.png"));
	}

	@Test
	public void rdfFeedIsStored() throws Exception {
		// the channel image is the entries' thumbnail
		assertEquals(2, fetchAndCheck("feeds/rdf.xml", "First RDF entry", "http://localhost:8765/feeds/rdf-1.html",
				"The first entry of the RDF feed.", "http://localhost:8765/feeds/rdf.png"));
	}

	@Test
	public void errorsAreShown() throws Exception {
		fetch(server.url("feeds/notxml.html"));
		assertEquals(app.getString(R.string.error_parsing_xml), ShadowToast.getTextOfLatestToast());
		// The .invalid top-level domain is reserved and never resolves, so this gives the host
		// error.
		fetch("http://nohost.invalid/feed.xml");
		assertEquals(app.getString(R.string.unable_to_resolve_host), ShadowToast.getTextOfLatestToast());
		int closedPort;
		// Binding port 0 gets a free port from the system, and try-with-resources closes the
		// socket at once, leaving a port with nothing listening on it.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// a host that doesn't answer: the connection error's own text
		fetch("http://localhost:" + closedPort + "/feed.xml");
		// The toast text is passed as the failure message, so it shows when the check fails.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("refused"));
		// FEED_PROCESSED follows a failure too
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("com.mivorio.dev130378.app167669.intent.action.FEED_PROCESSED", sent.get(sent.size() - 1).getAction());
	}
}
