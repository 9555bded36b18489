/*
 * Opens the RSS, Atom and RDF news screens from the dashboard against the local feed server and
 * checks what each list shows. The RSS and Atom tests empty the entries table through the content
 * resolver and see the list follow. They then bring the entries back with the Refresh button or a
 * pull-down swipe. The RDF test first runs RssService with media support for a channel row it
 * inserts, so stored thumbnails exist before the screen opens.
 */
package com.mivorio.dev130378.app167669;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.ImageView;

import com.mivorio.dev130378.app167669.host.LocalServer;
import com.mivorio.dev130378.app167669.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The three feed screens, opened from the dashboard, on the feeds of the local server. */
@RunWith(RobolectricTestRunner.class)
public class FeedScreensTest {

	@Test
	public void rssScreenListsTheFeedAndRefreshes() throws Exception {
		// startServer binds the fixed port that the feed URLs in the app's resources name.
		try (LocalServer server = FeedTests.startServer()) {
			Phone phone = new Phone().start().tap("Accept").tap("RSS News");
			String texts = phone.texts();
			// Each row reads title, date and summary on separate lines; the summary text includes
			// its Next link.
			assertTrue(texts, texts.contains("First RSS entry\nJun 2, 2025\nThe first entry of the RSS feed. Next"));
			assertTrue(texts.contains("Second RSS entry"));
			// FEED_PROCESSED has ended the refreshing state
			assertTrue(texts.contains("Pull down to refresh"));
			// Deleting every row through the provider empties the list; settle() lets the screen
			// see the change.
			RuntimeEnvironment.getApplication().getContentResolver().delete(EntriesColumns.ENTRIES_URI, null, null);
			assertFalse(phone.settle().texts().contains("First RSS entry"));
			// Refresh fetches the feed again and fills the table back up.
			assertTrue(phone.tap("Refresh").texts().contains("First RSS entry"));
		}
	}

	@Test
	public void atomScreenRefreshesOnPull() throws Exception {
		try (LocalServer server = FeedTests.startServer()) {
			Phone phone = new Phone().start().tap("Accept").tap("Atom News");
			assertTrue(phone.texts().contains("First Atom entry"));
			RuntimeEnvironment.getApplication().getContentResolver().delete(EntriesColumns.ENTRIES_URI, null, null);
			assertFalse(phone.settle().texts().contains("First Atom entry"));
			// The pull to refresh is made with a downward swipe on the list.
			String texts = phone.swipe("down").texts();
			assertTrue(texts, texts.contains("First Atom entry\nJun 2, 2025\nThe first entry of the Atom feed."));
		}
	}

	@Test
	public void rdfScreenShowsStoredThumbnails() throws Exception {
		try (LocalServer server = FeedTests.startServer()) {
			// the screens load no thumbnails (media off); a fetch with media support stores them
			String url = "http://localhost:8765/feeds/rdf.xml";
			ContentValues channel = new ContentValues();
			// The channel row needs only its link; the insert returns a URI whose last segment is
			// the new id.
			channel.put("link", url);
			long channelId = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
					.insert(ChannelsColumns.CONTENT_URI, channel));
			RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), RssService.class)
					.putExtra("CHANNEL_ID", channelId).putExtra("URL", url).putExtra("MEDIA_SUPPORT", true));
			Phone phone = new Phone().start().tap("Accept").tap("RDF News");
			assertTrue(phone.texts().contains("First RDF entry\nJun 2, 2025\nThe first entry of the RDF feed."));
			ImageView thumbnail = (ImageView) phone.activity().findViewById(R.id.thumbnail);
			// A resource id of -1 means the drawable was not made from a resource, so it is the
			// stored thumbnail and not a placeholder image.
			assertEquals(-1, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
		}
	}
}
